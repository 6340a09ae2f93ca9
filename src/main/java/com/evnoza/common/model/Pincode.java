/*
 * Sends a product id, SKU code and pincode out and reads the status back. Product id and SKU can
 * only be set, the pincode can be set and read, and status can only be read.
 */
package com.evnoza.common.model;

/**
 * Request and reply of GetPincodeServiceability.
 */
public class Pincode {

    private String productId;
    private String skuCode;
    private String pincode;
    private String status;

    public Pincode() {
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getPincode() {
        return pincode;
    }

    public String getStatus() {
        return status;
    }
}
