package net.pelvivex.filemanager;

public final class R {

    private R() { }

    public static final class id {
        private id() { }
        public static int splash_logo = 2131231142;
        public static int header_layout = 2131230933;
        public static int search_view = 2131231120;
        public static int recycler_view_files = 2131231092;
        public static int tv_no_files = 2131231214;
        public static int btn_grant_permission = 2131230820;
        public static int permission_prompt_layout = 2131231081;
        public static int iv_file_icon = 2131230959;
        public static int tv_file_name = 2131231213;
        public static int tv_current_path = 2131231212;
        public static int bottom_path_bar = 2131230815;
        public static int file_manager_content = 2131230908;
    }

    public static final class layout {
        private layout() { }
        public static int activity_splash = 2131427357;
        public static int activity_main = 2131427356;
        public static int item_file_folder = 2131427376;
    }

    public static final class drawable {
        private drawable() { }
        public static int logo = 2131165342;
        public static int splash = 2131165418;
        public static int search_bg = 2131165416;
        public static int search_cursor = 2131165417;
        public static int gradient_blue_green = 2131165321;
        public static int folder = 2131165320;
        public static int file = 2131165319;
        public static int ic_launcher_background = 2131165332;
        public static int ic_launcher_foreground = 2131165333;
    }

    public static final class mipmap {
        private mipmap() { }
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class style {
        private style() { }
        public static int Theme_FileManagerSecure = 2131755565;
        public static int SearchViewStyle = 2131755354;
    }

    public static final class color {
        private color() { }
        public static int black = 2131034145;
        public static int white = 2131034865;
        public static int green_header = 2131034207;
        public static int blue_header = 2131034146;
        public static int purple_200 = 2131034844;
        public static int purple_500 = 2131034845;
        public static int purple_700 = 2131034846;
        public static int teal_200 = 2131034859;
        public static int teal_700 = 2131034860;
    }
    public static final class xml {
        private xml() {}
        public static int file_paths = 2131886082;
        public static int data_extraction_rules = 2131886081;
        public static int backup_rules = 2131886080;
    }
    public static final class string {
        private string() {}
        public static int app_name = 2131689500;
    }
}
