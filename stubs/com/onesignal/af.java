package com.onesignal;

/** Stand-in for the push SDK's received result handed to an extender: d is the payload. */
public class af {
    public ac d;

    af(ac payload) {
        d = payload;
    }
}
