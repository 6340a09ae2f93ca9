/*
 * Holds the account fields as plain strings, with a no-argument constructor and accessors, and
 * checks none of them. PreferenceUtil stores the user as Gson JSON, and the HTTP invokers attach
 * that stored JSON as the "user" parameter whenever a user is stored. Gson reads the fields
 * directly, so any non-null field set here goes out with later requests, including fields that
 * have only setters.
 */
package com.evnoza.common.model;

/**
 * The user, as sent to and returned by the account calls. status holds the server's answer.
 */
public class User {

    private String userId;
    private String email;
    private String mobile;
    private String firstName;
    private String lastName;
    private String gender;
    /**
     * dob is kept as text and never parsed here.
     */
    private String dob;
    private String photo;
    private String relationshipStatus;
    private String jobProfile;
    /**
     * The three subscription settings are String rather than boolean, so their values are compared
     * as text; null means unset.
     */
    private String subsNotification;
    private String subsPromotion;
    private String subsProductAvail;
    /**
     * With no setter, status cannot be filled by callers in the shown code.
     */
    private String status;
    private String password;
    /**
     * newPassword and verificationCode sit beside password, so one object can carry both the
     * current and the new password in a single request.
     */
    private String newPassword;
    private String verificationCode;
    /**
     * gcmRegistrationId, name, city and state have setters only; nothing shown reads them back,
     * but Gson still writes them into the JSON when they are non-null.
     */
    private String gcmRegistrationId;
    private String name;
    private String city;
    private String state;

    public User() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public void setRelationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public String getJobProfile() {
        return jobProfile;
    }

    public void setJobProfile(String jobProfile) {
        this.jobProfile = jobProfile;
    }

    public String getSubsNotification() {
        return subsNotification;
    }

    public void setSubsNotification(String subsNotification) {
        this.subsNotification = subsNotification;
    }

    public String getSubsPromotion() {
        return subsPromotion;
    }

    public void setSubsPromotion(String subsPromotion) {
        this.subsPromotion = subsPromotion;
    }

    public String getSubsProductAvail() {
        return subsProductAvail;
    }

    public void setSubsProductAvail(String subsProductAvail) {
        this.subsProductAvail = subsProductAvail;
    }

    public String getStatus() {
        return status;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {
        this.gcmRegistrationId = gcmRegistrationId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }
}
