/*
 * Holds a brand's id, logo and name as strings with no setters, so app code reads them but never
 * changes them.
 */
package com.evnoza.common.model;

/**
 * A brand of GetBrandList.
 */
public class Brand {

    private String brandId;
    private String brandLogo;
    private String brandName;

    public Brand() {
    }

    public String getBrandId() {
        return brandId;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public String getBrandName() {
        return brandName;
    }
}
