package app.res.layouts;

/**
 * Compile-time constant that callers inline, so changes require recompiling them.
 */
public final class ResIdsFifth {
    public static final int ninthResourceId = 2131492923;

}
