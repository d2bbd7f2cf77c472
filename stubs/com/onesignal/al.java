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
 * Stand-in for the push SDK's client side (no push server here). a(j, k) starts it with
 * the app's handlers; a(Context, String) takes in a push as the server would deliver it:
 * {"title":…,"body":…,"data":{…},"buttons":[{"id":…,"text":…}]}.
 */
public class al {
    static final String EXTENDER_ACTION = "com.onesignal.NotificationExtender";
    static final String EXTRA_PAYLOAD = "payload";
    static final String EXTRA_BUTTON = "button";
    private static final String CHANNEL = "push";
    static j openedHandler;
    static k receivedHandler;
    private static int lastId;

    /** Called with the result when the user taps a notification or one of its buttons. */
    public interface j {
        void a(ad result);
    }

    /** Called with each push that the app takes in. */
    public interface k {
        void a(aa notification);
    }

    public static void a(j opened, k received) {
        openedHandler = opened;
        receivedHandler = received;
    }

    /**
     * A push goes to the app's extender service when the manifest declares one; else it is
     * posted here and handed to the received handler.
     */
    public static void a(Context context, String payloadJson) {
        Intent intent = new Intent(EXTENDER_ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (!services.isEmpty()) {
            intent.setClassName(context, services.get(0).serviceInfo.name);
            context.startService(intent.putExtra(EXTRA_PAYLOAD, payloadJson));
            return;
        }
        ac payload = new ac(payloadJson);
        post(context, payload, null);
        received(payload);
    }

    static void received(ac payload) {
        if (receivedHandler != null) {
            receivedHandler.a(new aa(payload));
        }
    }

    /** Posts the notification, the extender applied last, and returns its id. */
    static int post(Context context, ac payload, NotificationCompat.Extender extender) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = ++lastId;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL);
        builder.setSmallIcon(context.getApplicationInfo().icon).setContentTitle(payload.a)
                .setContentText(payload.b).setAutoCancel(true)
                .setContentIntent(tapIntent(context, id * 8, payload, null));
        for (int i = 0; payload.g != null && i < payload.g.length(); i++) {
            builder.addAction(0, payload.g.optJSONObject(i).optString("text"),
                    tapIntent(context, id * 8 + i + 1, payload, payload.g.optJSONObject(i).optString("id")));
        }
        if (extender != null) {
            builder = extender.extend(builder);
        }
        manager.notify(id, builder.build());
        return id;
    }

    private static PendingIntent tapIntent(Context context, int requestCode, ac payload, String buttonId) {
        Intent intent = new Intent(context, NotificationOpenedReceiver.class)
                .putExtra(EXTRA_PAYLOAD, payload.json).putExtra(EXTRA_BUTTON, buttonId);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
