/*
 * Runs Splash under Robolectric along its two start paths and checks each. With
 * WRITE_EXTERNAL_STORAGE granted, it starts OnClearFromRecentService, then MainActivity with the
 * url "start", and finishes. Without the permission, it shows an AlertDialog that cannot be
 * cancelled, and its positive button requests the permission. The answer helper feeds back the
 * user's choice along the same result route the platform uses, so Splash's own permission handler
 * decides what happens next. Each test builds a fresh Splash with setup(), which takes it through
 * create, start and resume.
 */
package com.galranex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.galranex.Host.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The names sent back in each answer and the array the requests are compared against must
     * match what Splash asks for, element by element.
     */
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};

    @Test
    public void withStorageStartsTheWatcherThenMainActivity() {
        // The grant comes before buildActivity so that Splash already holds the permission when it
        // is created; without it, this test would take the dialog path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Splash s = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(OnClearFromRecentService.class.getName(), shadowOf(s).getNextStartedService().getComponent().getClassName());
        Intent main = await(() -> shadowOf(s).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("start", main.getStringExtra("url"));
        // isFinishing is true only if Splash has called finish after handing off to MainActivity.
        assertTrue(s.isFinishing());
    }

    @Test
    public void withoutStorageAsksInADialogThatCannotBeDismissed() {
        // Nothing is granted here, so Splash lacks the permission and takes the dialog path.
        Splash s = Robolectric.buildActivity(Splash.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Because the dialog cannot be cancelled, neither the back key nor a touch outside it
        // closes it, so the user must press its button.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.PermissionsRequest request = await(() -> shadowOf(s).getLastRequestedPermission());
        assertEquals(Splash.PERMISSIONS_WRITE_EXTERNAL_STORAGE, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
    }

    /** Delivers the permission dialog's answer the way the system does. */
    private static void answer(Splash s, int... results) {
        // The names and results travel under the platform's request-permissions result keys and
        // pair up index by index. An empty results array, as answer(s) sends, is how Android
        // reports a request that was interrupted with no answer.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", STORAGE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Activity.dispatchActivityResult sends a result whose who string starts with this prefix
        // on to onRequestPermissionsResult, so Splash's handler runs just as it would on a device.
        shadowOf(s).internalCallDispatchActivityResult("@android:requestPermissions:",
                Splash.PERMISSIONS_WRITE_EXTERNAL_STORAGE, Activity.RESULT_OK, data);
    }

    @Test
    public void grantRestartsTheAppAndDenialAsksAgain() {
        Splash s = Robolectric.buildActivity(Splash.class).setup().get();
        answer(s, PackageManager.PERMISSION_GRANTED);
        assertEquals("Restarting app....", ShadowToast.getTextOfLatestToast());
        // A grant makes Splash start itself again, so the app comes back up with the permission.
        assertEquals(Splash.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // With no results at all, Splash only shows the toast.
        answer(s);
        assertEquals("Please give us permissions otherwise app not work", ShadowToast.getTextOfLatestToast());
        // The request is kept so that the next checks can compare objects by identity and see
        // whether Splash asked again.
        ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        // A denial asks again only while the system still shows its dialog.
        answer(s, PackageManager.PERMISSION_DENIED);
        // shouldShowRequestPermissionRationale starts out false in Robolectric, so this denial
        // brings no new request and the same object stays the latest.
        assertSame(asked, shadowOf(s).getLastRequestedPermission());
        shadowOf(s.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        answer(s, PackageManager.PERMISSION_DENIED);
        // Once the rationale flag is true, the denial makes Splash request the permission again,
        // which records a new request object.
        assertNotSame(asked, shadowOf(s).getLastRequestedPermission());
    }
}
