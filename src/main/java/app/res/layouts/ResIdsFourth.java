package app.res.layouts;

/**
 * Compile-time constants that callers inline, so changes require recompiling them.
 */
public final class ResIdsFourth {
    public static final int sixthResourceId = 2131296258;
    public static final int seventhResourceId = 2131296259;
    public static final int eighthResourceId = 2131296446;

}
