/*
 * Drives the ClipBoard watcher service through Robolectric. The tests copy and clear the
 * clipboard, tap, drag and close the floating icon, and check what reaches the window manager and
 * which activity or service gets started. They also check that the restart broadcast and
 * OnClearFromRecentService's onTaskRemoved each start ClipBoard again.
 */
package com.galranex;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.galranex.Host.clearClipboard;
import static com.galranex.Host.copy;
import static com.galranex.Host.tap;
import static com.galranex.Host.touch;
import static com.galranex.Host.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClipBoardTest {
    /**
     * The link sits inside other words: the icon must show for a clip that merely contains a link,
     * and the tap must hand over the whole clip text.
     */
    static final String LINK = "Look https://www.instagram.com/p/ABC/";
    final Application app = RuntimeEnvironment.getApplication();

    private ClipBoard watch() {
        // Calls create, then startCommand with flags 0 and start id 1, the calls the system makes
        // when it starts the service.
        return Robolectric.buildService(ClipBoard.class).create().startCommand(0, 1).get();
    }

    @Test
    public void copiedLinkShowsTheIconAndATapOpensIt() {
        watch();
        // Plain text, followed by an emptied clipboard, must leave no icon.
        copy("just text");
        clearClipboard();
        assertNull(icon());
        copy(LINK);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) icon().getLayoutParams()).type);
        tap(icon().findViewById(R.id.collapsed_iv));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(LINK, main.getStringExtra("url"));
        assertNull(icon());
    }

    @Test
    public void iconMovesWithADragAndCloses() {
        ClipBoard watcher = watch();
        copy(LINK);
        View icon = icon();
        touch(icon.findViewById(R.id.collapsed_iv), MotionEvent.ACTION_DOWN, 10, 10);
        // The finger moves 50 right and 30 down from its touch-down point; the icon's layout
        // params must end at x 50 and y 130.
        touch(icon.findViewById(R.id.collapsed_iv), MotionEvent.ACTION_MOVE, 60, 40);
        assertEquals(50, watcher.params.x);
        assertEquals(130, watcher.params.y);
        icon.findViewById(R.id.close_btn).performClick();
        assertNull(icon());
    }

    @Test
    public void aDestroyedWatcherShowsNoMoreIcons() {
        // After onDestroy, a copied link must no longer add a window.
        watch().onDestroy();
        copy(LINK);
        assertNull(icon());
    }

    @Test
    public void restartBroadcastStartsTheWatcherAgain() {
        app.sendBroadcast(new Intent("com.bawaviki.saveinsta.ServiceRestart"));
        // The broadcast is delivered through the main looper, so the looper must run before the
        // started service is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ClipBoard.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void swipingTheTaskAwayStartsTheWatcher() {
        OnClearFromRecentService service = Robolectric.buildService(OnClearFromRecentService.class).create().get();
        service.onTaskRemoved(new Intent());
        assertEquals(ClipBoard.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
