package com.onesignal;

/** Stand-in for the push SDK's displayed result: the posted notification's id. */
public class OSNotificationDisplayedResult {
    public int androidNotificationId;

    OSNotificationDisplayedResult(int androidNotificationId) {
        this.androidNotificationId = androidNotificationId;
    }
}
