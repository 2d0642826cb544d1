package com.lorvovio.dfzq;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int appicon3_114=0x7f020000;
        public static final int appicon3_120=0x7f020001;
        public static final int appicon3_29=0x7f020002;
        public static final int appicon3_57=0x7f020003;
        public static final int appicon3_58=0x7f020004;
        public static final int appicon3_80=0x7f020005;
        public static final int icon=0x7f020006;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
    }
}
