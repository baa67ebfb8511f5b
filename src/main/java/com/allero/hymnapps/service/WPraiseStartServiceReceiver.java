/*
 * Starts WorshipandPraiseService whenever a broadcast arrives, picking the start call by Android
 * version; start failures are only logged.
 */
package com.allero.hymnapps.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class WPraiseStartServiceReceiver extends BroadcastReceiver {
    private static String logTag="wpraiseSvcReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent devotionSvcIntent=new Intent(context,WorshipandPraiseService.class);
        try {
            Log.d(logTag, "About to start the HymnService...");
            // From Android 8 on, startForegroundService obliges the service to call
            // startForeground soon after creation, which WorshipandPraiseService does in onCreate.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Log.d(logTag, "Avoiding Android 8 to start service");
                context.startService(devotionSvcIntent);
            } else {
                Log.d(logTag, "Android O, so starting service in Forground.");
                context.startForegroundService(devotionSvcIntent);
            }
        }catch(Exception ex){
            Log.d(logTag,"onReceive ex: "+ex.toString());
        }
    }
}
