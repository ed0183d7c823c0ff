/*
 * Shows Instagram's login page in a WebView with JavaScript and cookies enabled, and closes itself
 * once the navigation reaches Instagram's home page. doUpdateVisitedHistory saves each visited
 * address in page_url. processVideo can be called by page scripts, and it acts only while page_url
 * is an https address on an Instagram host. It then hands an http(s) media address to download,
 * which queues it with DownloadManager into the galranex folder.
 */
package com.galranex;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;

public class InstagWebView extends AppCompatActivity {

    WebView webView;
    /**
     * This is the first page loaded. Reaching the home page from here, by logging in or by already
     * being logged in, closes the activity.
     */
    String target_url = "https://www.instagram.com/accounts/login/";
    // The address of the page shown now, read on the thread that runs IgDownloader's calls.
    volatile String page_url;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled","AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instag);

         webView = findViewById(R.id.webf);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Page scripts can call the @JavascriptInterface methods of this activity under the name
        // IgDownloader; only the calls of Instagram's own https pages are carried out.
        webView.addJavascriptInterface(this, "IgDownloader");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {


            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // This is saved before the home-page check, so processVideo always checks against
                // the latest navigation.
                page_url = url;
                // Only these two exact addresses count as the home page; the same page with a path
                // or query string does not.
                if(url.equals("https://instagram.com/")||url.equals("https://www.instagram.com/"))
                {
                    view.stopLoading();
                    Toast.makeText(InstagWebView.this,"Already Login!",Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
        // Accepting and syncing cookies keeps the login session that this WebView creates.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieSyncManager.getInstance().startSync();
        webView.loadUrl(target_url);
    }
    @JavascriptInterface
    public void processVideo(String javascript, String image_url,String post_link) {
        // String.valueOf turns a null page_url into "null", which parses to a Uri with no scheme.
        // A call made before any navigation is therefore rejected by the check below.
        Uri page = Uri.parse(String.valueOf(page_url));
        String host = String.valueOf(page.getHost());
        if (!"https".equals(page.getScheme()) || !(host.equals("instagram.com") || host.endsWith(".instagram.com"))) {
            return;
        }
        // The "http" prefix covers both http and https; any other value is only shown in a toast.
        if (image_url.startsWith("http")) {
            download(Uri.parse(image_url));
        }
        else {
            Toast.makeText(this, image_url, Toast.LENGTH_SHORT).show();
        }



    }

    void download(Uri uri) {
        Log.e("downloaduri", uri.toString());
        // File names are cut to 19 characters plus the extension; a 25-character title keeps its
        // first 19 characters, and a title of 19 characters or fewer is kept whole.
        String title = "Ig_" + DateFormat.getDateTimeInstance().format(new Date());
        Toast.makeText(this,uri.toString(), Toast.LENGTH_LONG).show();
        try {
            String filename;
            // Only an "mp4" extension gives a .mp4 name; any other extension, or none, gives .jpg.
            String f = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (f.equals("mp4")) {
                filename = title.length() >= 20 ? (title.substring(0, 19) + ".mp4") : title + ".mp4";
            } else {
                filename = title.length() >= 20 ? (title.substring(0, 19) + ".jpg") : title + ".jpg";

            }

            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The file goes into the public galranex folder on external storage, the same folder
            // HistoryActivity lists.
            request.setDestinationInExternalPublicDir("/galranex/", filename);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The later call replaces the visibility set just above, so the notification is shown
            // while the download runs.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            if (manager != null) {
                manager.enqueue(request);
            }
            Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Failures in building or queueing the request, such as a destination folder that
            // cannot be created, end up here and are shown in a toast.
            Toast.makeText(this, "Download Failed: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
