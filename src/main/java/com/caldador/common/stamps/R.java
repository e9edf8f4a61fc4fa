package com.caldador.common.stamps;

public final class R {
	public static final class attr {
		public static final int cacheColorHint = 2130771992;
		public static final int columnWidth = 2130771999;
		public static final int drawSelectorOnTop = 2130771988;
		public static final int gravity = 2130771968;
		public static final int gridViewStyle = 2130771969;
		public static final int horizontalSpacing = 2130771996;
		public static final int listSelector = 2130771987;
		public static final int numColumns = 2130772001;
		public static final int numRows = 2130772002;
		public static final int rowHeight = 2130772000;
		public static final int scrollDirectionLandscape = 2130771995;
		public static final int scrollDirectionPortrait = 2130771994;
		public static final int scrollingCache = 2130771990;
		public static final int smoothScrollbar = 2130771993;
		public static final int stackFromBottom = 2130771989;
		public static final int stretchMode = 2130771998;
		public static final int transcriptMode = 2130771991;
		public static final int verticalSpacing = 2130771997;
	}

	public static final class dimen {
		public static final int color_thumb_height = 2131230724;
		public static final int color_thumb_width = 2131230725;
		public static final int size_unit = 2131230741;
		public static final int stamp_thumb_height = 2131230742;
		public static final int stamp_thumb_width = 2131230743;
	}

	public static final class styleable {
		public static final int[] TwoWayGridView = { 2130771968, 2130771996,
				2130771997, 2130771998, 2130771999, 2130772000, 2130772001,
				2130772002 };
		public static final int TwoWayGridView_columnWidth = 4;
		public static final int TwoWayGridView_gravity = 0;
		public static final int TwoWayGridView_horizontalSpacing = 1;
		public static final int TwoWayGridView_numColumns = 6;
		public static final int TwoWayGridView_numRows = 7;
		public static final int TwoWayGridView_rowHeight = 5;
		public static final int TwoWayGridView_stretchMode = 3;
		public static final int TwoWayGridView_verticalSpacing = 2;

		public static final int[] TwoWayAbsListView = { 2130771987,
				2130771988, 2130771989, 2130771990, 2130771991, 2130771992,
				2130771993, 2130771994, 2130771995 };
		public static final int TwoWayAbsListView_cacheColorHint = 5;
		public static final int TwoWayAbsListView_drawSelectorOnTop = 1;
		public static final int TwoWayAbsListView_listSelector = 0;
		public static final int TwoWayAbsListView_scrollDirectionLandscape = 8;
		public static final int TwoWayAbsListView_scrollDirectionPortrait = 7;
		public static final int TwoWayAbsListView_scrollingCache = 3;
		public static final int TwoWayAbsListView_smoothScrollbar = 6;
		public static final int TwoWayAbsListView_stackFromBottom = 2;
		public static final int TwoWayAbsListView_transcriptMode = 4;
	}

	public static final class string {
		public static final int app_name = 2131361798;
		public static final int details_ok = 2131361844;
		public static final int pirated_msg = 2131361856;
		public static final int update_msg = 2131361863;
	}

	public static final class raw {
		public static final int stamps = 2131034112;
	}

	public static final class layout {
		public static final int spinner_item = 2130903064;
		public static final int stamp_panel = 2130903065;
		public static final int stamp_thumb = 2130903066;
	}

	public static final class id {
		public static final int BtnCloseStamp = 2131099769;
		public static final int CollectionPanel = 2131099767;
		public static final int CollectionSpinner = 2131099768;
		public static final int ColorPanel = 2131099771;
		public static final int ColorPanelScroll = 2131099770;
		public static final int ImgPattern = 2131099729;
		public static final int StampGridview = 2131099772;
		public static final int alwaysScroll = 2131099666;
		public static final int auto_fit = 2131099672;
		public static final int bottom = 2131099649;
		public static final int center = 2131099656;
		public static final int center_horizontal = 2131099654;
		public static final int center_vertical = 2131099652;
		public static final int clip_horizontal = 2131099659;
		public static final int clip_vertical = 2131099658;
		public static final int columnWidth = 2131099670;
		public static final int cust_view = 2131099766;
		public static final int disabled = 2131099665;
		public static final int fill = 2131099657;
		public static final int fill_horizontal = 2131099655;
		public static final int fill_vertical = 2131099653;
		public static final int horizontal = 2131099668;
		public static final int left = 2131099650;
		public static final int none = 2131099660;
		public static final int normal = 2131099661;
		public static final int right = 2131099651;
		public static final int spacingWidth = 2131099669;
		public static final int spacingWidthUniform = 2131099671;
		public static final int top = 2131099648;
		public static final int vertical = 2131099667;
	}

	public static final class drawable {
		public static final int black = 2130837520;
		public static final int blue = 2130837521;
		public static final int brown = 2130837522;
		public static final int cmn_button_bg = 2130837526;
		public static final int color_bg_normal = 2130837527;
		public static final int color_bg_selected = 2130837528;
		public static final int custom_seekbar_progress = 2130837554;
		public static final int down = 2130837557;
		public static final int grays = 2130837578;
		public static final int green = 2130837579;
		public static final int light_green = 2130837589;
		public static final int orange = 2130837610;
		public static final int playicon = 2130837638;
		public static final int red = 2130837643;
		public static final int spinner_black_76 = 2130837648;
		public static final int stub = 2130837652;
		public static final int thumb = 2130837654;
		public static final int thumb_bg = 2130837655;
		public static final int white_blue = 2130837660;
		public static final int white_yellow = 2130837661;
		public static final int yellow = 2130837662;
	}

	public static final class color {
		public static final int btn_image_normal = 2131165184;
		public static final int btn_image_pressed = 2131165185;
		public static final int btn_image_selected = 2131165186;
		public static final int progress_end = 2131165200;
		public static final int progress_start = 2131165201;
	}

	public static final class anim {
		public static final int fade_in = 2130968577;
		public static final int fade_out = 2130968578;
	}
}
