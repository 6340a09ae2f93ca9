/*
 * Sends action, product id and page number out and reads back the summary and reviews. The three
 * request fields have only setters and the rest only getters.
 */
package com.evnoza.common.model;

import java.util.List;

/**
 * Request and reply of ReviewAndRating: the rating summary of a product and a page of its
 * reviews.
 */
public class Rating {

    private String action;
    private String productId;
    /**
     * An Integer, whereas ProductList pages are Long.
     */
    private Integer pageNo;
    private String status;
    /**
     * totalAvg is a Float while the per-star averages are Double, so mixing them in arithmetic
     * widens to double.
     */
    private Float totalAvg;
    private Long totalReview;
    private Double star1Avg;
    private Double star2Avg;
    private Double star3Avg;
    private Double star4Avg;
    private Double star5Avg;
    /**
     * star1 to star5 are boxed Long and star1Avg to star5Avg are boxed Double, so any of them may
     * be null. Nothing here derives one from another or checks them against totalReview.
     */
    private Long star1;
    private Long star2;
    private Long star3;
    private Long star4;
    private Long star5;
    private List<Review> reviews;

    public Rating() {
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public String getStatus() {
        return status;
    }

    public Float getTotalAvg() {
        return totalAvg;
    }

    public Long getTotalReview() {
        return totalReview;
    }

    public Double getStar1Avg() {
        return star1Avg;
    }

    public Double getStar2Avg() {
        return star2Avg;
    }

    public Double getStar3Avg() {
        return star3Avg;
    }

    public Double getStar4Avg() {
        return star4Avg;
    }

    public Double getStar5Avg() {
        return star5Avg;
    }

    public Long getStar1() {
        return star1;
    }

    public Long getStar2() {
        return star2;
    }

    public Long getStar3() {
        return star3;
    }

    public Long getStar4() {
        return star4;
    }

    public Long getStar5() {
        return star5;
    }

    public List<Review> getReviews() {
        return reviews;
    }
}
