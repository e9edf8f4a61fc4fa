package com.caldador.common.am;

public final class R {

    public static final class attr {
        public static final int adSize = 2130771970;
        public static final int adSizes = 2130771971;
        public static final int adUnitId = 2130771972;
        public static final int cameraBearing = 2130771974;
        public static final int cameraTargetLat = 2130771975;
        public static final int cameraTargetLng = 2130771976;
        public static final int cameraTilt = 2130771977;
        public static final int cameraZoom = 2130771978;
        public static final int mapType = 2130771973;
        public static final int uiCompass = 2130771979;
        public static final int uiRotateGestures = 2130771980;
        public static final int uiScrollGestures = 2130771981;
        public static final int uiTiltGestures = 2130771982;
        public static final int uiZoomControls = 2130771983;
        public static final int uiZoomGestures = 2130771984;
        public static final int useViewLifecycle = 2130771985;
        public static final int zOrderOnTop = 2130771986;
    }

    public static final class color {
        public static final int btn_image_normal = 2131165184;
        public static final int btn_image_pressed = 2131165185;
        public static final int btn_image_selected = 2131165186;
        public static final int common_action_bar_splitter = 2131165188;
        public static final int common_signin_btn_dark_text_default = 2131165189;
        public static final int common_signin_btn_dark_text_disabled = 2131165190;
        public static final int common_signin_btn_dark_text_focused = 2131165191;
        public static final int common_signin_btn_dark_text_pressed = 2131165192;
        public static final int common_signin_btn_default_background = 2131165193;
        public static final int common_signin_btn_light_text_default = 2131165194;
        public static final int common_signin_btn_light_text_disabled = 2131165195;
        public static final int common_signin_btn_light_text_focused = 2131165196;
        public static final int common_signin_btn_light_text_pressed = 2131165197;
        public static final int common_signin_btn_text_dark = 2131165202;
        public static final int common_signin_btn_text_light = 2131165203;
        public static final int progress_end = 2131165200;
        public static final int progress_start = 2131165201;
    }

    public static final class drawable {
        public static final int cmn_button_bg = 2130837526;
        public static final int common_signin_btn_icon_dark = 2130837530;
        public static final int common_signin_btn_icon_disabled_dark = 2130837531;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837532;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837533;
        public static final int common_signin_btn_icon_disabled_light = 2130837534;
        public static final int common_signin_btn_icon_focus_dark = 2130837535;
        public static final int common_signin_btn_icon_focus_light = 2130837536;
        public static final int common_signin_btn_icon_light = 2130837537;
        public static final int common_signin_btn_icon_normal_dark = 2130837538;
        public static final int common_signin_btn_icon_normal_light = 2130837539;
        public static final int common_signin_btn_icon_pressed_dark = 2130837540;
        public static final int common_signin_btn_icon_pressed_light = 2130837541;
        public static final int common_signin_btn_text_dark = 2130837542;
        public static final int common_signin_btn_text_disabled_dark = 2130837543;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837544;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837545;
        public static final int common_signin_btn_text_disabled_light = 2130837546;
        public static final int common_signin_btn_text_focus_dark = 2130837547;
        public static final int common_signin_btn_text_focus_light = 2130837548;
        public static final int common_signin_btn_text_light = 2130837549;
        public static final int common_signin_btn_text_normal_dark = 2130837550;
        public static final int common_signin_btn_text_normal_light = 2130837551;
        public static final int common_signin_btn_text_pressed_dark = 2130837552;
        public static final int common_signin_btn_text_pressed_light = 2130837553;
        public static final int custom_seekbar_progress = 2130837554;
        public static final int ic_plusone_medium_off_client = 2130837582;
        public static final int ic_plusone_small_off_client = 2130837583;
        public static final int ic_plusone_standard_off_client = 2130837584;
        public static final int ic_plusone_tall_off_client = 2130837585;
        public static final int playicon = 2130837638;
        public static final int stub = 2130837652;
        public static final int thumb = 2130837654;
    }

    public static final class dimen {
        public static final int size_unit = 2131230741;
    }

    public static final class id {
        public static final int hybrid = 2131099664;
        public static final int none = 2131099660;
        public static final int normal = 2131099661;
        public static final int satellite = 2131099662;
        public static final int terrain = 2131099663;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131296256;
    }

    public static final class string {
        public static final int app_name = 2131361798;
        public static final int auth_client_needs_enabling_title = 2131361799;
        public static final int auth_client_needs_installation_title = 2131361800;
        public static final int auth_client_needs_update_title = 2131361801;
        public static final int auth_client_play_services_err_notification_msg = 2131361802;
        public static final int auth_client_requested_by_msg = 2131361803;
        public static final int auth_client_using_bad_version_title = 2131361804;
        public static final int common_google_play_services_enable_button = 2131361824;
        public static final int common_google_play_services_enable_text = 2131361825;
        public static final int common_google_play_services_enable_title = 2131361826;
        public static final int common_google_play_services_install_button = 2131361827;
        public static final int common_google_play_services_install_text_phone = 2131361828;
        public static final int common_google_play_services_install_text_tablet = 2131361829;
        public static final int common_google_play_services_install_title = 2131361830;
        public static final int common_google_play_services_invalid_account_text = 2131361831;
        public static final int common_google_play_services_invalid_account_title = 2131361832;
        public static final int common_google_play_services_network_error_text = 2131361833;
        public static final int common_google_play_services_network_error_title = 2131361834;
        public static final int common_google_play_services_unknown_issue = 2131361835;
        public static final int common_google_play_services_unsupported_date_text = 2131361836;
        public static final int common_google_play_services_unsupported_text = 2131361837;
        public static final int common_google_play_services_unsupported_title = 2131361838;
        public static final int common_google_play_services_update_button = 2131361839;
        public static final int common_google_play_services_update_text = 2131361840;
        public static final int common_google_play_services_update_title = 2131361841;
        public static final int common_signin_button_text = 2131361842;
        public static final int common_signin_button_text_long = 2131361843;
        public static final int details_ok = 2131361844;
        public static final int pirated_msg = 2131361856;
        public static final int update_msg = 2131361863;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] MapAttrs = {R.attr.mapType, R.attr.cameraBearing, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.uiCompass, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop};
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_uiCompass = 6;
        public static final int MapAttrs_uiRotateGestures = 7;
        public static final int MapAttrs_uiScrollGestures = 8;
        public static final int MapAttrs_uiTiltGestures = 9;
        public static final int MapAttrs_uiZoomControls = 10;
        public static final int MapAttrs_uiZoomGestures = 11;
        public static final int MapAttrs_useViewLifecycle = 12;
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
