/*
 * super.onCreate runs MainActivity's setup first, and this activity then sets its own theme,
 * layout and toolbar. The extras supply the URL list and the profile, name, title and tags passed
 * to Myadapter. download names each file from the title, queues it with DownloadManager and
 * registers a receiver that shows a toast when that download completes. onDestroy calls the
 * adapter's adapterOndestroy and unregisters the receiver.
 */
package com.galranex;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the media URLs passed in the "list" extra and downloads one or all of them into galranex.
 * It inherits from MainActivity.
 */
public class ListLayout extends MainActivity   implements NavigationView.OnNavigationItemSelectedListener {
    RecyclerView recyclerView;
    Button downloadAll;
    RecyclerView.Adapter adapter;
    ArrayList<String> list=null;
    String profile_pic,tags,name,title;
    Bundle bundle;
    /**
     * Holds the id returned by the latest enqueue, and is compared in the completion receiver.
     */
    long downloadId;
    BroadcastReceiver onCompleteAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.winter);
        setContentView(R.layout.activity_list_layout);
        Toolbar t=findViewById(R.id.toolbar);
        setSupportActionBar(t);
        downloadAll=findViewById(R.id.downloadall);


        recyclerView=findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.GRAY);
            getWindow().setStatusBarColor(Color.GRAY);
            t.setTitleTextColor(Color.BLACK);
        }
        bundle=getIntent().getExtras();
        // Without extras, list stays null, so no adapter is set and download all does nothing.
        if(bundle!=null){
            list=bundle.getStringArrayList("list");
            profile_pic=bundle.getString("profile");
            name=bundle.getString("name");
            title=bundle.getString("title");
            tags=bundle.getString("tags");
        }
        if(list!=null){
            adapter=new Myadapter(list,tags,this,ListLayout.this,profile_pic,name,title);
            recyclerView.setAdapter(adapter);
        }
        // Download all queues each URL as its own request, in list order; with no list, none.
        downloadAll.setOnClickListener((c)->{
            for(int i=0;list!=null&&i<list.size();i++){
                download(Uri.parse(list.get(i)));
            }
        });
       DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, t, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        drawer.setBackgroundColor(Color.BLACK);
        toggle.syncState();



        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

    }
    void download(Uri uri) {
        Log.e("downloaduri", uri.toString());

        // The fallback is stored in the title field, so later downloads reuse the same base name
        // instead of a new timestamp.
        if(title==null||title.isEmpty()) {
            title = "Ig_" + DateFormat.getDateTimeInstance().format(new Date());

        }
        try {
            String filename;
            String f = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (f.equals("mp4")) {
                // For example, "My trip to the mountains" has 24 characters and becomes "My trip
                // to the moun.mp4"; a title of exactly 20 characters is also cut to 19.
                filename = title.length() >= 20 ? (title.substring(0, 19) + ".mp4") : title + ".mp4";
            } else {
                filename = title.length() >= 20 ? (title.substring(0, 19) + ".jpg") : title + ".jpg";

            }
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setDestinationInExternalPublicDir("/galranex/", filename);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager != null) {
               // The id returned by enqueue replaces any earlier one before the receiver for it is
               // registered.
               downloadId= manager.enqueue(request);
                Toast.makeText(this, "Download Started", Toast.LENGTH_LONG).show();
               // downloadId holds only the id of the most recent enqueue, so the completion toast
               // matches that download alone, and one receiver, the newest, is enough.
               if (onCompleteAll != null) {
                   unregisterReceiver(onCompleteAll);
               }
               onCompleteAll = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        // DOWNLOAD_COMPLETE broadcasts for other downloads carry other ids and are
                        // ignored.
                        if (downloadId == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
                            Toast.makeText(c, "Download complete!", Toast.LENGTH_LONG).show();
                        }
                    }
                };
                IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

               registerReceiver(onCompleteAll, intentFilter);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Download Failed: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is set only when a list arrived, and when it is set it is always a
        // Myadapter, so the cast holds.
        if(recyclerView.getAdapter()!=null) {
            ((Myadapter) recyclerView.getAdapter()).adapterOndestroy();
        }
            // A receiver exists only after at least one download has been queued.
            if(onCompleteAll!=null){
                unregisterReceiver(onCompleteAll);
            }

    }
}
