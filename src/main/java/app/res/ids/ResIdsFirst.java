package app.res.ids;

/**
 * Compile-time constants: other classes inline these values, so changing one requires recompiling
 * them.
 */
public final class ResIdsFirst {
    public static final int firstResourceId = 2131165316;
    public static final int secondResourceId = 2131165317;
    public static final int thirdResourceId = 2131165331;

}
