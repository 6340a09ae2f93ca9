/*
 * Holds one variant's identifiers (pil id, SKU, EAN, batch, seller), its size and colour, prices,
 * stock and gallery images, all read-only, plus a selected flag the app can toggle. Size and
 * colour are plain strings, so matching a variant to a chosen size or Color is a comparison of
 * text.
 */
package com.evnoza.common.model;

import java.util.List;

/**
 * One variant (size and colour) of a product, with its price, stock and images.
 */
public class PilDetail {

    private String pilId;
    private String pilSkuCode;
    private String eanNo;
    private String batchNo;
    private String sellerId;
    private List<Gallery> galleries;
    private String size;
    private String colorName;
    private String colorCode;
    /**
     * offerPrice, percentageDiscount and mrp are given separately. No method here derives one from
     * the others, and each may be null.
     */
    private Double offerPrice;
    private Double percentageDiscount;
    private Double mrp;
    /**
     * Boxed Long, so a missing stock value reads as null rather than zero.
     */
    private Long stockQuantity;
    private boolean selected;

    public PilDetail() {
    }

    public String getPilId() {
        return pilId;
    }

    public String getPilSkuCode() {
        return pilSkuCode;
    }

    public String getEanNo() {
        return eanNo;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getSellerId() {
        return sellerId;
    }

    public List<Gallery> getGalleries() {
        return galleries;
    }

    public String getSize() {
        return size;
    }

    public String getColorName() {
        return colorName;
    }

    public String getColorCode() {
        return colorCode;
    }

    public Double getOfferPrice() {
        return offerPrice;
    }

    public Double getPercentageDiscount() {
        return percentageDiscount;
    }

    public Double getMrp() {
        return mrp;
    }

    public Long getStockQuantity() {
        return stockQuantity;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
