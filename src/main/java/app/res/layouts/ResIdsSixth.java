package app.res.layouts;

/**
 * Compile-time constants that callers inline, so changes require recompiling them.
 */
public final class ResIdsSixth {
    public static final int tenthResourceId = 2131689704;
    public static final int eleventhResourceId = 2131689823;

}
