package app.res.ids;

/**
 * Compile-time constant that callers inline, so changes require recompiling them.
 */
public final class ResIdsThird {
    public static final int fifthResourceId = 2131296417;

}
