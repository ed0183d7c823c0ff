/*
 * Checks HistoryActivity against real files in the galranex folder on external storage. Rows must
 * be sorted newest first by modification time, with a play mark only on videos, and the
 * empty-state view must show when the folder is missing or empty. The tests also cover reload on a
 * pull, delete only after confirmation, open and share choosers picked by file type, and a preview
 * dialog shown while a row is long-pressed.
 */
package com.galranex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    final File folder = new File(Environment.getExternalStorageDirectory(), "galranex");

    /**
     * Writes a one-byte file and sets its modification time, which is what orders the rows; the
     * folder is created first when needed.
     */
    private File saved(String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[]{1});
        file.setLastModified(modified);
        return file;
    }

    private static View row(HistoryActivity history, int position, int id) {
        return Host.row(history.findViewById(R.id.historyR), position, id);
    }

    private static String name(HistoryActivity history, int position) {
        return ((TextView) row(history, position, R.id.file_name)).getText().toString();
    }

    @Test
    public void listsSavedFilesNewestFirstAndReloadsOnPull() throws Exception {
        // new.mp4 gets the later time, 2,000,000 against 1,000,000 ms, so it must be row 0 and
        // old.jpg row 1.
        saved("old.jpg", 1_000_000);
        saved("new.mp4", 2_000_000);
        ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity history = controller.get();
        // hislay is the empty-state view, hidden while files exist.
        assertEquals(View.GONE, history.findViewById(R.id.hislay).getVisibility());
        assertEquals("new.mp4", name(history, 0));
        assertEquals(View.VISIBLE, row(history, 0, R.id.play).getVisibility());
        assertEquals("old.jpg", name(history, 1));
        assertEquals(View.GONE, row(history, 1, R.id.play).getVisibility());

        saved("newest.jpg", 3_000_000);
        SwipeRefreshLayout pull = history.findViewById(R.id.swipeContainerh);
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling it
        // directly runs the same refresh a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        // The file added after the first load, at 3,000,000, must now head the list.
        assertEquals("newest.jpg", name(controller.get(), 0));
    }

    @Test
    public void showsTheEmptyStateWithNoFolderOrNoFiles() {
        // First with no galranex folder at all, then with the folder created but empty; both cases
        // must show the empty-state view.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(HistoryActivity.class).setup().get().findViewById(R.id.hislay).getVisibility());
        folder.mkdirs();
        assertEquals(View.VISIBLE, Robolectric.buildActivity(HistoryActivity.class).setup().get().findViewById(R.id.hislay).getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsRow() throws Exception {
        File file = saved("a.jpg", 2_000_000);
        saved("b.jpg", 1_000_000);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        row(history, 0, R.id.delete_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The click only opens the confirmation dialog; the file stays until the dialog's positive
        // button is pressed.
        assertTrue(file.exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.historyR)).getAdapter().getItemCount());
        assertEquals("b.jpg", name(history, 0));
    }

    @Test
    public void openAndShareStartChoosersByKind() throws Exception {
        saved("clip.mp4", 2_000_000);
        File photo = saved("pic.jpg", 1_000_000);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        row(history, 0, R.id.open_button).performClick();
        Intent play = shadowOf(history).getNextStartedActivity();
        assertEquals("Play via", play.getCharSequenceExtra(Intent.EXTRA_TITLE));
        assertEquals("video/*", ((Intent) play.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        row(history, 1, R.id.share_button).performClick();
        Intent share = shadowOf(history).getNextStartedActivity();
        assertEquals("Share via", share.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // Sharing pic.jpg must attach a file: Uri of its absolute path, typed image/jpeg.
        assertEquals(Uri.parse("file:" + photo.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void longPressPreviewsUntilRelease() throws Exception {
        saved("clip.mp4", 1_000_000);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        View preview = row(history, 0, R.id.play);
        // performLongClick must return true, meaning the long press was handled, and a dialog must
        // be showing.
        assertTrue(preview.performLongClick());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Lifting the finger must dismiss the preview.
        Host.touch(preview, MotionEvent.ACTION_UP, 0, 0);
        assertFalse(shown.isShowing());
    }
}
