package com.onesignal;

/** Stand-in for the push SDK's notification, with its payload. */
public class OSNotification {
    public OSNotificationPayload payload;

    OSNotification(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
