package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for JobDispatcher's Google Play driver: Google Play services can't be had here, so a
 * scheduled job runs at once by starting its JobService with the job's tag.
 */
public final class GooglePlayDriver {
    static final String TAG = "com.firebase.jobdispatcher.TAG";
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        context.startService(new Intent(context, job.service).putExtra(TAG, job.getTag()));
    }
}
