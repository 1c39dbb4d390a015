/*
 * Feeds Firebase RemoteMessage bundles straight to the messaging service's onMessageReceived. It
 * reads back what the shadow notification manager recorded. The gcm.notification keys form the
 * notification part of each message. Each test gets a fresh service and manager through the field
 * initialisers.
 */
package com.fenveno.hoopoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final FFSNotificationsHoopoeInstaDP service = Robolectric.setupService(FFSNotificationsHoopoeInstaDP.class);
    private final ShadowNotificationManager posted = shadowOf(service.getSystemService(NotificationManager.class));

    private Bundle receive(String title, String body) {
        Bundle b = new Bundle();
        b.putString("gcm.notification.title", title);
        b.putString("gcm.notification.body", body);
        service.onMessageReceived(new RemoteMessage(b));
        // Returns the extras of the notification at index 0, or null when nothing was posted. In
        // the fallback test two posts still leave a size of 1, so index 0 holds the latest post
        // there.
        return posted.size() == 0 ? null : posted.getNotification(0).extras;
    }

    @Test
    public void messagePostsNotificationWithItsTitleAndBody() {
        Bundle shown = receive("Sale", "New frames today");
        assertEquals("Sale", shown.getString(Notification.EXTRA_TITLE));
        assertEquals("New frames today", shown.getString(Notification.EXTRA_TEXT));
        assertEquals("hoopoe_channel", posted.getNotification(0).getChannelId());
    }

    @Test
    public void missingPartsFallBackToAppNameNoNotificationPartPostsNone() {
        // With both title and body null, no notification is posted at all.
        assertNull(receive(null, null));
        String app = service.getString(R.string.app_name);
        // A missing title or a missing body is each replaced by the app name.
        assertEquals(app, receive(null, "Body").getString(Notification.EXTRA_TITLE));
        assertEquals(app, receive("Title", null).getString(Notification.EXTRA_TEXT));
        assertEquals(1, posted.size());
    }
}
