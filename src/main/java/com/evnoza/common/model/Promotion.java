package com.evnoza.common.model;

/**
 * A home banner of GetPromotion. promotionType says which id it opens: "E" entityId, "C"
 * categoryId, "B" brandId.
 */
public class Promotion {

    private String promotionImage;
    private String promotionType;
    private String entityId;
    private String categoryId;
    private String brandId;
    private String promoSeq;

    public Promotion() {
    }

    public String getPromotionImage() {
        return promotionImage;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getPromoSeq() {
        return promoSeq;
    }
}
