package com.manuelpeinado.quickreturnheader;

/** Wrapper for the kinds of resources that may be referenced in code (e.g.
    R.style.Foo).  Provides easy access to integers referencing other
    resources defined in XML or as simple values. */
public final class R {
    public static final class layout {
        public static int qrh__listview_container=0x7f03009f;
        public static int qrh__scrollview_container=0x7f0300a0;
    }
    public static final class id {
        public static int frame=0x7f0701d3;
        public static int rqh__container=0x7f0701d5;
        public static int rqh__content_bottom_margin=0x7f0701d7;
        public static int rqh__content_top_margin=0x7f0701d6;
        public static int rqh__scroll_view=0x7f0701d4;
    }
}
