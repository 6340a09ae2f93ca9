/*
 * Holds one address as strings behind accessors, plus a selected flag. Most fields can be both set
 * and read. Country, isBilling, isShipping and action have setters but no getters, so app code
 * sets them for an outgoing request and cannot read them back through this class. No setter checks
 * or trims its value, and unset fields stay null.
 */
package com.evnoza.common.model;

/**
 * A user's address. Also the request of AddAddress, where action is "add", "edit" or "delete".
 */
public class Address {

    private String addressId;
    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    private String address3;
    private String city;
    private String state;
    private String zipcode;
    private String mobile;
    private String phone;
    private String country;
    /**
     * isBilling and isShipping are strings, not booleans, so whatever text the caller sets is kept
     * as given.
     */
    private String isBilling;
    private String isShipping;
    /**
     * The setter accepts any string, null included, so only the caller keeps it to the operations
     * AddAddress knows.
     */
    private String action;
    /**
     * A primitive boolean, so every new Address starts unselected and, unlike the string fields,
     * has no null state.
     */
    private boolean selected;

    public Address() {
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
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

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIsBilling(String isBilling) {
        this.isBilling = isBilling;
    }

    public void setIsShipping(String isShipping) {
        this.isShipping = isShipping;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
