package com.evnoza.common.model;

/**
 * Envelope of every call to the app server: apiName and request (a JSON string) go out,
 * status, message and response (again a JSON string) come back.
 */
public class Common {

    private String apiName;
    private String request;
    private String response;
    private String status;
    private String message;

    public Common() {
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
