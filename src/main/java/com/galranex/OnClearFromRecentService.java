package com.galranex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

 public class OnClearFromRecentService extends Service {
     @Override
     public int onStartCommand(Intent intent, int flags, int startId) {
         Log.d("ClearFromRecentService", "Service Started");
         // The system does not recreate it if it is killed.
         return START_NOT_STICKY;
     }

     @Override
     public void onDestroy() {
         super.onDestroy();
         Log.d("ClearFromRecentService", "Service Destroyed");
     }

     @Override
     public void onTaskRemoved(Intent rootIntent) {
         Log.e("ClearFromRecentService", "END");
         Intent broadcastIntent=new Intent(OnClearFromRecentService.this,ClipBoard.class);
         startService(broadcastIntent);
         stopSelf();
     }

     @Override
     public IBinder onBind(Intent intent) {
         return null;
     }
 }
