// Stand-in for a tap-target library's sequence (decompiled name c_2): shows tips one after another.
package b.b.a;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private final Activity activity;
    private final List<b.b.a.b_2> targets = new ArrayList<>();
    private b_2 listener;
    private int current;
    private TextView overlay;

    // Sequence events. Inside c_2 the name b_2 means this interface, so targets are b.b.a.b_2.
    public interface b_2 {
        // The sequence finished.
        void a();

        // A target was tapped.
        void b(b.b.a.b_2 target, boolean tapped);

        // The sequence was cancelled.
        void c(b.b.a.b_2 target);
    }

    public c_2(Activity activity) {
        this.activity = activity;
    }

    // Sets the targets.
    public void d(List<b.b.a.b_2> targets) {
        this.targets.clear();
        this.targets.addAll(targets);
    }

    // Sets the listener.
    public void a(b_2 listener) {
        this.listener = listener;
    }

    // Starts: shows the first target as an overlay, the last child of the activity's content view.
    public void c() {
        current = 0;
        if (targets.isEmpty()) {
            finish();
            return;
        }
        overlay = new TextView(activity);
        overlay.setTag("tipSequence");
        overlay.setPadding(24, 24, 24, 24);
        overlay.setOnClickListener(v -> onTap());
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showCurrent();
    }

    private void showCurrent() {
        b.b.a.b_2 target = targets.get(current);
        overlay.setText(target.title + "\n" + target.description);
        if (target.colorRes != 0) {
            overlay.setBackgroundColor(activity.getColor(target.colorRes));
        } else {
            overlay.setBackground(null);
        }
    }

    private void onTap() {
        b.b.a.b_2 target = targets.get(current);
        if (listener != null) {
            listener.b(target, true);
        }
        current++;
        if (current < targets.size()) {
            showCurrent();
        } else {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
            finish();
        }
    }

    private void finish() {
        if (listener != null) {
            listener.a();
        }
    }
}
