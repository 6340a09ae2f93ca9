/*
 * Most fields have both getter and setter, so one instance can be filled, sent and read back.
 * status, wishList, loyaltyPointTOShow and ubiisloyaltyuser can only be read, while
 * billAmountPoints, refId, trackId and source can only be written. Money values are boxed Double
 * and points are mostly strings. No method here computes or checks one amount from another, so
 * netPayable, totalPayable and the discounts agree only as far as the code that sets them makes
 * them.
 */
package com.evnoza.common.model;

import java.util.List;

/**
 * The cart held by ApplicationHelper, and the request and reply of the order calls.
 */
public class Order {

    /**
     * The full Address object sits beside the billingAddress and shippingAddress strings and their
     * ids. The setters do not link them, so changing one leaves the others as they were.
     */
    private Address address;
    private String billNo;
    private String billAmountPoints;
    private String billingAddress;
    private String billingAddressId;
    private String cashWorthPoints;
    /**
     * Boxed Double, like the other amounts. An unset amount is null, and arithmetic on it unboxes
     * and throws NullPointerException, so callers need a null check or a default of zero.
     */
    private Double couponAmount;
    private String couponCode;
    private String couponId;
    private String creditOTP;
    /**
     * A Long, unlike the string point fields, so it holds whole points only; it is null until set.
     */
    private Long creditPoint;
    private String erloyaltyPoint;
    private Double gstDiscount;
    private String loyaltyPointTOShow;
    /**
     * netPayable and totalPayable are separate fields with separate setters, and setting one does
     * not update the other.
     */
    private Double netPayable;
    private Double orderAmount;
    private String orderDate;
    private String orderId;
    private String orderStatus;
    private String payId;
    private String paymentId;
    /**
     * paymentMode and paymentId are separate strings from payId. Each has its own setter and none
     * is derived from another.
     */
    private String paymentMode;
    private Double savedAmount;
    private String shippingAddress;
    private String shippingAddressId;
    private Double shippingCharges;
    /**
     * Has a getter but no setter, so app code can read it but cannot set it on an outgoing order.
     */
    private String status;
    /**
     * subOrders and wishList are separate lists, both null on a new Order. The setter stores the
     * very list passed in, so later changes to that list are seen through this Order too.
     */
    private List<SubOrder> subOrders;
    private List<SubOrder> wishList;
    private Double totalPayable;
    private String ubiisloyaltyuser;
    private String userEmail;
    private String userId;
    private String userMobile;
    private Double walletAmount;
    /**
     * refId, trackId and source have no getters, so app code writes them for a request and never
     * reads them back from this class.
     */
    private String refId;
    private String trackId;
    private String source;

    /**
     * Every field is a reference type, so a new Order starts with all fields null, amounts and
     * lists included.
     */
    public Order() {
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /**
     * The only accessor for billAmountPoints; the value is stored as the text given.
     */
    public void setBillAmountPoints(String billAmountPoints) {
        this.billAmountPoints = billAmountPoints;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBillingAddressId() {
        return billingAddressId;
    }

    public void setBillingAddressId(String billingAddressId) {
        this.billingAddressId = billingAddressId;
    }

    public String getCashWorthPoints() {
        return cashWorthPoints;
    }

    public void setCashWorthPoints(String cashWorthPoints) {
        this.cashWorthPoints = cashWorthPoints;
    }

    public Double getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(Double couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getCreditOTP() {
        return creditOTP;
    }

    public void setCreditOTP(String creditOTP) {
        this.creditOTP = creditOTP;
    }

    public Long getCreditPoint() {
        return creditPoint;
    }

    public void setCreditPoint(Long creditPoint) {
        this.creditPoint = creditPoint;
    }

    public String getErloyaltyPoint() {
        return erloyaltyPoint;
    }

    public void setErloyaltyPoint(String erloyaltyPoint) {
        this.erloyaltyPoint = erloyaltyPoint;
    }

    public Double getGstDiscount() {
        return gstDiscount;
    }

    public void setGstDiscount(Double gstDiscount) {
        this.gstDiscount = gstDiscount;
    }

    public String getLoyaltyPointTOShow() {
        return loyaltyPointTOShow;
    }

    public Double getNetPayable() {
        return netPayable;
    }

    public void setNetPayable(Double netPayable) {
        this.netPayable = netPayable;
    }

    public Double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public Double getSavedAmount() {
        return savedAmount;
    }

    public void setSavedAmount(Double savedAmount) {
        this.savedAmount = savedAmount;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getShippingAddressId() {
        return shippingAddressId;
    }

    public void setShippingAddressId(String shippingAddressId) {
        this.shippingAddressId = shippingAddressId;
    }

    public Double getShippingCharges() {
        return shippingCharges;
    }

    public void setShippingCharges(Double shippingCharges) {
        this.shippingCharges = shippingCharges;
    }

    public String getStatus() {
        return status;
    }

    public List<SubOrder> getSubOrders() {
        return subOrders;
    }

    public void setSubOrders(List<SubOrder> subOrders) {
        this.subOrders = subOrders;
    }

    public List<SubOrder> getWishList() {
        return wishList;
    }

    public Double getTotalPayable() {
        return totalPayable;
    }

    public void setTotalPayable(Double totalPayable) {
        this.totalPayable = totalPayable;
    }

    public String getUbiisloyaltyuser() {
        return ubiisloyaltyuser;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public Double getWalletAmount() {
        return walletAmount;
    }

    public void setWalletAmount(Double walletAmount) {
        this.walletAmount = walletAmount;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
