package com.quadelin.android.model;

import android.app.Activity;

/**
 * One live activity of the app, as MyApplication tracks them from creation to destruction.
 */
public class ActivityModel {
    private Activity mActivity;
    private String activityName;

    public ActivityModel(Activity activity) {
        mActivity = activity;
        activityName = activity.getClass().getSimpleName();
    }

    public Activity getmActivity() {
        return mActivity;
    }

    /**
     * The activity's simple class name, for example "WebActivity".
     */
    public String getActivityName() {
        return activityName;
    }

    @Override
    public String toString() {
        return activityName;
    }
}
