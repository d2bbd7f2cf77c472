/*
 * Logs the additional data of each OneSignal notification as it arrives, then logs its customkey
 * value separately when the payload has one.
 */
package video.audio.masp.converter;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class CustomKeyReceiver implements OneSignal.NotificationReceivedHandler {
    @Override
    public void notificationReceived(OSNotification notification) {
        JSONObject additionalData = notification.payload.additionalData;
        Log.i("OneSignalExample", "customkey set with value: " + additionalData);
        if (additionalData != null) {
            // With a null fallback, optString returns null when customkey is absent, and the
            // second log is skipped.
            String customKey = additionalData.optString("customkey", null);
            if (customKey != null) {
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }
        }
    }
}
