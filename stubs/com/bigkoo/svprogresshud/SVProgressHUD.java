// Replacement for SVProgressHUD (not served here): shows a progress, success or error message over the activity's content.
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The progress message stays until dismissed; a success or error message goes by itself after
 * a moment. While shown, the overlay takes the touches meant for the screen below it.
 */
public class SVProgressHUD {

    private static final long RESULT_SHOWN_MS = 1500;

    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout mOverlay;

    public SVProgressHUD(Context context) {
        mActivity = (Activity) context;
    }

    public void showWithStatus(String status) {
        show(status, true, Color.argb(200, 0, 0, 0));
    }

    public void showSuccessWithStatus(String status) {
        // The library shows its own success or error icon. This stub puts a check mark or a cross
        // character before the text instead.
        show("\u2713 " + status, false, Color.argb(220, 0, 120, 40));
        dismissAfterDelay();
    }

    public void showErrorWithStatus(String status) {
        show("\u2715 " + status, false, Color.argb(220, 170, 20, 20));
        dismissAfterDelay();
    }

    public void dismissImmediately() {
        mHandler.removeCallbacksAndMessages(null);
        if (mOverlay != null && mOverlay.getParent() != null) {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
        }
        mOverlay = null;
    }

    private void show(String status, boolean inProgress, int background) {
        dismissImmediately();
        LinearLayout box = new LinearLayout(mActivity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(background);
        int padding = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);
        if (inProgress) {
            box.addView(new ProgressBar(mActivity));
        }
        TextView text = new TextView(mActivity);
        text.setText(status);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        box.addView(text);

        mOverlay = new FrameLayout(mActivity);
        mOverlay.setClickable(true);
        mOverlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mOverlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismissAfterDelay() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissImmediately();
            }
        }, RESULT_SHOWN_MS);
    }
}
