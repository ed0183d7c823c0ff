package com.galranex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/** Host side: what the system and the user do to the app in the tests. */
final class Host {
    /** Lets the main looper run what the app's own threads post to it, until probe answers. */
    static <T> T await(Supplier<T> probe) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("Nothing came within 5 seconds");
    }

    /** The view id of the list's row at position, scrolled into view and laid out. */
    static View row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static void copy(String text) {
        Context app = RuntimeEnvironment.getApplication();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", text));
    }

    static void clearClipboard() {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
    }

    /** The floating icon, when it is added to the window manager. */
    static View icon() {
        WindowManagerImpl windows = (WindowManagerImpl) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : Shadow.<ShadowWindowManagerImpl>extract(windows).getViews()) {
            if (window.findViewById(R.id.collapsed_iv) != null) {
                return window;
            }
        }
        return null;
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }
}
