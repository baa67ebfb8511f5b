package app.res.ids;

/**
 * Compile-time constant that callers inline, so changes require recompiling them.
 */
public final class ResIdsSecond {
    public static final int fourthResourceId = 2131230869;

}
