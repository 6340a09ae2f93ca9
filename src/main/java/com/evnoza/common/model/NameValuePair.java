package com.evnoza.common.model;

/**
 * One name and value of a tracking call's query string. The value may be null.
 */
public class NameValuePair {

    private String name;
    private String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
