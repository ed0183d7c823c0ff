package com.galranex;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class Splash extends AppCompatActivity {
    AlertDialog.Builder alert;
    static int PERMISSIONS_WRITE_EXTERNAL_STORAGE= 123;
    int permission;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // setNavigationBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.rgb(244, 167, 63));
        }

        permission=ContextCompat.checkSelfPermission(Splash.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Started before the permission check, so it runs whether or not storage access is
        // granted.
        startService(new Intent(getBaseContext(), OnClearFromRecentService.class));

        if(permission==PackageManager.PERMISSION_GRANTED){
            // Runs off the main thread so the 300 ms pause does not block the UI. Splash finishes
            // after MainActivity starts.
            new Thread(() -> {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(Splash.this, MainActivity.class);
                // MainActivity receives "url" = "start" on this launch path.
                i.putExtra("url","start");
                startActivity(i);
                finish();
            }).start();
        }else{
            alert=new AlertDialog.Builder(this);
            alert.setMessage("galranex need storage permission to save files on memory.");
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    ActivityCompat.requestPermissions(Splash.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                }
            });
            alert.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Ends the whole process, not just this activity.
                    System.exit(0);                }
            });

            // Not cancelable, so the user must either grant or exit.
            alert.setCancelable(false);
            alert.show();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_WRITE_EXTERNAL_STORAGE) {
            // An empty result, as from an interrupted request, counts as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(Splash.this, "Restarting app....", Toast.LENGTH_LONG).show();
                // On grant, the app relaunches from its launch intent so startup runs again with
                // the permission held.
                Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                if (i != null) {
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(i);
            }else{
                Toast.makeText(Splash.this, "Please give us permissions otherwise app not work", Toast.LENGTH_LONG).show();
                // A denial asks again right away, unless the user chose not to be asked again.
                if (grantResults.length == 0 || ActivityCompat.shouldShowRequestPermissionRationale(Splash.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(Splash.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                }
            }
        }
    }
    }
