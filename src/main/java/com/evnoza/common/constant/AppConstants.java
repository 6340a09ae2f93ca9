/*
 * Shared string and number constants that other code sends or compares against: a delimiter,
 * request and source markers, status texts, fragment tags, connection timeouts and a documents
 * folder name. As interface fields, each one is implicitly public, static and final.
 */
package com.evnoza.common.constant;

public interface AppConstants {

    /* generic purpose codes */
    String OTP_DELIMITER = ":";
    String REQUEST_METHOD_POST = "POST";
    String SOURCE_ANDROID = "android";

    /* status codes */
    String STATUS_CODE_OK = "1";
    /**
     * Status codes are plain strings, so callers must compare them with equals; "1" and "0" are
     * not numbers here.
     */
    String STATUS_CODE_FAIL = "0";
    String STATUS_CODE_SENT = "code sent";
    String STATUS_ERROR_IN_SENDING_CODE = "error in sending code";
    String STATUS_SUCCESS = "success";
    String STATUS_FAIL = "fail";
    String STATUS_INVALID_USER = "invalid user";
    String STATUS_CONNECTED = "connected";
    String STATUS_NOT_CONNECTED = "not connected";
    String STATUS_INVALID_LOGIN = "invalid user login and password";
    String STATUS_EMAIL_SENT = "email sent";
    String STATUS_PASSWORD_CHANGED = "password successfully changed";
    String STATUS_LOGIN_SUCCESS = "login success";
    String STATUS_USER_ALREADY_EXIST = "user already exist";
    String STATUS_USER_SUCCESSFULLY_REGISTERED = "user successfully registered";
    String STATUS_USER_SUCCESSFULLY_UPDATED = "user successfully updated";
    /**
     * The order-action values use underscores, unlike the spaced status messages above, so the two
     * groups cannot be swapped for each other.
     */
    String STATUS_CANCEL_ORDER = "cancel_order";
    String STATUS_REFUND_ORDER = "refund_order";
    String STATUS_RETURN_ORDER = "return_order";
    String STATUS_PAYMENT_SUCCESS = "payment_success";

    /* fragment codes */
    String FRAGMENT_LOG_IN = "log_in";
    String FRAGMENT_SIGN_UP = "sign_up";
    String FRAGMENT_PROFILE = "profile";
    String FRAGMENT_FORGOT_PASSWORD = "forgot_password";
    String FRAGMENT_CHANGE_PASSWORD = "change_password";
    String FRAGMENT_VERIFY_OTP = "verify_otp";
    String FRAGMENT_EDIT_PROFILE = "edit_profile";
    String FRAGMENT_ADDRESS_LIST = "address_list";
    String FRAGMENT_ADD_ADDRESS = "add_address";

    /**
     * 60 * 1000 evaluates to 60000, which is one minute if the value is read as milliseconds.
     */
    int CONNECTION_TIME_OUT = 60 * 1000;
    int READ_TIME_OUT = 60 * 1000;

    String PATH_DOCUMENTS = "ShopDocs";
}
