package com.cysavik.jelly2;

public final class R {
        public static final class attr {}
        public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int close=0x7f020001;
        public static final int facebook_icon=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int logo_ibk=0x7f020004;
        public static final int logo_cysavik=0x7f020005;
        public static final int menu_bg=0x7f020006;
        }
        public static final class id {
        public static final int event_agree_btn=0x7f050005;
        public static final int event_edittext=0x7f050004;
        public static final int event_radio_0=0x7f050002;
        public static final int event_radio_1=0x7f050003;
        public static final int event_radio_group=0x7f050001;
        public static final int imageViewLogo=0x7f050006;
        public static final int main_mainlayout=0x7f050000;
        public static final int webview_webview=0x7f050007;
        }
        public static final class layout {
        public static final int event=0x7f030000;
        public static final int logo_ibk=0x7f030001;
        public static final int logo_cysavik=0x7f030002;
        public static final int main=0x7f030003;
        public static final int webview=0x7f030004;
        }
        public static final class raw {
        public static final int blind_fail=0x7f040000;
        public static final int blind_start=0x7f040001;
        public static final int blind_success=0x7f040002;
        public static final int bonus=0x7f040003;
        public static final int cancel_0=0x7f040004;
        public static final int cancel_1=0x7f040005;
        public static final int clear=0x7f040006;
        public static final int combo_0=0x7f040007;
        public static final int combo_1=0x7f040008;
        public static final int combo_2=0x7f040009;
        public static final int continue_0=0x7f04000a;
        public static final int danger_0=0x7f04000b;
        public static final int danger_1=0x7f04000c;
        public static final int del_0=0x7f04000d;
        public static final int del_1=0x7f04000e;
        public static final int game_0=0x7f04000f;
        public static final int game_1=0x7f040010;
        public static final int gameover=0x7f040011;
        public static final int intro=0x7f040012;
        public static final int levelup=0x7f040013;
        public static final int logo=0x7f040014;
        public static final int logo_0=0x7f040015;
        public static final int menu=0x7f040016;
        public static final int menusel_0=0x7f040017;
        public static final int menusel_1=0x7f040018;
        public static final int moveup_0=0x7f040019;
        public static final int moveup_1=0x7f04001a;
        public static final int newrecord=0x7f04001b;
        public static final int prologue=0x7f04001c;
        public static final int ready=0x7f04001d;
        public static final int result_0=0x7f04001e;
        public static final int result_1=0x7f04001f;
        public static final int result_2=0x7f040020;
        public static final int result_star=0x7f040021;
        public static final int scombo=0x7f040022;
        public static final int sel_0=0x7f040023;
        public static final int sel_1=0x7f040024;
        public static final int sel_2=0x7f040025;
        public static final int start=0x7f040026;
        public static final int title=0x7f040027;
        public static final int use_item=0x7f040028;
        }
        public static final class string {
        public static final int app_id=0x7f060002;
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        }
}
