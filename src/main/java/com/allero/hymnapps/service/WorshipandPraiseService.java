/*
 * Posts a devotion reminder notification from a short-lived service. A start request makes
 * onCreate enter the foreground with a minimal channel notification, then onStartCommand runs a
 * worker thread that checks the disableDevotionReminder preference, posts a notification with a
 * random devotion message, and calls stopSelf. Request and notification ids start as fixed numbers
 * and are replaced by the UniqueRC and Notif_ID string resources when those parse as integers.
 * LocalBinder lets a bound client reach the instance directly.
 */
package com.allero.hymnapps.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.allero.hymnapps.WorshipandPraisesActivity;
import com.allero.sladlfoi.R;

import java.util.Random;

public class WorshipandPraiseService extends Service {

    private final String logTag="WPraiseService";
    Context context;

    /**
     * Returned from every onBind; getService hands the client this same instance, which works only
     * for clients in the same process.
     */
    private final LocalBinder binder = new LocalBinder();
    private Runnable worker;

    public class LocalBinder extends Binder {
        public WorshipandPraiseService getService(){
            return WorshipandPraiseService.this;
        }
    }

    /**
     * PendingIntent request code; refreshed from R.string.UniqueRC in onBind, onCreate, onStart
     * and onStartCommand, keeping its previous value when the resource does not parse.
     */
    private int uniqueRequestCode=2939;
    int notificationId=1234359;

    public WorshipandPraiseService() {
        // Runs off the main thread; whatever initializeAndRun does or throws, it ends with
        // stopSelf, so the service stops after one reminder attempt.
        worker=new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "WorshipandPraiseService-run Starting initializeAndRun()");
                try {
                    initializeAndRun();
                }catch(Exception ex){
                    Log.d(logTag, "Error calling initializeAndRun() "+ex.toString());
                }
                Log.d(logTag, "Done with initializeAndRun()");
                stopSelf();
            }
        };
    }

    /**
     * Falls back to notification_msg, replaced by the whole devotionMsgs string, which is split on
     * '~' when a tilde appears after the first character. "Pray~Sing~Give" splits into three
     * entries and nextInt(3) picks index 0, 1 or 2. If reading devotionMsgs throws, the fallback
     * is returned.
     */
    private String getDevotionMessage(){
        String notifMsg=getString(R.string.notification_msg);
        try {
            String devMsgs = getString(R.string.devotionMsgs);
            notifMsg = devMsgs;
            if (devMsgs.indexOf("~") > 0) {
                String[] msgList = devMsgs.split("~");
                Random rand = new Random();
                int selectedMsg = rand.nextInt(msgList.length); // select random number range between 0 and size of list.
                if (selectedMsg < msgList.length)
                    notifMsg = msgList[selectedMsg];
            }
        }catch(Exception ex){
            Log.d(logTag,"getDevotionMsg() error: "+ex.toString());
        }
        return notifMsg;
    }

    boolean isRunning=false;

    /**
     * Tapping the notification opens WorshipandPraisesActivity with action timeToWorship, and
     * setAutoCancel removes it after the tap.
     */
    private void showNotificationBar(){
        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(this, WorshipandPraisesActivity.class);
        resultIntent.setAction("timeToWorship");


        // FLAG_IMMUTABLE stops the holder of the PendingIntent from altering the intent, and apps
        // targeting Android 12 or later must state mutability here.
        PendingIntent pendingContentIntent=PendingIntent.getActivity(this, uniqueRequestCode, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        Log.d(logTag,"WPraiseService-notificationBar About to notify ");
        try {
            notificationId =Integer.parseInt(getString(R.string.Notif_ID).trim());
            Log.d(logTag, "NOTIF_ID = "+ notificationId);
        }catch(Exception ex){
            Log.d(logTag,"UniqueRC code must be a number");
        }

        // Derived from the app name the same way as in buildNotification, so both notifications
        // share one channel.
        String CHANNEL_ID=getString(R.string.app_name)+"_Channel";
        String textContent=getDevotionMessage();

        // This builder has no channel yet; one is set below only on Android 8 and later, where a
        // notification without a channel is not shown.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_icon)
                        .setContentTitle(getText(R.string.notification_title))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(textContent))
                        .setAutoCancel(true)
                        .setContentText(textContent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(logTag, "Android O or later found creating channel.");
            try {
                // Creating a channel with an existing id does not add a second one, so repeating
                // this on each reminder is harmless.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        getString(R.string.notificationChannelName), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
                builder.setChannelId(CHANNEL_ID);
            }catch(Exception ex){
                Log.d(logTag,"failed: "+ ex.toString());
            }
        }
        builder.setContentIntent(pendingContentIntent);
        try {
           notificationManager.notify(notificationId, builder.build());
        }catch(Exception ex){
            Log.d(logTag, ex.toString());
        }
    }



    /**
     * Builds the notification handed to startForeground: only the icon and the channel, which is
     * created first on Android 8 and later.
     */
    Notification buildNotification() {
        NotificationManager manager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID=getString(R.string.app_name)+"_Channel";

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID).
                        setSmallIcon(R.drawable.ic_icon).
                        setStyle(new NotificationCompat.BigTextStyle());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(logTag, "Android O or later found creating channel.");
            try {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        getString(R.string.notificationChannelName), NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
                builder.setChannelId(CHANNEL_ID);
            }catch(Exception ex){
                Log.d(logTag,"failed: "+ ex.toString());
            }
        }
        return builder.build();
    }

    /**
     * Runs on the worker thread; a true disableDevotionReminder preference, default false, skips
     * the notification, and errors are logged so the worker still reaches stopSelf.
     */
    public void initializeAndRun(){

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean reminderDisabled = sharedPref.getBoolean("disableDevotionReminder", false);
            Log.d(logTag,"initilizeAndRun disableReminder: "+reminderDisabled);
            if (reminderDisabled==false) {
                Log.d(logTag,"initilizeAndRun disableReminder false calling notificationBar");
                try {
                    showNotificationBar();
                }catch(Exception ex){
                    Log.d(logTag,"call to notificationBar fails. "+ex.toString());
                }
            }else{
                Log.d(logTag,"initilizeAndRun reminder is disabled....");
            }
        }catch(Exception ex){
            Log.d(logTag,"initializeAndRun failed"+ex.toString());
        }
    }



    /**
     * Override parent method.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding refreshes the request code but starts no worker; only a start request posts a
        // reminder.
        try {
            uniqueRequestCode=Integer.parseInt(getString(R.string.UniqueRC).trim());
        }catch(Exception ex){
            Log.d(logTag,"UniqueRC code must be a number");
        }
        return binder;
    }

    /**
     * Override parent method.
     */
    @Override
    public void onCreate() {
        // startForeground has to follow startForegroundService quickly, so it is done here at
        // creation, with the channel notification on Android 8 and later and an empty Notification
        // before that.
        super.onCreate();
        try {
            uniqueRequestCode=Integer.parseInt(getString(R.string.UniqueRC).trim());
            Notification notification = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = buildNotification();
            } else {
                notification = new Notification();
            }
            startForeground(1, notification);
        }catch(Exception ex){
            Log.d(logTag,"onCreate Exception "+ex.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }
    /**
     * Override parent method.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // Reached through super.onStartCommand; it only refreshes the request code and logs.
        Log.d(logTag,"onStart Service startId: "+startId);
        try {
            uniqueRequestCode=Integer.parseInt(getString(R.string.UniqueRC).trim());
        }catch(Exception ex){
            Log.d(logTag,"UniqueRC code must be a number");
        }
        Log.d(logTag, "WPraiseService-onStart About to leave.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(logTag, "OnStartCommand flags: " + flags + " startId: " + startId);
        context=this;
        try {
            uniqueRequestCode=Integer.parseInt(getString(R.string.UniqueRC).trim());
        }catch(Exception ex){
            Log.d(logTag,"UniqueRC code must be a number");
        }

        // The reminder work runs on a new thread so this callback returns at once; each start
        // request spawns its own thread.
        new Thread(worker).start();

        Log.d(logTag, "OnStartCommand flags: " + flags + " startId: " + startId + " leaving");
        // The default Service implementation calls onStart and returns its default start mode.
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Override parent method
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
