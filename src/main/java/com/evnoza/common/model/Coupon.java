/*
 * userId, source and loyaltyPoint can only be set, couponId, couponAmount, status and gstDiscount
 * can only be read, and order amount, total payable and coupon code have both. Nothing here
 * computes one amount from another, so totalPayable after a coupon is whatever value is stored.
 */
package com.evnoza.common.model;

/**
 * Request and reply of RedeemCoupon.
 */
public class Coupon {

    private String userId;
    /**
     * Amounts are boxed Double, so an unset one is null, and unboxing it into a double throws
     * NullPointerException.
     */
    private Double orderAmount;
    private Double totalPayable;
    private String source;
    private String couponCode;
    private Double loyaltyPoint;
    private String couponId;
    private Double couponAmount;
    private String status;
    private Double gstDiscount;

    public Coupon() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public Double getTotalPayable() {
        return totalPayable;
    }

    public void setTotalPayable(Double totalPayable) {
        this.totalPayable = totalPayable;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setLoyaltyPoint(Double loyaltyPoint) {
        this.loyaltyPoint = loyaltyPoint;
    }

    public String getCouponId() {
        return couponId;
    }

    public Double getCouponAmount() {
        return couponAmount;
    }

    public String getStatus() {
        return status;
    }

    public Double getGstDiscount() {
        return gstDiscount;
    }
}
