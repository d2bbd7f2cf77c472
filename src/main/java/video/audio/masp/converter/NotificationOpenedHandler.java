/*
 * Handles a tap on a OneSignal notification. If the payload's additional data has weblink, that
 * address opens in a viewing app; if it has openapp, SplashActivity starts, and both can happen
 * for one tap. Activities are started from the application object that AppController returns, not
 * from an activity. When a notification button was pressed, its action ID is logged, and ActionOne
 * or ActionTwo also show a toast.
 */
package video.audio.masp.converter;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import video.audio.masp.converter.MitUtils.AdsGridServiceUtils.AppController;
import video.audio.masp.converter.activity.SplashActivity;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult openResult) {
        OSNotificationAction.ActionType actionType = openResult.action.type;
        JSONObject additionalData = openResult.notification.payload.additionalData;
        if (additionalData != null) {
            // With a null fallback, optString returns null for an absent key, so a missing key
            // skips its branch.
            String webLink = additionalData.optString("weblink", null);
            String openApp = additionalData.optString("openapp", null);
            if (webLink != null) {
                Log.e("TAG", "notificationOpened: " + webLink);
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(webLink));
                // NEW_TASK is required when starting from a
                // non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                AppController.getInstance().startActivity(intent);
            }
            if (openApp != null) {
                Log.e("TAG", "notificationOpened: " + openApp);
                Intent intent2 = new Intent(AppController.getInstance(), SplashActivity.class);
                // REORDER_TO_FRONT brings an existing SplashActivity in the task forward instead
                // of stacking a new one.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                AppController.getInstance().startActivity(intent2);
            }
        }
        // ActionTaken means a notification button was pressed rather than the body; IDs other than
        // these two are only logged.
        if (actionType == OSNotificationAction.ActionType.ActionTaken) {
            Log.i("OneSignalExample", "Button pressed with id: " + openResult.action.actionID);
            if (openResult.action.actionID.equals("ActionOne")) {
                Toast.makeText(AppController.getInstance(), "ActionOne Button was pressed", Toast.LENGTH_LONG).show();
            } else if (openResult.action.actionID.equals("ActionTwo")) {
                Toast.makeText(AppController.getInstance(), "ActionTwo Button was pressed", Toast.LENGTH_LONG).show();
            }
        }
    }
}
