package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.List;

/**
 * Stand-in for the push SDK's client side (no push server here). init starts it with the
 * app's handlers; receivePush takes in a push as the server would deliver it:
 * {"title":…,"body":…,"data":{…},"buttons":[{"id":…,"text":…}]}.
 */
public class OneSignal {
    static final String EXTENDER_ACTION = "com.onesignal.NotificationExtender";
    static final String EXTRA_PAYLOAD = "payload";
    static final String EXTRA_BUTTON = "button";
    private static final String CHANNEL = "push";
    static NotificationOpenedHandler openedHandler;
    static NotificationReceivedHandler receivedHandler;
    private static int lastId;

    /** Called with the result when the user taps a notification or one of its buttons. */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** Called with each push that the app takes in. */
    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    /**
     * init only stores the two handlers here, while the real SDK's init also takes the app's
     * OneSignal app id and registers the device with the OneSignal service; this stub never
     * contacts any server.
     */
    public static void init(NotificationOpenedHandler opened, NotificationReceivedHandler received) {
        openedHandler = opened;
        receivedHandler = received;
    }

    /**
     * A push goes to the app's extender service when the manifest declares one; else it is
     * posted here and handed to the received handler.
     */
    public static void receivePush(Context context, String payloadJson) {
        Intent intent = new Intent(EXTENDER_ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (!services.isEmpty()) {
            intent.setClassName(context, services.get(0).serviceInfo.name);
            context.startService(intent.putExtra(EXTRA_PAYLOAD, payloadJson));
            return;
        }
        OSNotificationPayload payload = new OSNotificationPayload(payloadJson);
        post(context, payload, null);
        received(payload);
    }

    static void received(OSNotificationPayload payload) {
        if (receivedHandler != null) {
            receivedHandler.notificationReceived(new OSNotification(payload));
        }
    }

    /** Posts the notification, the extender applied last, and returns its id. */
    static int post(Context context, OSNotificationPayload payload, NotificationCompat.Extender extender) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = ++lastId;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL);
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(payload.title)
                .setContentText(payload.body).setAutoCancel(true)
                .setContentIntent(tapIntent(context, id * 8, payload, null));
        for (int i = 0; payload.actionButtons != null && i < payload.actionButtons.length(); i++) {
            builder.addAction(0, payload.actionButtons.optJSONObject(i).optString("text"),
                    tapIntent(context, id * 8 + i + 1, payload, payload.actionButtons.optJSONObject(i).optString("id")));
        }
        if (extender != null) {
            builder = extender.extend(builder);
        }
        manager.notify(id, builder.build());
        return id;
    }

    private static PendingIntent tapIntent(Context context, int requestCode, OSNotificationPayload payload, String buttonId) {
        Intent intent = new Intent(context, NotificationOpenedReceiver.class)
                .putExtra(EXTRA_PAYLOAD, payload.rawPayload).putExtra(EXTRA_BUTTON, buttonId);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
