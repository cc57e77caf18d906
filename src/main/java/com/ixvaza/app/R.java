package com.ixvaza.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int phumi_splash_background = 0x7f040011;
        public static int phumi_splash_icon_background = 0x7f040012;

        private color() {
        }
    }

    public static final class drawable {
        public static int phumi_launcher_master = 0x7f06002c;
        public static int phumi_brand_fallback = 0x7f06002b;
        public static int splash_rice_field_background = 0x7f06002d;
        public static int launch_background = 0x7f06001d;
        public static int background = 0x7f060001;
        public static int no_image = 0x7f06002e;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0c0003;
        public static int default_web_client_id = 0x7f0c0021;
        public static int google_api_key = 0x7f0c0025;
        public static int google_app_id = 0x7f0c0026;
        public static int google_crash_reporting_api_key = 0x7f0c0027;
        public static int google_storage_bucket = 0x7f0c0028;
        public static int gcm_defaultSenderId = 0x7f0c0024;
        public static int project_id = 0x7f0c006f;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_IxvaZa = 0x7f0d0009;
        public static int Theme_IxvaZa_Starting = 0x7f0d000a;

        private style() {
        }
    }
}
