/*
 * Follows the job that MainActivity schedules in onCreate to the FJDService it starts. The test
 * then checks that a copied link shows the overlay icon and that a tap opens MainActivity with the
 * clip and removes the icon. It also checks that the close button removes the icon and that
 * nothing shows after the service is destroyed.
 */
package com.galranex;

import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.galranex.Host.await;
import static com.galranex.Host.clearClipboard;
import static com.galranex.Host.copy;
import static com.galranex.Host.tap;
import static com.galranex.Host.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FJDServiceTest {
    @Test
    public void mainActivitysJobShowsTheIconUntilTappedOrClosed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup runs onCreate, where the job is scheduled; the test expects this to show up as a
        // started FJDService intent.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(FJDService.class.getName(), job.getComponent().getClassName());
        // The system runs the service that MainActivity's scheduling started.
        FJDService icon = Robolectric.buildService(FJDService.class, job).create().startCommand(0, 1).get();
        // Its clipboard listener is registered on a background thread.
        await(() -> {
            copy(ClipBoardTest.LINK);
            return icon();
        });
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) icon().getLayoutParams()).type);
        // The service has already stopped itself, yet the icon stays up until it is tapped or
        // closed.
        assertTrue(shadowOf(icon).isStoppedBySelf());
        tap(icon().findViewById(R.id.collapsed_iv));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(ClipBoardTest.LINK, main.getStringExtra("url"));
        assertNull(icon());

        // The clipboard is cleared and the same link copied again so that the icon comes back for
        // the close button.
        clearClipboard();
        copy(ClipBoardTest.LINK);
        icon().findViewById(R.id.close_btn).performClick();
        assertNull(icon());
        // Once the finished job's service is gone, copies show nothing more.
        icon.onDestroy();
        copy(ClipBoardTest.LINK);
        assertNull(icon());
    }
}
