package com.onesignal;

/** Stand-in for the push SDK's notification action: its type and the tapped button's id. */
public class OSNotificationAction {
    public enum ActionType {
        Opened, ActionTaken
    }

    public ActionType type;
    public String actionID;

    OSNotificationAction(ActionType type, String actionID) {
        this.type = type;
        this.actionID = actionID;
    }
}
