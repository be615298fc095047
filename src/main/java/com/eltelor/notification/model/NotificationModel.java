/*
 * Holds the unread and total counts together with the list of notification entries they describe.
 */
package com.eltelor.notification.model;

import java.util.List;

public class NotificationModel {

    public Integer unRead;

    public Integer total;

    public List<NotificationItem> notifications;

}
