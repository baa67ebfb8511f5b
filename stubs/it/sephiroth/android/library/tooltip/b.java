// Stand-in for the sephiroth tooltip library's manager class, under the name b that the app uses.
package it.sephiroth.android.library.tooltip;

public class b {
    // The tooltip manager instance.
    public static final b g = new b();

    private b() {
    }
}
