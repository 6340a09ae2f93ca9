package com.talrotor.bataapplication.notification;

/**
 * HomeActivity only creates an instance of it; nothing else is used yet.
 */
public class NotificationHelper {

    public NotificationHelper() {
    }
}
