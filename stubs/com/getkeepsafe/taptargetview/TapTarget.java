// Stand-in for the TapTargetView library's TapTarget: one tip pointing at a view.
package com.getkeepsafe.taptargetview;

import android.view.View;

public class TapTarget {
    final View view;
    final String title;
    final String description;
    int colorRes;

    private TapTarget(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, String title, String description) {
        return new TapTarget(view, title, description);
    }

    // A display option the stand-in does not use.
    public TapTarget transparentTarget(boolean value) {
        return this;
    }

    // A display option the stand-in does not use.
    public TapTarget drawShadow(boolean value) {
        return this;
    }

    // Sets the tip colour (a colour resource id).
    public void outerCircleColor(int colorRes) {
        this.colorRes = colorRes;
    }

    // The target view's id.
    public int id() {
        return view == null ? View.NO_ID : view.getId();
    }
}
