/*
 * Holds three fixed int ids named for a promo's message, title and icon.
 */
package app.res.layouts;

public final class PromoIds {
    public static final int promoMessage = 2131296258;
    public static final int promoTitle = 2131296259;
    public static final int promoIcon = 2131296446;

}
