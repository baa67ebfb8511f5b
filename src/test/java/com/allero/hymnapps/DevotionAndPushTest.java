/*
 * Exercises the daily devotion reminder and the push-message handler under Robolectric. A boot
 * broadcast reaches a receiver that starts WorshipandPraiseService, and the helper polls until
 * that service stops itself. Only then do the tests look at the notification manager's shadow,
 * which holds either the posted reminder or nothing if the Settings checkbox turned it off. The
 * push test calls MyFirebaseMessagingService.onMessageReceived directly and reads back what it
 * saved in the default shared preferences.
 */
package com.allero.hymnapps;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.allero.hymnapps.service.MyFirebaseMessagingService;
import com.allero.hymnapps.service.WorshipandPraiseService;
import com.allero.sladlfoi.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevotionAndPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records every posted notification, so the tests can fetch one by
     * its id after the service has run.
     */
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /** Boot broadcast -> receiver -> started service, run until the service stops itself. */
    private void bootAndRunService() throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is only queued; idling the main looper delivers it, so the receiver has
        // run before the started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the boot receiver starts the service", started);
        assertEquals(WorshipandPraiseService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1.
        ServiceController<WorshipandPraiseService> service =
                Robolectric.buildService(WorshipandPraiseService.class, started).create().startCommand(0, 1);
        // The service finishes on its own time, so this polls up to 100 times 30 ms, about 3
        // seconds, before the assert below decides.
        for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(30);
        }
        assertTrue("the service stops itself", shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void bootPostsOneDevotionNotificationOpeningTheLauncher() throws Exception {
        bootAndRunService();

        Notification note = notifications.getNotification(1234359);
        assertNotNull(note);
        assertEquals("Time to worship", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String text = note.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text must be one of the entries of R.string.devotionMsgs split on '~'; the text
        // itself is the failure message, so an unexpected one shows up.
        assertTrue(text, Arrays.asList(app.getString(R.string.devotionMsgs).split("~")).contains(text));
        assertEquals("Worship and Praise_Channel", note.getChannelId());
        assertNotNull(manager.getNotificationChannel("Worship and Praise_Channel"));

        // Android 12+ refuses, for apps targeting it, a PendingIntent naming neither mutability flag
        int flags = shadowOf(note.contentIntent).getFlags();
        // Either flag passes the check.
        assertTrue("mutability flag", (flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(WorshipandPraisesActivity.class.getName(), open.getComponent().getClassName());
        // The tap opens the launcher activity with this action, which sets it apart from a normal
        // launch.
        assertEquals("timeToWorship", open.getAction());
    }

    @Test
    public void reminderDisabledInSettingsPostsNothingAndStillStops() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CheckBox disable = settings.findViewById(R.id.chkDisableReminder);
        assertFalse(disable.isChecked());
        // The box starts unchecked, so one click checks it; nothing else here writes a preference,
        // so the service has only this click to go by.
        disable.performClick();

        // The helper still asserts that the service stops itself, even though it posts nothing.
        bootAndRunService();

        assertNull(notifications.getNotification(1234359));
    }

    @Test
    public void pushMessageSavesItsTextsAndTheAdFlag() {
        // Only create() runs, so no Firebase connection is involved; messages are fed to
        // onMessageReceived directly.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        Bundle message = new Bundle();
        // RemoteMessage builds its notification part from the gcm.notification.* keys, and other
        // keys become data entries such as showIntertitialAd.
        message.putString("gcm.notification.title", "New hymns");
        message.putString("gcm.notification.body", "Ten hymns were added.");
        message.putString("showIntertitialAd", "FALSE");
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals("New hymns", prefs.getString("FirebaseMsgTitle", null));
        assertEquals("Ten hymns were added.", prefs.getString("FirebaseMessage", null));
        // The default is true, so false proves that "FALSE" was read and saved as false.
        assertFalse(prefs.getBoolean("showIntertitialAd", true));

        Bundle dataOnly = new Bundle();
        dataOnly.putString("showIntertitialAd", "yes");
        // This message has data only, with no title or body.
        service.onMessageReceived(new RemoteMessage(dataOnly));
        // With no notification part, the title and message saved earlier are kept and not cleared.
        assertEquals("New hymns", prefs.getString("FirebaseMsgTitle", null));
        assertEquals("Ten hymns were added.", prefs.getString("FirebaseMessage", null));
        // The default is false here, so true proves that "yes" was saved as true.
        assertTrue(prefs.getBoolean("showIntertitialAd", false));
    }
}
