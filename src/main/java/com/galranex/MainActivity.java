/*
 * Runs the request for a post's JSON on a background thread. The link's query is replaced by
 * __a=1, and any cookies the WebView's CookieManager holds for that address are sent along. Media
 * URLs, caption, hashtags and owner taken from the reply travel as extras to ListLayout, which is
 * started back on the main thread; any failure becomes a toast instead. onCreate wires the drawer,
 * whose History and Login items open their activities, and on API 26 and later schedules the
 * FJDService job before handling a handed-over link.
 */
package com.galranex;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.Toast;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Main screen: fetches the post behind a link, typed in or handed over as the "url" extra, and
 * opens its media in ListLayout. ListLayout inherits the drawer from here.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    EditText link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar t=findViewById(R.id.toolbar);
        setSupportActionBar(t);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, t, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // From API 26 on the floating icon is FJDService's job; ClipBoard covers older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
            // mustSchedule throws instead of returning a result code when the job can't be
            // scheduled, so a scheduling failure surfaces right here in onCreate.
            dispatcher.mustSchedule(dispatcher.newJobBuilder().setService(FJDService.class).setTag("FJDService").build());
        }

        link=findViewById(R.id.link);
        // Surrounding spaces are trimmed, so a field holding only a space reaches fetch as empty
        // and gets the hint toast.
        findViewById(R.id.fetch).setOnClickListener((c)->fetch(link.getText().toString().trim()));
        // Splash hands over "start", the floating icon a copied link; ListLayout's intent has none.
        String url=getIntent().getStringExtra("url");
        if(url!=null&&!url.equals("start")){
            link.setText(url);
            fetch(url.trim());
        }
    }

    /**
     * Reads the post's JSON off the main thread, with the cookies of a login made in
     * InstagWebView, and opens ListLayout with its media, owner, caption and hashtags.
     */
    void fetch(String post) {
        if(post.isEmpty()){
            Toast.makeText(this, "Paste a post link first", Toast.LENGTH_LONG).show();
            return;
        }
        // Android throws NetworkOnMainThreadException for network calls on the main thread, so
        // each fetch gets a thread of its own.
        new Thread(() -> {
            try {
                String api = Uri.parse(post).buildUpon().clearQuery().appendQueryParameter("__a", "1").build().toString();
                HttpURLConnection connection = (HttpURLConnection) new URL(api).openConnection();
                // getCookie returns null when nothing is stored for the address, e.g. before any
                // login, and the request then goes out without a Cookie header.
                String cookies = CookieManager.getInstance().getCookie(api);
                if (cookies != null) {
                    connection.setRequestProperty("Cookie", cookies);
                }
                // Any status other than 200, say 404 for an unknown post, becomes an IOException
                // whose message "HTTP 404" ends up in the failure toast.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // The whole body is read as UTF-8; a missing graphql or shortcode_media key throws
                // JSONException, which lands in the catch below.
                JSONObject media = new JSONObject(IOUtils.toString(connection.getInputStream(), "UTF-8"))
                        .getJSONObject("graphql").getJSONObject("shortcode_media");
                ArrayList<String> list = new ArrayList<>();
                // optJSONObject gives null for a single-media post, which yields a one-item list;
                // a carousel yields one URL per child node, in the order of its edges.
                JSONObject children = media.optJSONObject("edge_sidecar_to_children");
                if (children == null) {
                    list.add(mediaUrl(media));
                } else {
                    JSONArray edges = children.getJSONArray("edges");
                    for (int i = 0; i < edges.length(); i++) {
                        list.add(mediaUrl(edges.getJSONObject(i).getJSONObject("node")));
                    }
                }
                JSONArray captions = media.getJSONObject("edge_media_to_caption").getJSONArray("edges");
                // A post without caption edges gets an empty title and so no tags; otherwise only
                // the first caption edge is used.
                String title = captions.length() == 0 ? "" : captions.getJSONObject(0).getJSONObject("node").getString("text");
                StringBuilder tags = new StringBuilder();
                // Each # followed by word characters counts as a tag, and tags are joined by
                // single spaces: "Sea day #sun #sea" gives "#sun #sea".
                Matcher tag = Pattern.compile("#\\w+").matcher(title);
                while (tag.find()) {
                    tags.append(tags.length() == 0 ? "" : " ").append(tag.group());
                }
                JSONObject owner = media.getJSONObject("owner");
                Intent i = new Intent(this, ListLayout.class);
                i.putStringArrayListExtra("list", list);
                i.putExtra("profile", owner.getString("profile_pic_url"));
                i.putExtra("name", owner.getString("username"));
                i.putExtra("title", title);
                i.putExtra("tags", tags.toString());
                runOnUiThread(() -> startActivity(i));
            } catch (Exception e) {
                // Network, status and JSON failures all end here; e.getMessage() can be null,
                // which then shows as "null" in the toast.
                runOnUiThread(() -> Toast.makeText(this, "Could not fetch the post: " + e.getMessage(), Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    private static String mediaUrl(JSONObject media) throws Exception {
        // Videos are listed by video_url and images by display_url; a node without is_video throws
        // and fails the whole fetch.
        return media.getBoolean("is_video") ? media.getString("video_url") : media.getString("display_url");
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.nav_history) {
            startActivity(new Intent(this, HistoryActivity.class));
        } else if (item.getItemId() == R.id.nav_login) {
            startActivity(new Intent(this, InstagWebView.class));
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }
}
