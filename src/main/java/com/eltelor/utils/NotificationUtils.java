package com.eltelor.utils;

/**
 * Holds the listener told when an in-app notification (e.g. "App Update", KYC reminder) has been
 * shown or dismissed.
 */
public class NotificationUtils {

    public interface NotificationSendListener {
        void onSend(String key, boolean shown);
    }

    private static NotificationSendListener listener;

    public static void onNotificationSend(NotificationSendListener l) {
        listener = l;
    }
}
