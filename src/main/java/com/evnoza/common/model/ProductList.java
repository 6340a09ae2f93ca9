/*
 * The request fields have only setters and the reply fields only getters, so app code cannot read
 * back a ProductList it sends, nor alter one it receives.
 */
package com.evnoza.common.model;

import java.util.List;

/**
 * Request and reply of GetProductList: the paging and category fields go out, one page of
 * products, the facets and the total come back.
 */
public class ProductList {

    private String categoryType;
    private String categoryName;
    private String categoryId;
    private String entityId;
    private String brandId;
    /**
     * pageNo and pageSize are boxed Long, so left unset they stay null in the request.
     */
    private Long pageNo;
    private Long pageSize;
    private List<Product> products;
    private List<Filter> filters;
    /**
     * Counts all matching products while products holds one page, so pages remain while fewer
     * products than this have been loaded; for example, 45 products at a page size of 20 span
     * three pages.
     */
    private Long totalProduct;

    public ProductList() {
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setPageNo(Long pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(Long pageSize) {
        this.pageSize = pageSize;
    }

    public List<Product> getProducts() {
        return products;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public Long getTotalProduct() {
        return totalProduct;
    }
}
