package com.galranex;

import android.os.Looper;

import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/** Host side: lets the main looper run what the app's own threads post to it. */
final class Host {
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
}
