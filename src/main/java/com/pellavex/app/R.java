package com.pellavex.app;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        private mipmap() {}
    }

    public static final class drawable {
        public static int quill = 2130968596;
        private drawable() {}
    }

    public static final class string {
        public static int index_card = 2131296276;
        public static int tagline = 2131296361;
        public static int app_name = 2131296260;
        public static int app_full_name = 2131296259;
        public static int main_site_url = 2131296344;
        public static int library_url = 2131296277;
        public static int backgrounds_url = 2131296261;
        public static int support_url = 2131296358;
        public static int public_domain_notice = 2131296347;
        public static int support_notice = 2131296357;
        public static int update_check_url = 2131296365;
        public static int screens_base_url = 2131296350;
        public static int open_official_site = 2131296366;
        public static int open_libgen = 2131296367;
        public static int done = 2131296368;
        private string() {}
    }

    public static final class style {
        public static int Theme_PellaVex = 2131361801;
        private style() {}
    }
}
