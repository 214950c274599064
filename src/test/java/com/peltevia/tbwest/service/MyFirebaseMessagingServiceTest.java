/*
 * Builds MyFirebaseMessagingService with Robolectric and feeds it data messages holding a badge
 * and a message text. The test checks the badge count stored through SharePreHelper and the text
 * of the notification posted to NotificationManager, for a numeric badge and for one that is not a
 * number.
 */
package com.peltevia.tbwest.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.peltevia.tbwest.JobTest;
import com.peltevia.tbwest.sharepre.SharePreHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingServiceTest extends JobTest {

    private static RemoteMessage push(String badge, String message) {
        // Both values go into the message's data map; no notification payload is set, so
        // onMessageReceived must build the notification itself.
        Map<String, String> data = new HashMap<>();
        data.put("badge", badge);
        data.put("message", message);
        return new RemoteMessage(data);
    }

    @Test
    public void pushShowsItsTextAndStoresTheBadgeUnlessTheCountIsBad() {
        // create() runs the service's onCreate before any message is handed to it.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(push("3", "New coupons have arrived"));
        assertEquals(3, SharePreHelper.getBadgeCount(app()));
        // The first push posts exactly one notification, whose text is the message value.
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("New coupons have arrived", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A count that is not a number leaves the stored badge; the text is still shown.
        service.onMessageReceived(push("many", "See what's new"));
        // "many" cannot be read as a number, so the count stays at 3 from the first push.
        assertEquals(3, SharePreHelper.getBadgeCount(app()));
        // Index 0 now holds the second message's text, so a bad badge still leads to a
        // notification.
        assertEquals("See what's new", shadowOf(notifications).getNotification(0)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
