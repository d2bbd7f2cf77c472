package com.onesignal;

/** Stand-in for the push SDK's received result handed to an extender, with its payload. */
public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;

    OSNotificationReceivedResult(OSNotificationPayload payload) {
        this.payload = payload;
    }
}
