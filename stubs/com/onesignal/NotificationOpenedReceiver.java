package com.onesignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push SDK's receiver of notification taps: a tap on the notification is
 * Opened, a tap on one of its buttons ActionTaken with that button's id.
 */
public class NotificationOpenedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String buttonId = intent.getStringExtra(OneSignal.EXTRA_BUTTON);
        OSNotificationAction action = new OSNotificationAction(buttonId == null
                ? OSNotificationAction.ActionType.Opened : OSNotificationAction.ActionType.ActionTaken, buttonId);
        if (OneSignal.openedHandler != null) {
            OneSignal.openedHandler.notificationOpened(new OSNotificationOpenResult(
                    new OSNotification(new OSNotificationPayload(intent.getStringExtra(OneSignal.EXTRA_PAYLOAD))), action));
        }
    }
}
