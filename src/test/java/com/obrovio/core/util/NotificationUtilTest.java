/*
 * Checks that NotificationUtil creates a notification channel with the given id, name and
 * description, and deletes it again by id, reading the channel back through the system
 * NotificationManager.
 */
package com.obrovio.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {

    @Test
    public void createsAndDeletesAChannel() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);

        // The arguments are importance, name, description and channel id, as the lookup by
        // "orders" and the name and description read back show.
        NotificationUtil.createNotificationChannel(context, NotificationManager.IMPORTANCE_HIGH, "Orders", "New orders", "orders");
        NotificationChannel channel = manager.getNotificationChannel("orders");
        assertEquals("Orders", channel.getName());
        assertEquals("New orders", channel.getDescription());

        NotificationUtil.deleteNotificationChannel(context, "orders");
        // After deletion, the manager no longer finds a channel with that id.
        assertNull(manager.getNotificationChannel("orders"));
    }
}
