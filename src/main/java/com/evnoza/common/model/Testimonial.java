/*
 * Holds one testimonial as three strings; userId can only be set, while userName and feedback can
 * be both set and read.
 */
package com.evnoza.common.model;

/**
 * A customer testimonial, read by GetTestimonial and sent by AddTestimonial.
 */
public class Testimonial {

    private String userId;
    private String userName;
    private String feedback;

    public Testimonial() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getFeedback() {
        return feedback;
    }
}
