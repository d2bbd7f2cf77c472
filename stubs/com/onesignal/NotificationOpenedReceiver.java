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
        String buttonId = intent.getStringExtra(al.EXTRA_BUTTON);
        ab.b action = new ab.b(buttonId == null ? ab.a.Opened : ab.a.ActionTaken, buttonId);
        if (al.openedHandler != null) {
            al.openedHandler.a(new ad(new aa(new ac(intent.getStringExtra(al.EXTRA_PAYLOAD))), action));
        }
    }
}
