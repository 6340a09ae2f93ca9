/*
 * Carries one cart, wish-list or order line as plain fields: product and seller identifiers,
 * display details, prices, quantity and order flags. No arithmetic happens here, so nothing ties
 * offerPrice, mrp, percentageDiscount and savedAmount together, and whoever fills them must keep
 * them consistent. Accessors are uneven: some fields can only be set and others only read, so each
 * accessor touches its own subset of the fields.
 */
package com.evnoza.common.model;

/**
 * One line of the cart or the wish list, and of a placed order.
 */
public class SubOrder {

    private String userId;
    private String action;
    /**
     * isWishListCart, isCancel and isRefund are flags held as String rather than boolean, so
     * compare them as text; null means the flag was never set.
     */
    private String isWishListCart;
    private String pilSkuCode;
    private String eanNo;
    private String batchNo;
    private String sellerId;
    /**
     * maxPurchaseQty and quantity are boxed Long and may be null, so check both before unboxing or
     * comparing, for example quantity against maxPurchaseQty.
     */
    private Long maxPurchaseQty;
    private String productId;
    private String productName;
    private String productImage;
    private String productSize;
    private String productColor;
    /**
     * Prices are Double, and floating-point sums carry rounding error: 0.1 + 0.2 gives
     * 0.30000000000000004, so round totals before showing them.
     */
    private Double offerPrice;
    private Double percentageDiscount;
    private Double mrp;
    private Long quantity;
    private Double savedAmount;
    private Double gstDiscount;
    /**
     * subOrderId, isCancel, isRefund, savedAmount and gstDiscount have getters but no setters, so
     * code that builds a SubOrder by hand cannot fill them.
     */
    private String subOrderId;
    private String isCancel;
    private String isRefund;
    private String sclRfNum;
    private String returnReason;

    public SubOrder() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getIsWishListCart() {
        return isWishListCart;
    }

    public void setIsWishListCart(String isWishListCart) {
        this.isWishListCart = isWishListCart;
    }

    public String getPilSkuCode() {
        return pilSkuCode;
    }

    public void setPilSkuCode(String pilSkuCode) {
        this.pilSkuCode = pilSkuCode;
    }

    public String getEanNo() {
        return eanNo;
    }

    public void setEanNo(String eanNo) {
        this.eanNo = eanNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public Long getMaxPurchaseQty() {
        return maxPurchaseQty;
    }

    public void setMaxPurchaseQty(Long maxPurchaseQty) {
        this.maxPurchaseQty = maxPurchaseQty;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getProductSize() {
        return productSize;
    }

    public void setProductSize(String productSize) {
        this.productSize = productSize;
    }

    public String getProductColor() {
        return productColor;
    }

    public void setProductColor(String productColor) {
        this.productColor = productColor;
    }

    public Double getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(Double offerPrice) {
        this.offerPrice = offerPrice;
    }

    public Double getPercentageDiscount() {
        return percentageDiscount;
    }

    public void setPercentageDiscount(Double percentageDiscount) {
        this.percentageDiscount = percentageDiscount;
    }

    public Double getMrp() {
        return mrp;
    }

    public void setMrp(Double mrp) {
        this.mrp = mrp;
    }

    public Long getQuantity() {
        return quantity;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }

    public Double getSavedAmount() {
        return savedAmount;
    }

    public Double getGstDiscount() {
        return gstDiscount;
    }

    public String getSubOrderId() {
        return subOrderId;
    }

    public String getIsCancel() {
        return isCancel;
    }

    public String getIsRefund() {
        return isRefund;
    }

    public String getSclRfNum() {
        return sclRfNum;
    }

    public void setSclRfNum(String sclRfNum) {
        this.sclRfNum = sclRfNum;
    }

    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
    }
}
