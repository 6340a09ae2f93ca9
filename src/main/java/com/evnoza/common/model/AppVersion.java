package com.evnoza.common.model;

/**
 * Reply of CheckConnection: the current Android version code and whether updating is optional
 * ("Y").
 */
public class AppVersion {

    private String andUpdate;
    private String andVersion;

    public AppVersion() {
    }

    public String getAndUpdate() {
        return andUpdate;
    }

    public String getAndVersion() {
        return andVersion;
    }
}
