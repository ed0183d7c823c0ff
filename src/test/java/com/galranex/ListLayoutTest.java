/*
 * Opens ListLayout with the extras MainActivity sends: a photo and a video URL, owner, caption and
 * tags. The tests check the rows, the open choosers and the downloads handed to the shadow
 * DownloadManager. Completion is played by sending ACTION_DOWNLOAD_COMPLETE with a download id.
 * This lets the tests check that a share waits for its own download and which toasts Download all
 * shows as its requests finish.
 */
package com.galranex;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListLayoutTest {
    /**
     * Loopback URLs; the shadow DownloadManager only records the requests made for them.
     */
    static final String PHOTO = "http://127.0.0.1:9/p/1.jpg";
    static final String VIDEO = "http://127.0.0.1:9/p/2.mp4";
    ListLayout post;
    ShadowDownloadManager downloads;

    @Before
    public void openPost() {
        // Uses the same extra keys that MainActivity's fetch puts on its intent.
        Intent i = new Intent().putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(PHOTO, VIDEO)))
                .putExtra("profile", "http://127.0.0.1:9/p/profile.jpg").putExtra("name", "alice")
                .putExtra("title", "A long sunny day at sea #sun").putExtra("tags", "#sun");
        post = Robolectric.buildActivity(ListLayout.class, i).setup().get();
        downloads = shadowOf((DownloadManager) post.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private View row(int position, int id) {
        return Host.row(post.findViewById(R.id.recycleView), position, id);
    }

    /** Download number id of this test. */
    private ShadowDownloadManager.ShadowRequest request(long id) {
        // Request ids start at 0 within each test, in the order the requests were enqueued.
        return Shadow.extract(downloads.getRequest(id));
    }

    private static String galranex(String name) {
        return new File(Environment.getExternalStorageDirectory(), "galranex/" + name).getPath();
    }

    /**
     * Sends the completion broadcast for that id and idles the main looper so the activity's
     * receiver has run before the test checks anything.
     */
    private void complete(long id) {
        post.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowThePostWithAPlayMarkOnVideos() {
        assertEquals(2, ((RecyclerView) post.findViewById(R.id.recycleView)).getAdapter().getItemCount());
        assertEquals("alice", ((TextView) row(0, R.id.textname)).getText().toString());
        assertEquals("#sun", ((TextView) row(1, R.id.tags)).getText().toString());
        // timg is the play mark: hidden on the photo row, shown on the video row.
        assertEquals(View.GONE, row(0, R.id.timg).getVisibility());
        assertEquals(View.VISIBLE, row(1, R.id.timg).getVisibility());
    }

    @Test
    public void openStartsAChooserByKind() {
        row(1, R.id.open).performClick();
        Intent play = shadowOf(post).getNextStartedActivity();
        assertEquals("Play via", play.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent view = play.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(VIDEO), view.getData());
        assertEquals("video/*", view.getType());

        row(0, R.id.open).performClick();
        Intent open = shadowOf(post).getNextStartedActivity();
        assertEquals("Open via", open.getCharSequenceExtra(Intent.EXTRA_TITLE));
        assertEquals("image/*", ((Intent) open.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void downloadSavesIntoGalranexUnderTheCutTitle() {
        row(1, R.id.download).performClick();
        assertEquals(Uri.parse(VIDEO), request(0).getUri());
        // The name is the caption cut to "A long sunny day at", without " sea #sun", plus the
        // URL's .mp4 extension.
        assertEquals(galranex("A long sunny day at.mp4"), request(0).getDestination().getPath());
        complete(0);
        assertEquals("Download complete!", ShadowToast.getTextOfLatestToast());
        // A plain download starts no activity once it is done.
        assertNull(shadowOf(post).getNextStartedActivity());
    }

    @Test
    public void shareStartsAChooserOnlyWhenItsDownloadCompletes() {
        row(0, R.id.share).performClick();
        // Id 1 belongs to no request of this share, so its completion must start nothing; only
        // completing id 0 opens the chooser.
        complete(1);
        assertNull(shadowOf(post).getNextStartedActivity());
        complete(0);
        Intent chooser = shadowOf(post).getNextStartedActivity();
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse("file:///" + galranex("A long sunny day at.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void downloadAllWithoutAListDoesNotCrash() {
        // The intent has no extras and so no list; the Download all click must not throw.
        Robolectric.buildActivity(ListLayout.class).setup().get().findViewById(R.id.downloadall).performClick();
    }

    @Test
    public void downloadAllEnqueuesEveryUrlAndToastsForTheLast() {
        post.findViewById(R.id.downloadall).performClick();
        assertEquals(2, downloads.getRequestCount());
        assertEquals(galranex("A long sunny day at.jpg"), request(0).getDestination().getPath());
        assertEquals(galranex("A long sunny day at.mp4"), request(1).getDestination().getPath());
        // Request 0 finishing toasts "Download Started"; the last request, id 1, toasts "Download
        // complete!".
        complete(0);
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
        complete(1);
        assertEquals("Download complete!", ShadowToast.getTextOfLatestToast());
    }
}
