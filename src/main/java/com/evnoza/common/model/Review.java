/*
 * Holds one product review as plain fields, with a no-argument constructor and accessors. No
 * method checks or converts a value, so each field stays null until something sets it. The display
 * fields (userName, date, title, review, rating and the like and dislike counts) can be read,
 * while productId, action, helpful and userId can only be set.
 */
package com.evnoza.common.model;

/**
 * A product review. Also the request of ReviewAndRating (ADD) and ReviewHelpful.
 */
public class Review {

    private String userName;
    /**
     * Kept as text and never parsed here, so its format is whatever the code that fills it uses.
     */
    private String date;
    private String title;
    private String review;
    /**
     * rating, like and dislike are boxed Long and may be null, so unboxing one into a long without
     * a null check throws NullPointerException.
     */
    private Long rating;
    private Long like;
    private Long dislike;
    private String reviewId;
    private String status;
    private String productId;
    private String action;
    private String helpful;
    private String userId;

    public Review() {
    }

    public String getUserName() {
        return userName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public Long getRating() {
        return rating;
    }

    public void setRating(Long rating) {
        this.rating = rating;
    }

    public Long getLike() {
        return like;
    }

    public void setLike(Long like) {
        this.like = like;
    }

    public Long getDislike() {
        return dislike;
    }

    public void setDislike(Long dislike) {
        this.dislike = dislike;
    }

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String getStatus() {
        return status;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setHelpful(String helpful) {
        this.helpful = helpful;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
