/*
 * Plain data holder for one notification entry, with every field kept as a String, including the
 * read flag, the length and the page values.
 */
package com.eltelor.notification.model;

public class NotificationItem {

    public String deepLink;
    public String iconImage;
    public String image;
    public String createdDate;
    public String isRead;
    public String pushNotificationId;
    public String title;
    public String customerId;
    public String createdDateHumanizer;
    public String length;
    public String page;
    public String group;
    public String body;
}
