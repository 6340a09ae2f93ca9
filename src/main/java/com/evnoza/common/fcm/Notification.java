/*
 * Holds one push message as plain text fields: MyFirebaseMessagingService fills every field but id
 * from the data keys of the same name, then hands the object to
 * NotificationDataSource.insertNotification. No field is checked or converted here, so a key the
 * message lacks leaves its field null, and timeStamp stays the text that was sent.
 */
package com.evnoza.common.fcm;

/**
 * A received push notification, as stored in the notification table.
 */
public class Notification {

    /**
     * MyFirebaseMessagingService does not set this, so a freshly received notification has a null
     * id until something else assigns one.
     */
    private String id;
    private String action;
    private String title;
    private String message;
    private String message1;
    private String promoCode;
    private String image;
    private String timeStamp;

    public Notification() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage1() {
        return message1;
    }

    public void setMessage1(String message1) {
        this.message1 = message1;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
