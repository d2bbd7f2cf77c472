package com.onesignal;

/** Stand-in for the push SDK's displayed result: a is the posted notification's id. */
public class ae {
    public int a;

    ae(int notificationId) {
        a = notificationId;
    }
}
