package com.gardebex.handwritelib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    }
    public static final class drawable {
        public static final int btn_hw_clear=0x7f02000e;
        public static final int btn_hw_delete=0x7f02000f;
        public static final int btn_hw_keyboard=0x7f020010;
        public static final int btn_hw_search=0x7f020011;
        public static final int btn_hw_search_layout_search=0x7f020012;
        public static final int hw_bar_bg=0x7f020062;
        public static final int hw_bg_edit_big=0x7f020063;
        public static final int hw_clear_normal=0x7f020064;
        public static final int hw_clear_press=0x7f020065;
        public static final int hw_delete_normal=0x7f020066;
        public static final int hw_delete_press=0x7f020067;
        public static final int hw_keyboard_normal=0x7f020068;
        public static final int hw_keyboard_press=0x7f020069;
        public static final int hw_search_edit_bg=0x7f02006a;
        public static final int hw_search_layout_search_normal=0x7f02006b;
        public static final int hw_search_layout_search_press=0x7f02006c;
        public static final int hw_search_normal=0x7f02006d;
        public static final int hw_search_press=0x7f02006e;
        public static final int ic_launcher=0x7f020070;
    }
    public static final class id {
        public static final int action_settings=0x7f0a019a;
        public static final int btn_clear=0x7f0a00ee;
        public static final int btn_delete=0x7f0a00ef;
        public static final int btn_search=0x7f0a00f0;
        public static final int editarea=0x7f0a0096;
        public static final int edittext=0x7f0a0097;
        public static final int handwriterecognition=0x7f0a0098;
        public static final int search_bar_layout=0x7f0a00eb;
        public static final int search_edit=0x7f0a00ed;
        public static final int search_layout_text=0x7f0a00ec;
    }
    public static final class layout {
        public static final int activity_main=0x7f030003;
        public static final int handwrite_edit=0x7f030017;
        public static final int search_layout=0x7f030031;
    }
    public static final class menu {
        public static final int main=0x7f0c0001;
    }
    public static final class string {
        public static final int action_settings=0x7f060004;
        public static final int app_name=0x7f060000;
        public static final int can_not_search_text_is_null=0x7f060006;
        public static final int hello_world=0x7f060001;
        public static final int text_length_max=0x7f060005;
    }
    public static final class style {
        /** Base application theme. */
        public static final int AppBaseTheme=0x7f080001;
        /** Application theme. */
        public static final int AppTheme=0x7f080000;
    }
}
