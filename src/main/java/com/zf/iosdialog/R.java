package com.zf.iosdialog;

public final class R {

    private R() {}

    public static final class anim {
        public static final int actionsheet_dialog_in = 2130771968;
        public static final int actionsheet_dialog_out = 2130771969;

        private anim() {}
    }

    public static final class color {
        public static final int actionsheet_blue = 2130968577;
        public static final int actionsheet_gray = 2130968578;
        public static final int actionsheet_red = 2130968579;
        public static final int alertdialog_line = 2130968580;
        public static final int black = 2130968583;
        public static final int trans = 2130968628;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;

        private dimen() {}
    }

    public static final class drawable {
        public static final int actionsheet_bottom_normal = 2131099648;
        public static final int actionsheet_bottom_pressed = 2131099649;
        public static final int actionsheet_bottom_selector = 2131099650;
        public static final int actionsheet_middle_normal = 2131099651;
        public static final int actionsheet_middle_pressed = 2131099652;
        public static final int actionsheet_middle_selector = 2131099653;
        public static final int actionsheet_single_normal = 2131099654;
        public static final int actionsheet_single_pressed = 2131099655;
        public static final int actionsheet_single_selector = 2131099656;
        public static final int actionsheet_top_normal = 2131099657;
        public static final int actionsheet_top_pressed = 2131099658;
        public static final int actionsheet_top_selector = 2131099659;
        public static final int alert_bg = 2131099664;
        public static final int alert_btn_left_pressed = 2131099665;
        public static final int alert_btn_right_pressed = 2131099666;
        public static final int alert_btn_single_pressed = 2131099667;
        public static final int alertdialog_left_selector = 2131099668;
        public static final int alertdialog_right_selector = 2131099669;
        public static final int alertdialog_single_selector = 2131099670;
        public static final int app_icon_dlg = 2131099671;
        public static final int round_progress_bg = 2131100777;
        public static final int trans_bg = 2131100859;

        private drawable() {}
    }

    public static final class id {
        public static final int btn1 = 2131165212;
        public static final int btn2 = 2131165213;
        public static final int btn3 = 2131165214;
        public static final int btn4 = 2131165215;
        public static final int btn5 = 2131165216;
        public static final int content_lay = 2131165283;
        public static final int img_line0 = 2131165523;
        public static final int lay_control = 2131165536;
        public static final int progressBar1 = 2131165586;
        public static final int progressBar2 = 2131165587;
        public static final int txt_msg = 2131165825;
        public static final int txt_msg1 = 2131165826;
        public static final int txt_title = 2131165827;
        public static final int txt_cancel = 2131165824;
        public static final int justin_tip_lay = 2131165531;
        public static final int btn_neg = 2131165235;
        public static final int img_line = 2131165522;
        public static final int btn_pos = 2131165237;
        public static final int lLayout_bg = 2131165533;
        public static final int lLayout_content = 2131165534;
        public static final int sLayout_content = 2131165702;

        private id() {}
    }

    public static final class layout {
        public static final int activity_main = 2131296256;
        public static final int progress_dlg_layout = 2131296333;
        public static final int view_actionsheet = 2131296396;
        public static final int view_alertdialog = 2131296397;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131427367;

        private string() {}
    }

    public static final class style {
        public static final int ActionSheetDialogAnimation = 2131492864;
        public static final int ActionSheetDialogStyle = 2131492865;
        public static final int AlertDialogStyle = 2131492866;
        public static final int AppBaseTheme = 2131492867;
        public static final int AppTheme = 2131492868;
        public static final int round_progress_style = 2131492892;

        private style() {}
    }
}
