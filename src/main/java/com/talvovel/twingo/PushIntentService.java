/*
 * Handles Firebase messages and token refreshes. A message with a data payload has its title,
 * linktext, linkurl, message and enhmessage copied into a "push-event" local broadcast. The same
 * fields are saved as a JSON string, serialized as a Java object, to Twingo/pushprops.txt in the
 * private appdata directory. The service posts its own notification only when the message carried
 * no notification payload. A refreshed token is passed to Util for SNS endpoint registration. Any
 * failure while writing the file returns early, so that message then produces neither a
 * notification nor a broadcast.
 */
package com.talvovel.twingo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PushIntentService extends FirebaseMessagingService {

    private static final String TAG = "TwingoPushService";
    private Util util;
    private AmazonSNSClient snsClient;


    public PushIntentService() {
        super();
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());
        // Set to 1 when the message carries a notification payload; the service then skips posting
        // its own notification.
        int needNotification = 0;
        // Check if message contains a data payload.
        String message_notification;
        // Messages without data fields are only logged: nothing is saved, broadcast or notified.
        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());
            String title = message.getData().get("title");
            String linkText = message.getData().get("linktext");
            String linkURL = message.getData().get("linkurl");
            String data_notification = message.getData().get("message");
            String enhmessage = message.getData().get("enhmessage");
            // The sound field only chooses the notification sound; it is neither broadcast nor
            // saved.
            String soundOn=message.getData().get("sound");
            Intent intent = new Intent("push-event");

            Log.d(TAG, "Data : " +data_notification + title + linkText + linkURL);
            if(data_notification != null)
                intent.putExtra("message", data_notification);
            if(title != null) intent.putExtra("title",title);
            if(linkText != null) intent.putExtra("linktext",linkText);
             if(linkURL != null) intent.putExtra("linkurl",linkURL);
            if(enhmessage != null) intent.putExtra("enhmessage",enhmessage);

            if (message.getNotification() != null) {
                needNotification = 1;
                message_notification = message.getNotification().getBody();
                if(message_notification != null) intent.putExtra("notification",message_notification);
                Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
            }
            JSONObject dataObject = new JSONObject();
            try {
                if(data_notification != null) {
                    dataObject.put("message", data_notification);
                    // When both payloads are present, this overwrites the notification body stored
                    // under "notification" a few lines above, so the data message wins.
                    intent.putExtra("notification",data_notification);
                }
                if(title != null)  dataObject.put("title",title);
                if(linkText != null)  dataObject.put("linktext",linkText);
                if(linkURL != null) dataObject.put("linkurl",linkURL);
                if(enhmessage != null) dataObject.put("enhmessage",enhmessage);

                String inString = dataObject.toString();
                // FileOutputStream does not create missing directories, so the Twingo folder must
                // already exist, or the early return below drops the broadcast.
                String filePath = getStorageDirectory() + "/Twingo/pushprops.txt";

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(new File(filePath));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                ObjectOutputStream oos = null;
                try {
                    oos = new ObjectOutputStream(fos);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    oos.writeObject(inString);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                //nothing happens on purpose
            }

            if (needNotification == 0)
                sendNotification(title,data_notification, soundOn);
            // Reached only after the file was written and closed, so the saved file matches the
            // broadcast.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
    private String getStorageDirectory(){
        return getDir("appdata", MODE_PRIVATE).toString();
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG,"Refreshed token: "+ s);
        sendRegistrationToServer(s);

    }
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private  void sendRegistrationToServer(String token) {
        String channelId = "10";
        util = new Util();
        snsClient = util.getSNSClient(getBaseContext().getApplicationContext());
        // Registers the token under the fixed channel id "10"; a new Util is built for each token
        // refresh.
        util.createPlatformEndpoint(channelId, token);
    }

    private void sendNotification(String title, String  message, String sound) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens MainActivity and clears any activities above it.
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Points to the bundled applause sound in the raw resources.
        Uri defSoundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.applause4);
        String channelId = "10";
        Log.d(TAG,"Notification: "+message);
        // Any sound value not containing "default", or none, selects the bundled applause sound.
        if(sound == null || !sound.contains("default"))
            defaultSoundUri = defSoundUri;
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.twingopush)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel is created with low importance and no sound, so on these versions the
            // sound comes from the Ringtone played below. Creating an existing channel again
            // leaves its user-chosen importance unchanged.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "TwingoPush",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null,null);
            notificationManager.createNotificationChannel(channel);
            // Read back so the check below sees the importance the user set, not the value passed
            // above.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            boolean notificationEnabled = notificationManager.areNotificationsEnabled();
            // The sound plays only when the app's notifications are enabled and the user has not
            // blocked this channel.
            if(notificationEnabled && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                try {
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), defaultSoundUri);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        Notification notification = notificationBuilder.build();
        // Replaces the defaults with vibration and lights only; the sound set on the builder is
        // kept separately, in notification.sound.
        notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        // Every notification uses ID 0, so each new one replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notification);
    }


}
