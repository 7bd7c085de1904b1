/*
 * Drives PushIntentService directly with a RemoteMessage and a new token. A message is saved to
 * pushprops.txt, posted as a notification and sent as a push-event broadcast, but only once the
 * Twingo folder exists. A new token must create one platform endpoint and subscribe it to the
 * TwingoPush topic.
 */
package com.talvovel.twingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AwsStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushIntentServiceTest {

    @Test
    public void aPushIsSavedPostedAndBroadcastOnceTheTwingoFolderExists() throws Exception {
        PushIntentService service = Robolectric.buildService(PushIntentService.class).create().get();
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Collects push-event broadcasts, the same ones MainActivity listens for.
        final List<Intent> events = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter("push-event"));
        // The message's data fields; sound is later removed to check a push without one.
        Bundle data = new Bundle();
        data.putString("from", "twingo-sender");
        data.putString("title", "Tonight");
        data.putString("message", "New show at 8");
        data.putString("linkurl", "https://example.org/tonight");
        data.putString("sound", "default");

        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        // Before the Twingo folder exists, a push leaves no notification and no broadcast.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, events.size());

        // The folder MainActivity lists shows from.
        File twingo = Shows.twingoDir();
        twingo.mkdirs();
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
        // Read back in the same serialized-String form MainActivity.readLastPush uses.
        ObjectInputStream saved = new ObjectInputStream(new FileInputStream(new File(twingo, "pushprops.txt")));
        JSONObject push = new JSONObject((String) saved.readObject());
        assertEquals("Tonight", push.getString("title"));
        assertEquals("https://example.org/tonight", push.getString("linkurl"));
        // Notifications are looked up by id; the service posts under id 0.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("Tonight", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New show at 8", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, events.size());
        assertEquals("New show at 8", events.get(0).getStringExtra("message"));
        assertEquals("https://example.org/tonight", events.get(0).getStringExtra("linkurl"));

        // A push without a sound is posted too.
        data.remove("sound");
        data.putString("message", "Now at 9");
        service.onMessageReceived(new RemoteMessage(data));
        // The later push replaces the notification under the same id.
        assertEquals("Now at 9", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aNewTokenIsRegisteredAndSubscribedToTwingoPush() throws Exception {
        // The returned object records the endpoints created, mapped to their tokens, and each
        // topic's subscriptions.
        AwsStandIn aws = AwsStandIn.install(null);
        Robolectric.buildService(PushIntentService.class).create().get().onNewToken("token-1");

        // One token gives exactly one endpoint.
        assertEquals(1, aws.endpoints.size());
        Map.Entry<String, String> endpoint = aws.endpoints.entrySet().iterator().next();
        assertEquals("token-1", endpoint.getValue());
        // The endpoint is created under the GCM platform application for Twingo.
        assertTrue(endpoint.getKey().startsWith("arn:aws:sns:us-west-2:000000000000:endpoint/GCM/Twingo/"));
        // The first subscription of the TwingoPush topic is that endpoint.
        assertEquals(endpoint.getKey(), aws.subscriptions.get("arn:aws:sns:us-west-2:000000000000:TwingoPush").get(0));
    }
}
