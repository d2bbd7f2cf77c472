package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Stand-in for the push SDK's notification extender service: the SDK starts it with each push.
 * onNotificationProcessing may change and post the notification through displayNotification;
 * when it returns false the SDK posts the notification itself. The received handler is told
 * either way.
 */
public abstract class NotificationExtenderService extends Service {
    private OSNotificationPayload payload;

    /** Override settings: the extender is applied to the notification's builder before it is posted. */
    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        return new OSNotificationDisplayedResult(OneSignal.post(this, payload, overrideSettings == null ? null : overrideSettings.extender));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        payload = new OSNotificationPayload(intent.getStringExtra(OneSignal.EXTRA_PAYLOAD));
        if (!onNotificationProcessing(new OSNotificationReceivedResult(payload))) {
            OneSignal.post(this, payload, null);
        }
        OneSignal.received(payload);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
