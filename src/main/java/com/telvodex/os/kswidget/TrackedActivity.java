package com.telvodex.os.kswidget;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * An activity that reports its start and stop to analytics.
 */
public class TrackedActivity extends Activity {

    @Override
    public void onStart() {
        super.onStart();
        // Each start is matched by activityStop in onStop. super runs first in both methods.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
