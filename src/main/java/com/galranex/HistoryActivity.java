/*
 * Builds the saved-files history screen. onCreate lists only the regular files in the galranex
 * folder, since FileFileFilter.FILE leaves out directories, and sorts them by modification time.
 * It wraps each file in a Listitem holding a file: Uri and passes the list to Myadapter2, with
 * this activity as its Myinterface callback. Swipe-to-refresh recreates the activity, which scans
 * the folder again. onBundle lets the adapter report a removed row.
 */
package com.galranex;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.FileFileFilter;

/**
 * Lists the files saved under galranex on external storage, newest first. The empty-state layout
 * is shown when there are none.
 */
public class HistoryActivity extends AppCompatActivity implements Myinterface{
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    SwipeRefreshLayout mySwipeRefreshLayout;
    LinearLayout layout;
    File  folder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_history);
        Toolbar t=findViewById(R.id.toolbar);
        setSupportActionBar(t);

        layout=findViewById(R.id.hislay);
       folder = new File(Environment.getExternalStorageDirectory().toString() + "/galranex/");
        // listFiles returns null when the folder is missing or unreadable, which is why files is
        // null-checked before sorting and before building the list.
        File[] files = folder.listFiles((FileFilter) FileFileFilter.FILE);
        if (files != null) {
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        }
      recyclerView=findViewById(R.id.historyR);
      recyclerView.setHasFixedSize(true);
       recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mySwipeRefreshLayout =findViewById(R.id.swipeContainerh);

        mySwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // recreate runs onCreate again, so the refresh picks up files added or deleted
                    // since the last scan.
                    recreate();
                    mySwipeRefreshLayout.setRefreshing(false);
                }
        );
        // The empty-state layout appears in three cases: no folder, a path that is not a
        // directory, or a folder with no regular files.
        if(folder.exists() && folder.isDirectory()){
            if (files != null && files.length!=0) {
                List<Listitem> myDataset=new ArrayList<>();
                for (File file : files) {
                    // For example, the path /storage/emulated/0/galranex/a.jpg becomes the Uri
                    // file:/storage/emulated/0/galranex/a.jpg.
                    myDataset.add(new Listitem(Uri.parse("file:" + file.getAbsoluteFile().toString())));

                }
                adapter=new Myadapter2(myDataset,this,this);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
            }
            else {
                layout.setVisibility(View.VISIBLE);
            }
        }
        else {
            layout.setVisibility(View.VISIBLE);
        }

    }




    /**
     * Acts only when the bundle's "image" string contains the marker text; the row at "position"
     * is then reported as removed to the adapter.
     */
    @Override
    public void onBundle(Bundle bundle) {
       if(bundle!=null)
       {
           String o=bundle.getString("image");
           if(o!=null) {
               if(o.contains("reloadAct1v1ty")){
                   adapter.notifyItemRemoved(bundle.getInt("position"));
               }
           }
       }
    }
}
