/*
 * Holds one node of a category tree: categories nests further Category objects, so a tree of any
 * depth is held as nested lists. The image and the child list can only be read here, while
 * parentId can only be set; id, name and type have both accessors.
 */
package com.evnoza.common.model;

import java.util.List;

/**
 * A catalogue node with its sub-categories. Also sent as the request of calls that need only a
 * category id or name.
 */
public class Category {

    private String categoryId;
    private String categoryName;
    private String categoryImage;
    private String categoryType;
    private String parentId;
    /**
     * Null on a node built without children, so code walking the tree checks it before iterating.
     */
    private List<Category> categories;

    public Category() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
