package com.evnoza.common.model;

/**
 * A store of the store locator.
 */
public class Store {

    private String address;

    public Store() {
    }

    public String getAddress() {
        return address;
    }
}
