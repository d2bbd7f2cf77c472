package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Stand-in for the push SDK's notification extender service: the SDK starts it with each push.
 * a(af) may change and post the notification through a(s.a); when it returns false the SDK posts
 * the notification itself. The received handler is told either way.
 */
public abstract class s extends Service {
    private ac payload;

    /** Override settings: a is applied to the notification's builder before it is posted. */
    public static class a {
        public NotificationCompat.Extender a;
    }

    protected abstract boolean a(af receivedResult);

    protected final ae a(a overrideSettings) {
        return new ae(al.post(this, payload, overrideSettings == null ? null : overrideSettings.a));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        payload = new ac(intent.getStringExtra(al.EXTRA_PAYLOAD));
        if (!a(new af(payload))) {
            al.post(this, payload, null);
        }
        al.received(payload);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
