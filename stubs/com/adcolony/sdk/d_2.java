// Stand-in for the AdColony SDK's banner size (decompiled name d_2): b is the phone banner, c the
// larger tablet banner.
package com.adcolony.sdk;

public final class d_2 {
    public static final d_2 b = new d_2(320, 50);
    public static final d_2 c = new d_2(728, 90);

    final int widthDp;
    final int heightDp;

    private d_2(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
