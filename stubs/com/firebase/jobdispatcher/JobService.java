package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase JobDispatcher's JobService: started by GooglePlayDriver, it runs the job
 * through onStartJob and stops once the job is finished.
 */
public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tag = intent.getStringExtra(GooglePlayDriver.TAG);
        if (!onStartJob(() -> tag)) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** With no Google Play to run it again later, a finished job just stops its service. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
