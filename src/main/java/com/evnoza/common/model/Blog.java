/*
 * Holds a post's image and link as strings with getters only, so app code can only read them.
 */
package com.evnoza.common.model;

/**
 * A blog post of GetBlogList.
 */
public class Blog {

    private String blogImage;
    private String blogUrl;

    public Blog() {
    }

    public String getBlogImage() {
        return blogImage;
    }

    public String getBlogUrl() {
        return blogUrl;
    }
}
