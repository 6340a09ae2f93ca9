/*
 * Holds a product's texts (name, description, care, style tip, features), its purchase limit and
 * its variants as PilDetail objects, all read-only here.
 */
package com.evnoza.common.model;

import java.util.List;

/**
 * Reply of GetProductDetail.
 */
public class ProductDetail {

    private String productId;
    private String productName;
    private String productDesc;
    private String careInstructions;
    private String styleTip;
    private String features;
    /**
     * Boxed Long, so a missing limit is null; comparing it with a quantity needs a null check
     * before unboxing.
     */
    private Long maxPurchaseQty;
    private List<PilDetail> pilDetails;

    public ProductDetail() {
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getCareInstructions() {
        return careInstructions;
    }

    public String getStyleTip() {
        return styleTip;
    }

    public String getFeatures() {
        return features;
    }

    public Long getMaxPurchaseQty() {
        return maxPurchaseQty;
    }

    public List<PilDetail> getPilDetails() {
        return pilDetails;
    }
}
