package com.onesignal;

/** Stand-in for the push SDK's open result: a the notification, b the action taken. */
public class ad {
    public aa a;
    public ab.b b;

    ad(aa notification, ab.b action) {
        a = notification;
        b = action;
    }
}
