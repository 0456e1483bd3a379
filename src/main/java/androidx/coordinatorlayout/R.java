package androidx.coordinatorlayout;

public final class R {

    public static final class attr {
    }

    public static final class id {
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int[] attrIdsMain = {2130969308, 2130969846};
        public static final int[] attrIdsExtended = {16842931, 2130969323, 2130969324, 2130969325, 2130969374, 2130969384, 2130969385};
    }
}
