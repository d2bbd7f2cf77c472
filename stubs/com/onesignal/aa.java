package com.onesignal;

/** Stand-in for the push SDK's notification: d is its payload. */
public class aa {
    public ac d;

    aa(ac payload) {
        d = payload;
    }
}
