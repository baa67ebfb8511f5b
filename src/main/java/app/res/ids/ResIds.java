/*
 * Holds integer resource identifiers as compile-time constants, so code that reads them gets the
 * values inlined when compiled.
 */
package app.res.ids;

public final class ResIds {
    public static final int firstResourceId = 2131165316;
    public static final int secondResourceId = 2131165317;
    public static final int thirdResourceId = 2131165331;
    public static final int fourthResourceId = 2131230869;
    public static final int fifthResourceId = 2131296417;
    public static final int tenthResourceId = 2131689704;
    public static final int eleventhResourceId = 2131689823;

}
