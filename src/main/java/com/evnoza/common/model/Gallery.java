package com.evnoza.common.model;

/**
 * One image of a product variant.
 */
public class Gallery {

    private String image;
    private String zoomImage;

    public Gallery() {
    }

    public String getImage() {
        return image;
    }

    public String getZoomImage() {
        return zoomImage;
    }
}
