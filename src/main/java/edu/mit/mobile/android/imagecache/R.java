package edu.mit.mobile.android.imagecache;

public final class R {
    public static final class id {
        public static final int progress=0x7f0600a2;
    }
    public static final class layout {
        public static final int list_loading=0x7f030032;
    }
}
