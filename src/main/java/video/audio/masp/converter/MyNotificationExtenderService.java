/*
 * Displays each incoming OneSignal notification with a teal accent color, through an extender
 * passed to displayNotification, and logs the Android id of the shown notification.
 */
package video.audio.masp.converter;

import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;

public class MyNotificationExtenderService extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        final OverrideSettings overrideSettings = new OverrideSettings();
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                // BigInteger parses the six hex digits to the int 0x0097A7.
                return builder.setColor(new BigInteger("0097A7", 16).intValue());
            }
        };
        Log.d("OneSignalExample", "Notification displayed with id: " + displayNotification(overrideSettings).androidNotificationId);
        // Returning true tells OneSignal not to show its own copy, since displayNotification has
        // already shown one.
        return true;
    }
}
