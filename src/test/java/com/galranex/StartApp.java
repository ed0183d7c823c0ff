/*
 * Drives the app from its launcher intent and reports the screen it ends on. follow builds each
 * activity with setup(), then polls the main looper for the next activity that one starts, and
 * repeats until none starts; the last activity built is the screen. print then walks that screen's
 * view tree depth first, printing visible texts and hints, the ids of images and every bound row
 * of each list. The latest toast is printed last, if there was one.
 */
package com.galranex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: runs the app in Robolectric as a device launches it,
 * with storage granted, follows the activities it starts and prints what the screen it reaches
 * shows. -Dlink=URL then hands a post link to MainActivity as its "url" extra, as the floating
 * icon does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The grant comes before the launch so that Splash goes straight on to MainActivity
        // instead of showing its permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String link = System.getProperty("link");
        if (link != null) {
            // This second chain replaces screen, so what is printed is what the link opens, not
            // the end of the launch chain.
            screen = follow(new Intent(app, MainActivity.class).putExtra("url", link).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(screen.getWindow().getDecorView(), "  ");
        // Robolectric gives null here while no toast has been shown.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Starts the activity of intent, and the ones it starts in turn, for 3 seconds each. */
    private static Activity follow(Intent intent) throws Exception {
        Activity screen = null;
        // An intent without an explicit component names no class to build, so it ends the chain,
        // as does an activity that starts nothing within the wait.
        while (intent != null && intent.getComponent() != null) {
            // asSubclass throws if the named class is not an Activity; setup() takes the new
            // activity through create, start and resume.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Clearing intent means the loop below stops only when the new screen itself starts an
            // activity.
            intent = null;
            // Sixty rounds of 50 ms make the 3 seconds, and the loop stops early as soon as an
            // intent appears.
            for (int i = 0; i < 60 && intent == null; i++) {
                Thread.sleep(50);
                // The sleep gives background threads time to work, and idle() then runs what they
                // have posted to the main looper, so their callbacks reach the activity.
                shadowOf(Looper.getMainLooper()).idle();
                // This takes the earliest recorded start, so if an activity starts several, only
                // the first is followed.
                intent = shadowOf(screen).getNextStartedActivity();
            }
        }
        return screen;
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text is printed as it is, and a hint only when the text is empty, shown in
            // parentheses, for example "(Search)". Buttons and edit fields are TextViews, so they
            // take this branch too.
            if (text.getText().length() > 0 || text.getHint() != null) {
                System.out.println(indent + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
            }
        } else if (view instanceof ImageView) {
            // Images without an id are skipped; one with id R.id.photo prints as "[photo]".
            if (view.getId() != View.NO_ID) {
                System.out.println(indent + "[" + view.getResources().getResourceEntryName(view.getId()) + "]");
            }
        } else if (view instanceof RecyclerView) {
            // Rather than the laid-out children, every adapter position gets a freshly created and
            // bound holder, so rows that are off screen are printed too, numbered from 1.
            RecyclerView list = (RecyclerView) view;
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                System.out.println(indent + "row " + (i + 1) + ":");
                print(row.itemView, indent + "  ");
            }
        } else if (view instanceof DrawerLayout) {
            // Only the first child, the content, is printed; later children, the drawers, are left
            // out.
            print(((DrawerLayout) view).getChildAt(0), indent);
        } else if (view instanceof ViewGroup) {
            // Plain groups recurse at the same indent, so nested layouts add no indentation; only
            // list rows are indented.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
