// Stand-in for AndroidX AppCompat's AppCompatActivity: the plain framework Activity does the work.
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity {}
