package com.talrotor.bataapplication.payment;

public class ServiceUtility {

    /**
     * "" for null, else the value itself.
     */
    public static Object chkNull(Object data) {
        return (data == null) ? "" : data;
    }

    /**
     * "key=value&"; the caller drops the last '&'. A null value adds nothing.
     */
    public static String addToPostParams(String key, String value) {
        if (value != null) {
            return key + "=" + value + "&";
        }
        return "";
    }
}
