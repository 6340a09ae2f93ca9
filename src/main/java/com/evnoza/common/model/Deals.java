/*
 * Holds a banner's image, its category type and id, and dealSeq as read-only strings; dealSeq is
 * kept as text, not as a number.
 */
package com.evnoza.common.model;

/**
 * A deal banner of GetDeal.
 */
public class Deals {

    private String dealImage;
    private String categoryType;
    private String categoryId;
    private String dealSeq;

    public Deals() {
    }

    public String getDealImage() {
        return dealImage;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDealSeq() {
        return dealSeq;
    }
}
