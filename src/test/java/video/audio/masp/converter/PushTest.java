/*
 * Tests the app's push handling from end to end. deliver() passes a JSON payload to
 * OneSignal.receivePush, starts MyNotificationExtenderService with the intent that the SDK
 * requested, and returns the notification that the delivery added. The tests check the logs under
 * the OneSignalExample tag, the notification's colour and title, and what tapping the content
 * intent or an action button starts or toasts. A payload with no data opens nothing.
 */
package video.audio.masp.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import video.audio.masp.converter.activity.SplashActivity;

/** Pushes delivered to the app as the push server would, through the push SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers the push; the device starts the extender service that the SDK asked for. */
    private Notification deliver(String data) {
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A snapshot taken before delivery, so that only the new notification is returned.
        List<Notification> posted = new ArrayList<>(manager.getAllNotifications());
        // Extra fields are appended after title and body; passing "" gives a push with neither
        // data nor buttons.
        OneSignal.receivePush(app, "{\"title\":\"Hi\",\"body\":\"New\"" + data + "}");
        Intent service = shadowOf(app).getNextStartedService();
        // startCommand with flags 0 and start id 1 runs the service's handling of the push.
        Robolectric.buildService(MyNotificationExtenderService.class, service).create().startCommand(0, 1);
        List<Notification> now = new ArrayList<>(manager.getAllNotifications());
        now.removeAll(posted);
        // The first notification that was not posted before delivery.
        return now.get(0);
    }

    private static void tap(PendingIntent intent) throws PendingIntent.CanceledException {
        // Sending the pending intent queues its work, and idling the main looper lets it run.
        intent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean logged(String message) {
        // Only messages under the OneSignalExample tag count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OneSignalExample")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void receivedPushLogsItsCustomKey() {
        deliver(",\"data\":{\"customkey\":\"v\"}");
        assertTrue(logged("customkey set with value: v"));
    }

    @Test
    public void displayedPushCarriesTheAccentColourAndLogsItsId() {
        Notification notification = deliver("");
        // The system makes an accent colour opaque.
        assertEquals(0xFF0097A7, notification.color);
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
        // The display log is the tag's first entry in this test. Parsing its id and fetching that
        // notification from the manager checks that the logged id belongs to the posted
        // notification.
        String id = ShadowLog.getLogsForTag("OneSignalExample").get(0).msg.replace("Notification displayed with id: ", "");
        assertEquals(notification, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(id)));
    }

    @Test
    public void tapOpensTheWeblinkTheAppOrBoth() throws Exception {
        // A weblink opens the link in a VIEW intent.
        tap(deliver(",\"data\":{\"weblink\":\"https://example.com/a\"}").contentIntent);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/a", web.getDataString());

        // openapp opens SplashActivity.
        tap(deliver(",\"data\":{\"openapp\":\"1\"}").contentIntent);
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With both keys present, both activities start.
        tap(deliver(",\"data\":{\"weblink\":\"https://example.com/b\",\"openapp\":\"1\"}").contentIntent);
        // The latest start comes first.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://example.com/b", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void buttonTapToastsAndAPushWithoutDataOpensNothing() throws Exception {
        Notification notification = deliver(",\"buttons\":[{\"id\":\"ActionOne\",\"text\":\"One\"},{\"id\":\"ActionTwo\",\"text\":\"Two\"}]");
        // Actions keep the order of the buttons in the payload.
        tap(notification.actions[0].actionIntent);
        assertEquals("ActionOne Button was pressed", ShadowToast.getTextOfLatestToast());
        tap(notification.actions[1].actionIntent);
        assertEquals("ActionTwo Button was pressed", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("Button pressed with id: ActionTwo"));

        // Without data the tap starts nothing, and the custom key is logged as null.
        tap(deliver("").contentIntent);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(logged("customkey set with value: null"));
    }
}
