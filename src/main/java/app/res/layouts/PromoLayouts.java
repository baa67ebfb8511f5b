/*
 * Holds one integer layout identifier as a compile-time constant.
 */
package app.res.layouts;

public final class PromoLayouts {
    public static final int promoListItem = 2131492923;

}
