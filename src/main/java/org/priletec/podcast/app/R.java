package org.priletec.podcast.app;

/** 资源常量，与 res/ 中的资源 ID 对应。 */
public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() { }
        public static int android12splash = 2131165263;
        public static int background = 2131165271;
        public static int home_arrow_top = 2131165302;
        public static int home_collect = 2131165303;
        public static int home_left = 2131165304;
        public static int home_next = 2131165305;
        public static int home_stop = 2131165306;
        public static int home_voice = 2131165307;
        public static int launch_background = 2131165315;
        public static int widget_cover = 2131165334;
        public static int widget_podcast_home_widget_bg = 2131165335;
        public static int widget_podcast_progress = 2131165336;
    }

    public static final class id {
        private id() { }
        public static int progress_0 = 2131230873;
        public static int text_0 = 2131230937;
        public static int text_1 = 2131230938;
        public static int text_current_time = 2131230939;
        public static int text_total_time = 2131230946;
        public static int text_item_1_title = 2131230941;
        public static int text_item_1_subtitle = 2131230940;
        public static int text_item_2_title = 2131230943;
        public static int text_item_2_subtitle = 2131230942;
        public static int text_item_3_title = 2131230945;
        public static int text_item_3_subtitle = 2131230944;
        public static int widget_cover = 2131230969;
        public static int layout_0 = 2131230846;
    }

    public static final class layout {
        private layout() { }
        public static int widget_podcast_home_widget_provider = 2131427399;
    }

    public static final class mipmap {
        private mipmap() { }
        public static int ic_launcher = 2131492864;
    }

    public static final class string {
        private string() { }
        public static int app_name = 2131558428;
    }

    public static final class style {
        private style() { }
        public static int LaunchTheme = 2131624098;
        public static int NormalTheme = 2131624099;
    }

    public static final class xml {
        private xml() { }
        public static int appwidget_provider_podcast_home_widget_provider = 2131755008;
        public static int file_paths = 2131755009;
    }
}
