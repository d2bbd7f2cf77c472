package com.onesignal;

/**
 * Stand-in for the push SDK's notification action: a is its type; b is the action itself, with
 * its type a and the tapped button's id b.
 */
public class ab {
    public enum a {
        Opened, ActionTaken
    }

    public static class b {
        public a a;
        public String b;

        b(a type, String actionId) {
            a = type;
            b = actionId;
        }
    }
}
