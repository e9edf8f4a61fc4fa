package com.caldador.common.effects;

public final class R {
    public static final class drawable {
        public static final int cmn_button_bg=0x7f020016;
        public static final int custom_seekbar_progress=0x7f020032;
        public static final int effect_0=0x7f02003a;
        public static final int effect_1=0x7f02003b;
        public static final int effect_10=0x7f02003c;
        public static final int effect_11=0x7f02003d;
        public static final int effect_2=0x7f02003e;
        public static final int effect_3=0x7f02003f;
        public static final int effect_4=0x7f020040;
        public static final int effect_5=0x7f020041;
        public static final int effect_6=0x7f020042;
        public static final int effect_7=0x7f020043;
        public static final int effect_8=0x7f020044;
        public static final int effect_9=0x7f020045;
        public static final int overlay_1=0x7f02006b;
        public static final int overlay_10=0x7f02006c;
        public static final int overlay_11=0x7f02006d;
        public static final int overlay_12=0x7f02006e;
        public static final int overlay_13=0x7f02006f;
        public static final int overlay_14=0x7f020070;
        public static final int overlay_15=0x7f020071;
        public static final int overlay_16=0x7f020072;
        public static final int overlay_17=0x7f020073;
        public static final int overlay_18=0x7f020074;
        public static final int overlay_19=0x7f020075;
        public static final int overlay_2=0x7f020076;
        public static final int overlay_20=0x7f020077;
        public static final int overlay_21=0x7f020078;
        public static final int overlay_22=0x7f020079;
        public static final int overlay_23=0x7f02007a;
        public static final int overlay_24=0x7f02007b;
        public static final int overlay_25=0x7f02007c;
        public static final int overlay_3=0x7f02007d;
        public static final int overlay_4=0x7f02007e;
        public static final int overlay_5=0x7f02007f;
        public static final int overlay_6=0x7f020080;
        public static final int overlay_7=0x7f020081;
        public static final int overlay_8=0x7f020082;
        public static final int overlay_9=0x7f020083;
        public static final int overlay_none=0x7f020084;
        public static final int playicon=0x7f020086;
        public static final int stub=0x7f020094;
        public static final int thumb=0x7f020096;
        public static final int thumb_bg=0x7f020097;
    }
    public static final class layout {
        public static final int effect_dlg=0x7f03000b;
        public static final int effect_thumb=0x7f03000c;
    }
    public static final class color {
        public static final int btn_image_normal=0x7f070000;
        public static final int btn_image_pressed=0x7f070001;
        public static final int btn_image_selected=0x7f070002;
        public static final int progress_end=0x7f070010;
        public static final int progress_start=0x7f070011;
    }
    
    public static final class id {
        public static final int EffectList=0x7f06004f;
        public static final int ImgPreview=0x7f06004e;
        public static final int ImgPattern=0x7f060051;
        public static final int OverlayList=0x7f060050;
        
        public static final int BtnOK=0x7f06004c;
        public static final int BtnCancel=0x7f06004d;
    }
    public static final class string {
        public static final int app_name=0x7f0a0006;
        public static final int update_msg=0x7f0a0047;
        public static final int pirated_msg=0x7f0a0040;
        public static final int details_ok=0x7f0a0034;
    }
    public static final class anim {
        public static final int fade_in=0x7f040001;
        public static final int fade_out=0x7f040002;
    }
    public static final class dimen {
        public static final int size_unit=0x7f080015;
        public static final int effect_thumb_height=0x7f080007;
        public static final int effect_thumb_width=0x7f080008;
        public static final int preview_height=0x7f080012;
        public static final int preview_width=0x7f080013;
    }

}
