/*
 * Names of the remote services the app calls, one String constant for each, kept in an interface
 * so every field is public, static and final. Only the bare service name is held here, with no
 * host or path. Several values differ from their constant names, so searches should check both.
 */
package com.evnoza.common.constant;

public interface ServiceUrls {

    /* service names */
    String SERVICE_ADD_FCM_ID = "AddFcmId";
    String SERVICE_ADD_REVIEW_RATING = "AddReviewRating";
    String SERVICE_ADD_ADDRESS = "AddAddress";
    String SERVICE_ADD_TESTIMONIAL = "AddTestimonial";
    String SERVICE_CHANGE_PASSWORD = "ChangePassword";
    String SERVICE_CHECK_CONNECTION = "CheckConnection";
    String SERVICE_FORGOT_PASSWORD = "ForgotPassword";
    String SERVICE_GET_ADDRESS_LIST = "GetAddressList";
    String SERVICE_GET_BRAND = "GetBrandList";
    String SERVICE_GET_CATEGORY = "GetCategory";
    String SERVICE_GET_DEALS = "GetDeal";
    String SERVICE_GET_ENTITY = "GetEntity";
    String SERVICE_GET_FAVOURITE_LIST = "GetFavouriteList";
    String SERVICE_GET_FEATURE_CATEGORY = "GetFeatureCategory";
    String SERVICE_GET_ORDER_DETAIL = "GetOrderDetail";
    String SERVICE_GET_ORDER_LIST = "GetOrderList";
    String SERVICE_GET_PAYMENT_OPTION = "GetPaymentOption";
    String SERVICE_GET_PINCODE_ADDRESS_DETAIL = "GetPincodeAddressDetail";
    String SERVICE_GET_PINCODE_SERVICEABILITY = "GetPincodeServiceability";
    String SERVICE_GET_PRODUCT_DETAIL = "GetProductDetail";
    String SERVICE_GET_PRODUCT_LIST = "GetProductList";
    String SERVICE_GET_PROMOTION = "GetPromotion";
    /**
     * The value is "ReviewAndRating", without the Get prefix that most of its neighbours carry, so
     * renaming the constant must not change the string.
     */
    String SERVICE_GET_REVIEW_RATING = "ReviewAndRating";
    String SERVICE_GET_SEARCH_RESULT = "GetSearchResult";
    String SERVICE_GET_STORE_LIST = "GetStoreList";
    String SERVICE_GET_TESTIMONIAL_LIST = "GetTestimonial";
    String SERVICE_GET_TOP_CATEGORY = "GetTopCategory";
    String SERVICE_GET_TRENDS_DETAILS = "TrendsDetail";
    String SERVICE_GET_YOU_MAY_ALSO_LIKE = "GetYouMayAlsoLike";
    String SERVICE_LOGIN = "Login";
    String SERVICE_PARTNER_REGISTRATION = "PartnerRegistration";
    String SERVICE_PLACE_ORDER = "PlaceOrder";
    String SERVICE_PROCESS_SUB_ORDER = "ProcessSubOrder";
    String SERVICE_REDEEM_COUPON = "RedeemCoupon";
    /**
     * Loyalty-point redemption maps to "LoyaltyPoint", with no Redeem in the value.
     */
    String SERVICE_REDEEM_LOYALTY_POINTS = "LoyaltyPoint";
    String SERVICE_RESEND_OTP = "ResendOTP";
    String SERVICE_SEND_OTP = "SendOTP";
    String SERVICE_SET_REVIEW_HELPFUL = "SetReviewHelpful";
    String SERVICE_SIGN_UP = "SignUp";
    String SERVICE_SOCIAL_SIGN_UP = "SocialMediaSignUp";
    String SERVICE_TRACK_ORDER = "TrackOrder";
    /**
     * Order and sub-order updates use "UpdateOrder" and "UpdateSuborder"; the lowercase o in
     * Suborder differs from "ProcessSubOrder" above, so exact case matters.
     */
    String SERVICE_UPDATE_ORDER_STATUS = "UpdateOrder";
    String SERVICE_UPDATE_PROFILE = "UpdateProfile";
    String SERVICE_UPDATE_SUB_ORDER_STATUS = "UpdateSuborder";
}
