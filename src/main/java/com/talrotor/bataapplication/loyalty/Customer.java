/*
 * A plain data holder for one member's name, contact and club details, with an empty constructor
 * so it can be created first and filled field by field.
 */
package com.talrotor.bataapplication.loyalty;

/**
 * A loyalty club member as the programme's JSON names the fields.
 */
public class Customer {
    private String firstname;
    private String lastname;
    private String email;
    private String mobile;
    private String gender;
    /**
     * The snake_case names are kept as they are because they are the keys. gender, external_id and
     * registered_on can only be set from code, and loyalty_points has no setter, so it is filled
     * only by something that writes fields directly, such as a JSON reader.
     */
    private String external_id;
    private String registered_on;
    private String loyalty_points;

    public Customer() {
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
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

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setExternal_id(String external_id) {
        this.external_id = external_id;
    }

    public void setRegistered_on(String registered_on) {
        this.registered_on = registered_on;
    }

    public String getLoyalty_points() {
        return loyalty_points;
    }
}
