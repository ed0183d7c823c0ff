/*
 * Checks InstagWebView's login screen. It must open the Instagram login address, then toast and
 * finish once the WebView reaches the home address. Through its "IgDownloader" JavaScript
 * interface, an http URL must become a DownloadManager request into the galranex folder, while any
 * other text is toasted.
 */
package com.galranex;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstagWebViewTest {
    @Test
    public void loadsTheLoginPageAndClosesAtHome() {
        InstagWebView login = Robolectric.buildActivity(InstagWebView.class).setup().get();
        WebView web = login.findViewById(R.id.webf);
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(web).getLastLoadedUrl());
        // Calling the client's doUpdateVisitedHistory by hand plays the WebView's navigation to
        // the home address.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://www.instagram.com/", false);
        assertEquals("Already Login!", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
    }

    @Test
    public void instagramPageScriptDownloadsHttpUrlsAndToastsOtherText() {
        InstagWebView login = Robolectric.buildActivity(InstagWebView.class).setup().get();
        WebView web = login.findViewById(R.id.webf);
        // The object registered as IgDownloader is the activity itself, so its processVideo can be
        // called directly.
        InstagWebView script = (InstagWebView) shadowOf(web).getJavascriptInterface("IgDownloader");
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://www.instagram.com/p/ABC/", false);
        // The URL goes in the second argument, with the other two empty.
        script.processVideo("", "http://127.0.0.1:9/v/clip.mp4", "");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) login.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(0));
        assertEquals(Uri.parse("http://127.0.0.1:9/v/clip.mp4"), request.getUri());
        File saved = new File(request.getDestination().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "galranex"), saved.getParentFile());
        // The file is saved as Ig_ plus 16 characters plus .mp4; the test checks only that shape,
        // not the characters.
        assertTrue(saved.getName().matches("Ig_.{16}\\.mp4"));
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());

        script.processVideo("", "No video on this page", "");
        assertEquals("No video on this page", ShadowToast.getTextOfLatestToast());
        // A page the user navigated on to elsewhere gets nothing done.
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, "https://example.com/", false);
        script.processVideo("", "http://127.0.0.1:9/v/other.mp4", "");
        // The count stays at the single request made from the post page.
        assertEquals(1, downloads.getRequestCount());
    }
}
