package com.cj.baseframeworks.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Loading spinner laid over a screen. Only one exists at a time: showing it elsewhere moves it,
 * and dismiss removes it.
 */
public class BaseLoadingProgressView extends FrameLayout {

    private static BaseLoadingProgressView sView;

    public BaseLoadingProgressView(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Lays the spinner over the activity's content. A detached fragment passes null: nothing shows.
     */
    public static void show(Activity activity) {
        if (activity != null) {
            show(activity, activity.findViewById(android.R.id.content));
        }
    }

    public static void show(Activity activity, ViewGroup parent) {
        if (activity == null || (sView != null && sView.getParent() == parent)) return;

        remove();
        sView = new BaseLoadingProgressView(activity);
        parent.addView(sView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the spinner if it was shown for this activity.
     */
    public static void dismiss(Activity activity) {
        if (sView != null && sView.getContext() == activity) {
            remove();
        }
    }

    private static void remove() {
        if (sView != null && sView.getParent() != null) {
            ((ViewGroup) sView.getParent()).removeView(sView);
        }
        sView = null;
    }
}
