package com.caldador.common;

public final class R {

    public static final class anim {
        public static final int fade_in = 2130968577;
        public static final int fade_out = 2130968578;
    }

    public static final class color {
        public static final int btn_image_normal = 2131165184;
        public static final int btn_image_pressed = 2131165185;
        public static final int btn_image_selected = 2131165186;
        public static final int progress_end = 2131165200;
        public static final int progress_start = 2131165201;
    }

    public static final class dimen {
        public static final int size_unit = 2131230741;
    }

    public static final class drawable {
        public static final int cmn_button_bg = 2130837526;
        public static final int custom_seekbar_progress = 2130837554;
        public static final int playicon = 2130837638;
        public static final int stub = 2130837652;
        public static final int thumb = 2130837654;
    }

    public static final class string {
        public static final int app_name = 2131361798;
        public static final int details_ok = 2131361844;
        public static final int pirated_msg = 2131361856;
        public static final int update_msg = 2131361863;
    }
}
