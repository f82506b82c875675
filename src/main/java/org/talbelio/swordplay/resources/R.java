package org.talbelio.swordplay.resources;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int layout = 2131165185;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131296256;

        private string() {
        }
    }

    public static final class xml {
        public static final int my_backup_rules = 2131492865;

        private xml() {
        }
    }

    public static final class drawable {
        public static final int ic_push = 2130968608;
        public static final int ic_push_big = 2130968609;

        private drawable() {
        }
    }

    public static final class id {
        public static final int notification_layout_image = 2131034189;
        public static final int notification_layout_text = 2131034190;
        public static final int notification_layout_title = 2131034191;

        private id() {
        }
    }
}
