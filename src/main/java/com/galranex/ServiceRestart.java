package com.galranex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceRestart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {


        Log.e("servicess","restarted");
        // Starts ClipBoard for any broadcast received, whatever its action.
        context.startService(new Intent(context, ClipBoard.class));
    }
}
