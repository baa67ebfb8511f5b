// Stand-in for a tap-target library's target (decompiled name b_2): one tip pointing at a view.
package b.b.a;

import android.view.View;

public class b_2 {
    final View view;
    final String title;
    final String description;
    int colorRes;

    private b_2(View view, String title, String description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    // Makes a target for a view.
    public static b_2 h(View view, String title, String description) {
        return new b_2(view, title, description);
    }

    // A display option the stand-in does not use.
    public b_2 p(boolean value) {
        return this;
    }

    // A display option the stand-in does not use.
    public b_2 b(boolean value) {
        return this;
    }

    // Sets the tip colour (a colour resource id).
    public void m(int colorRes) {
        this.colorRes = colorRes;
    }

    // The target view's id.
    public int i() {
        return view == null ? View.NO_ID : view.getId();
    }
}
