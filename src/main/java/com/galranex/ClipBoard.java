/*
 * Watches the clipboard and, whenever the copied text contains "instagram.com/", shows a small
 * icon that floats over other apps. onStartCommand inflates the icon, builds one set of window
 * layout params and registers the clipboard listener, and it does this only on the first start.
 * The listener saves the copied text in url and attaches the icon again. A single tap on the icon
 * opens MainActivity with that text and removes the icon, dragging moves it, and the close button
 * removes it. onDestroy unregisters the listener and detaches the icon if it is still shown.
 */
package com.galranex;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class ClipBoard extends Service {
    private WindowManager mWindowManager;
    private View mFloatingView;
    /**
     * Holds the intent most recently used to open MainActivity from a tap.
     */
    Intent i;
    ImageView imageView,close;
    /**
     * One params object is used both for attaching the icon and for drag updates, so an icon that
     * is shown again reappears where it was last dragged.
     */
    WindowManager.LayoutParams
            params;
    ClipboardManager clipboard;
    ClipboardManager.OnPrimaryClipChangedListener listener;
    private GestureDetector gestureDetector;
    /**
     * Set by the clipboard listener before the icon is attached, and read by the tap handler.
     */
    String url;
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("servicess","started");
        // A service that already watches the clipboard keeps its listener and icon.
        if (listener != null) {
            return START_STICKY;
        }
       mFloatingView = LayoutInflater.from(this).inflate(R.layout.iconl, null);
         imageView =mFloatingView.findViewById(R.id.collapsed_iv);
        close =mFloatingView.findViewById(R.id.close_btn);
        gestureDetector = new GestureDetector(this, new SingleTapConfirm());

                // The window type depends on the API level because apps on Android O and later
                // must use TYPE_APPLICATION_OVERLAY for overlays. FLAG_NOT_FOCUSABLE leaves key
                // input with the app underneath.
                params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With TOP|START gravity, x and y are offsets from the top-left corner, so the icon starts
        // at the left edge, 100 px down.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 100;
        clipboard=(ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(listener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // Copied text without the substring is ignored and leaves the icon as it is.
                if (clipboard.getText() != null && clipboard.getText().toString().contains("instagram.com/")) {
                    url=clipboard.getText().toString();
                    // Adding a view that is already attached throws, so a second matching copy
                    // detaches the icon and attaches it again instead.
                    if (mFloatingView.getParent() != null) {

                mWindowManager.removeView(mFloatingView);
            }
                    // The touch and close handlers use mWindowManager only while the icon is
                    // attached, and it is attached only after this assignment.
                    mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            if(mWindowManager!=null)
            {
                mWindowManager.addView(mFloatingView, params);
            }
        }

            }
        });

        // The gesture detector checks first whether the event completes a single tap; any other
        // event falls through to the drag handling.
        imageView.setOnTouchListener(new View.OnTouchListener() {


            // These are captured at ACTION_DOWN so that each move is measured from the start of
            // the drag rather than added to the previous position.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // onTouchEvent returns true here only because SingleTapConfirm returns true from
                // onSingleTapUp, which happens on the lifting of a tap that did not move.
                if (gestureDetector.onTouchEvent(event)) {
                    if (url.contains("instagram.com/")) {
                        i = new Intent(ClipBoard.this, MainActivity.class);
                        i.putExtra("url", url);
                        // A service has no task of its own, so starting an activity from it needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        // The listener stays registered, so the next matching copy attaches the
                        // icon again.
                        mWindowManager.removeView(mFloatingView);
                    }
                    return true;
                }
                // ACTION_DOWN returns true so that the view keeps receiving the MOVE and UP events
                // of the same gesture.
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
                        // These differences are only logged on release and do not change the
                        // position.
                        int xDiff = (int) (event.getRawX() - initialTouchX);
                        int yDiff = (int) (event.getRawY() - initialTouchY);
                        Log.d("Xdiff&&Ydiff",":-"+xDiff+","+yDiff);

                        return true;
                    // For example, with the icon at (0, 100) and the finger going down at raw (50,
                    // 300) and moving to (80, 340), params becomes (30, 140).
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
            // Closing only detaches the icon; the clipboard listener remains registered.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

            mWindowManager.removeView(mFloatingView);
                }
            });
        // START_STICKY asks the system to recreate the service after it kills it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("servicess","destroyed");
        // listener is null only if onStartCommand never ran.
        if (listener != null) {
            clipboard.removePrimaryClipChangedListener(listener);
        }

        // The restart broadcast is sent only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            sendBroadcast(new Intent("com.bawaviki.saveinsta.ServiceRestart"));
        }
        // The parent check avoids calling removeView on an icon that was never attached or is
        // already detached.
        if (mWindowManager != null && mFloatingView != null && mFloatingView.getParent() != null) {
            mWindowManager.removeView(mFloatingView);
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start requests.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Only the single-tap callback is overridden to return true; the other gestures keep their
     * default handlers, which return false.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

}
