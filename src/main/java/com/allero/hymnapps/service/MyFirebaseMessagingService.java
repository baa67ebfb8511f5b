/*
 * Handles incoming Firebase Cloud Messaging messages: a notification part's body and title are
 * saved to the default shared preferences, and a data key sets a saved interstitial-ad flag. New
 * tokens are only logged.
 */
package com.allero.hymnapps.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.download.AppUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.d("FMService", "FCM Message Id: " + remoteMessage.getMessageId());

            Log.d("FMService", "FCM Notification Message: " + remoteMessage.getNotification());

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor_sp = sharedPref.edit();
            // data-only messages carry no notification part
            if (remoteMessage.getNotification() != null) {
                editor_sp.putString("FirebaseMessage",remoteMessage.getNotification().getBody());
                editor_sp.putString("FirebaseMsgTitle", remoteMessage.getNotification().getTitle());
            }
            // commit writes synchronously and runs even for data-only messages, which leave the
            // stored title and body as they were.
            editor_sp.commit();


            Map<String, String> remoteData = remoteMessage.getData();
            if (remoteData!=null){
                Log.d("FMService", "FCM Data Message: " + remoteData);
                // Any value other than "false", ignoring case, saves true: "FALSE" saves false,
                // "no" saves true. When the key is absent the flag is left unchanged.
                if (remoteData.containsKey("showIntertitialAd")){
                    if (remoteData.get("showIntertitialAd").equalsIgnoreCase("false")){
                        AppUtils.saveBoolean(this,"showIntertitialAd", false );
                    }else
                        AppUtils.saveBoolean(this,"showIntertitialAd", true);
                }
            }

        }catch(Exception ex){
            // Any failure is logged and swallowed, so no exception leaves the callback.
            Log.d("FMService", "onMessageReceived failed "+ex.toString());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("FMService", "Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
    }
}
