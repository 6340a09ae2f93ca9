/*
 * Key names shared across the code for stored or passed parameters such as login data,
 * notifications, recently viewed items, catalog, pincode and IP. As interface fields they are
 * constants, reached through the interface or through any class that implements it.
 */
package com.evnoza.common.constant;

public interface ParamConstants {

    /* generic parameters */
    String PARAM_LIVE = "live";
    String PARAM_API_ROOT = "api_root";
    String PARAM_AUTH_PASSWORD = "auth_password";
    String PARAM_AUTH_USER = "auth_user";
    String PARAM_CACHE_INTERVAL = "cache_interval";

    /* login info */
    String PARAM_LOGIN = "login";
    String PARAM_USER = "user";

    /* request */
    String PARAM_REQUEST = "request";

    /* notifications */
    String PARAM_NOTIFICATIONS = "notification";
    /**
     * The value "unread" is much shorter than the constant's name, so search by the value when
     * tracing where it is stored.
     */
    String PARAM_UNREAD_NOTIFICATIONS = "unread";

    /* recently viewed items */
    String PARAM_RECENTLY_VIEW = "recently_view";

    /* first visit tag*/
    String PARAM_IS_FIRST_VISIT = "first_visit";

    String PARAM_CATALOG = "catalog";
    String PARAM_PINCODE = "pincode";
    String PARAM_ACTION_PROMOTION = "promotion";

    /* evnoza data */
    String PARAM_EVNOZA = "evnoza_data";

    /* ip */
    String PARAM_IP = "ip";
}
