// Stand-in for the TapTargetView library's TapTargetSequence: shows tips one after another.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, which draws a highlight circle over each target view, this stub shows each
 * tip as a centred TextView and ignores where the target is.
 */
public class TapTargetSequence {
    private final Activity activity;
    private final List<TapTarget> targets = new ArrayList<>();
    private Listener listener;
    private int current;
    private TextView overlay;

    public interface Listener {
        void onSequenceFinish();

        void onSequenceStep(TapTarget lastTarget, boolean targetClicked);

        void onSequenceCanceled(TapTarget lastTarget);
    }

    public TapTargetSequence(Activity activity) {
        this.activity = activity;
    }

    public TapTargetSequence targets(List<TapTarget> targets) {
        this.targets.clear();
        this.targets.addAll(targets);
        return this;
    }

    public TapTargetSequence listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    // Starts: shows the first target as an overlay, the last child of the activity's content view.
    public void start() {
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
        TapTarget target = targets.get(current);
        overlay.setText(target.title + "\n" + target.description);
        if (target.colorRes != 0) {
            overlay.setBackgroundColor(activity.getColor(target.colorRes));
        } else {
            overlay.setBackground(null);
        }
    }

    private void onTap() {
        TapTarget target = targets.get(current);
        if (listener != null) {
            // Every tap counts as a target click, and onSequenceCanceled is never called.
            listener.onSequenceStep(target, true);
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
            listener.onSequenceFinish();
        }
    }
}
