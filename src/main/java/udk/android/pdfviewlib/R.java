package udk.android.pdfviewlib;

public final class R {
	private R() {}

    public static final class anim {
        private anim() {}

        public static final int loading = 2130772000;
    }

    public static final class color {
        private color() {}

        public static final int black = 2131099688;
        public static final int purple_200 = 2131100036;
        public static final int purple_500 = 2131100037;
        public static final int purple_700 = 2131100038;
        public static final int teal_200 = 2131100052;
        public static final int teal_700 = 2131100053;
        public static final int white = 2131100070;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 2131231274;
        public static final int ic_launcher_background = 2131231275;
        public static final int ic_launcher_foreground = 2131231276;
        public static final int ic_launcher_round = 2131231277;
        public static final int loading1 = 2131231674;
        public static final int loading10 = 2131231675;
        public static final int loading11 = 2131231676;
        public static final int loading12 = 2131231677;
        public static final int loading13 = 2131231678;
        public static final int loading14 = 2131231679;
        public static final int loading15 = 2131231680;
        public static final int loading2 = 2131231681;
        public static final int loading3 = 2131231682;
        public static final int loading4 = 2131231683;
        public static final int loading5 = 2131231684;
        public static final int loading6 = 2131231685;
        public static final int loading7 = 2131231686;
        public static final int loading8 = 2131231687;
        public static final int loading9 = 2131231688;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131820646;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 2132082688;
        public static final int data_extraction_rules = 2132082689;
    }
}
