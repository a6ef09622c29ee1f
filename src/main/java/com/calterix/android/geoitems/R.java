package com.calterix.android.geoitems;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_action_search = 2131230903;
        public static final int ic_launcher = 2131230904;
    }
}
