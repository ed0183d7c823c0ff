/*
 * Runs the same clipboard-to-floating-icon flow as a Firebase JobDispatcher job. onStartJob
 * inflates the icon, builds the layout params, and installs the tap, drag and close handlers. It
 * then starts ClipJob, whose doInBackground registers the clipboard listener in place of any
 * earlier one. When copied text contains "instagram.com/", the listener saves it in url, attaches
 * the icon again and calls jobFinished. A tap opens MainActivity, and both the tap and the close
 * button remove the icon and finish the job. onStopJob cancels ClipJob and detaches the icon, and
 * onDestroy unregisters the listener.
 */
package com.galranex;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class FJDService extends JobService {
    private WindowManager mWindowManager;
    private View mFloatingView;
    Intent i;
    ImageView imageView, close;
    WindowManager.LayoutParams
            params;
    ClipboardManager clipboard;
    ClipboardManager.OnPrimaryClipChangedListener listener;
    private GestureDetector gestureDetector;
    String url;
    /**
     * Kept so that onStopJob can cancel the task.
     */
    ClipJob clipJob;

    /**
     * Saved here because the listener created later inside ClipJob has no other way to reach the
     * job's parameters for jobFinished.
     */
    JobParameters jobParameters;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onStartJob(JobParameters job) {
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.iconl, null);
        imageView = mFloatingView.findViewById(R.id.collapsed_iv);
        close = mFloatingView.findViewById(R.id.close_btn);
        jobParameters = job;
        gestureDetector = new GestureDetector(FJDService.this, new SingleTapConfirm());
        // Android O and later require TYPE_APPLICATION_OVERLAY for overlays from apps; earlier
        // versions use TYPE_PHONE.
        int type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 100;
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        imageView.setOnTouchListener(new View.OnTouchListener() {


            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector.onTouchEvent(event)) {
                    // The tap is reported only through SingleTapConfirm; the activity is opened
                    // only when url holds the Instagram link.
                    if (url.contains("instagram.com/")) {
                        i = new Intent(FJDService.this, MainActivity.class);
                        i.putExtra("url", url);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        mWindowManager.removeView(mFloatingView);
                        // Passing false for needsReschedule ends the job without asking the
                        // dispatcher to run it again.
                        jobFinished(job,false);
                    }
                    return true;
                }
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        //remember the initial position.
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        int xDiff = (int) (event.getRawX() - initialTouchX);
                        int yDiff = (int) (event.getRawY() - initialTouchY);
                        Log.d("xdiff&&ydiff", ":-" + xDiff + "," + yDiff);

                        return true;
                    // Each move places the icon at its start position plus the finger's raw
                    // offset, e.g. a start of (0, 100) and a move of (+30, +40) gives (30, 140).
                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);


                        //Update the layout with new X & Y coordinate
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                return false;
            }
        });
        // Closing removes the icon and reports the job finished without rescheduling.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mWindowManager.removeView(mFloatingView);
                jobFinished(job,false);
            }
        });
        // doInBackground returns right after registering the clipboard listener, and the listener
        // stays registered after the task ends, until the service is destroyed.
        clipJob = new ClipJob();
        clipJob.execute();

        // Returning true tells the dispatcher that work goes on after this method returns; the job
        // ends with jobFinished or onStopJob.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.e("service", "stop");
        if (clipJob != null) {
            clipJob.cancel(true);
        }
        if (mWindowManager != null) {
            mWindowManager.removeView(mFloatingView);
        }
        // Returning false means the dispatcher does not retry the stopped job.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener outlives ClipJob and the job itself, so it is removed only here.
        if (listener != null) {
            clipboard.removePrimaryClipChangedListener(listener);
        }
    }

    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * The background task does nothing but register the listener; it returns null at once.
     */
    private class ClipJob extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            Log.e("service","start");

            // A job started again replaces the listener of the one before.
            if (listener != null) {
                clipboard.removePrimaryClipChangedListener(listener);
            }
            clipboard.addPrimaryClipChangedListener(listener = new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {

                    if (clipboard.getText() != null && clipboard.getText().toString().contains("instagram.com/")) {
                        url = clipboard.getText().toString();
                        if (mFloatingView.getParent() != null) {

                            mWindowManager.removeView(mFloatingView);
                        }
                        // The touch and close handlers reach mWindowManager only while the icon
                        // is attached, which happens only after this assignment.
                        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

                        mWindowManager.addView(mFloatingView, params);

                        // The job is reported finished as soon as the icon is shown, but the
                        // listener and the icon stay in place after that.
                        jobFinished(jobParameters,false);
                    }
                }
            });

            return null;
        }
    }



}
