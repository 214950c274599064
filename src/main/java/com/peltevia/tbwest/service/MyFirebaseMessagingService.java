/*
 * Receives Firebase Cloud Messaging data messages and acts on two keys in the data map, in order.
 * First, a positive "badge" count is stored in shared preferences and announced on the EventBus.
 * Then a non-empty "message" value is shown as a system notification. onMessageReceived reads both
 * keys from the same map and hands the text to sendNotification, which builds a notification that
 * opens the app's launch activity. The remaining overrides only forward to the superclass.
 */
package com.peltevia.tbwest.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.peltevia.tbwest.R;
import com.peltevia.tbwest.event.BadgeEvent;
import com.peltevia.tbwest.sharepre.SharePreHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Keys looked up in the message's data payload; one message may carry both, and each is
     * handled on its own.
     */
    private static final String BADGE_KEY = "badge";
    private static final String MESSAGE_KEY = "message";

    @Override
    public void onCreate() {
        super.onCreate();


    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String,String> data = remoteMessage.getData();
        // Stays false unless a badge key is present and its value parses: {"badge":"3"} leaves it
        // true, {"badge":"x"} makes parseInt throw and leaves it false.
        boolean needSendMessage = false;
        if(data.containsKey(BADGE_KEY)){
            boolean saved = true;
            //{"badge":"1"}
            try{

                int badgeCount = Integer.parseInt(data.get(BADGE_KEY));
                // A parsed count of zero or less is neither stored nor announced, and the flag
                // still ends true.
                if(badgeCount > 0){
                    SharePreHelper.setBadgeCount(this,badgeCount);
                    BadgeEvent e = new BadgeEvent();
                    // The posted event carries 1 whatever the parsed count is; the parsed value
                    // only reaches preferences through setBadgeCount.
                    e.setCount(1);
                    EventBus.getDefault().post(e);

                    saved = true;
                }

            }catch (Exception e){
                e.printStackTrace();
                saved = false;
            }

            needSendMessage = saved;

        }

        if(data.containsKey(MESSAGE_KEY)){
            //{"message":"123456"}
            String msg = data.get(MESSAGE_KEY);
            // Null or empty text skips the notification, so a badge-only message updates the count
            // without showing anything.
            if (msg != null && !msg.equals("")){
                sendNotification(msg,needSendMessage);
            }


        }



    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    private void sendNotification(String msg,boolean needMessage) {
        // Tapping the notification starts the app's launcher activity; request code 0 with
        // FLAG_UPDATE_CURRENT reuses and refreshes the same PendingIntent on every call.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "1";
        String channelName = "Channel1";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Channels exist only from Android 8.0 on, and creating channel "1" again on each message
        // does not reset settings the user changed on it; below 8.0 the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = getSystemService(NotificationManager.class);

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The title is fixed and only the text comes from the message; auto-cancel removes the
        // notification once tapped, and because it is always posted with id 0 a new message
        // replaces the one still shown instead of adding another.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("FCM Message")
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        //返回通知栏的唯一id，可以用来后期修改通知栏，或者删除
        notificationManager.notify(0, mBuilder.build());



    }

}
