/*
 * Runs MainActivity's fetch against a local HTTP server from PostServer, fed a temporary folder
 * laid out as post ABC with two media files, a caption and an owner. Typed links and the "url"
 * extra must both lead to a ListLayout intent with the expected extras. A missing post and a blank
 * field must lead to toasts and no activity, and the drawer must open History and Login, also from
 * ListLayout.
 */
package com.galranex;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import instagram.PostServer;

import static com.galranex.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public TemporaryFolder posts = new TemporaryFolder();
    HttpServer server;
    String base;

    @Before
    public void servePost() throws Exception {
        File post = posts.newFolder("ABC");
        Files.write(new File(post, "1.jpg").toPath(), new byte[]{1});
        Files.write(new File(post, "2.mp4").toPath(), new byte[]{2});
        Files.write(new File(post, "caption.txt").toPath(), "Sea day #sun #sea".getBytes());
        Files.write(new File(post, "owner.txt").toPath(), "alice".getBytes());
        // base is built from the port the running server reports, not from the 0 passed in.
        server = PostServer.start(posts.getRoot(), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/p/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private MainActivity typeAndFetch(String link) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.link)).setText(link);
        a.findViewById(R.id.fetch).performClick();
        return a;
    }

    private void assertOpensPost(MainActivity a) {
        // fetch answers from its own thread, so the test polls for the next started activity until
        // it appears.
        Intent i = await(() -> shadowOf(a).getNextStartedActivity());
        assertEquals(ListLayout.class.getName(), i.getComponent().getClassName());
        // Media URLs come back in the order 1.jpg then 2.mp4, each under base plus the post's
        // folder name.
        assertEquals(Arrays.asList(base + "ABC/1.jpg", base + "ABC/2.mp4"), i.getStringArrayListExtra("list"));
        assertEquals(base + "ABC/profile.jpg", i.getStringExtra("profile"));
        assertEquals("alice", i.getStringExtra("name"));
        assertEquals("Sea day #sun #sea", i.getStringExtra("title"));
        assertEquals("#sun #sea", i.getStringExtra("tags"));
    }

    @Test
    public void typedLinkOpensThePostsMedia() {
        // The ?igsh=share query must not matter, since fetch clears the query before asking for
        // JSON.
        assertOpensPost(typeAndFetch(base + "ABC/?igsh=share"));
    }

    @Test
    public void urlExtraIsFetchedAtOnce() {
        Intent link = new Intent().putExtra("url", base + "ABC/");
        assertOpensPost(Robolectric.buildActivity(MainActivity.class, link).setup().get());
    }

    @Test
    public void emptyFieldOrMissingPostOpensNothing() {
        MainActivity a = typeAndFetch(base + "NOPE/");
        // NOPE has no folder in the temporary root; the toast must carry "HTTP 404" from fetch's
        // status check.
        assertEquals("Could not fetch the post: HTTP 404", await(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(a).getNextStartedActivity());

        // A lone space is trimmed to nothing, so fetch refuses it before any thread starts.
        MainActivity b = typeAndFetch(" ");
        assertEquals("Paste a post link first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void drawerOpensHistoryAndLogin() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_history, 0);
        assertEquals(HistoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // ListLayout gets an empty list only so it can be built; its drawer must route Login just
        // as MainActivity's does.
        Intent post = new Intent().putStringArrayListExtra("list", new ArrayList<>());
        ListLayout l = Robolectric.buildActivity(ListLayout.class, post).setup().get();
        ((NavigationView) l.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_login, 0);
        assertEquals(InstagWebView.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
    }
}
