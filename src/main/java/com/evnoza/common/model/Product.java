package com.evnoza.common.model;

import java.util.List;

/**
 * A product of a product list.
 */
public class Product {

    private String productId;
    private String skuCode;
    private String productName;
    private String tag;
    private Double offerPrice;
    private Double percentageDiscount;
    private Double mrp;
    private String productImage;
    private String brandLogo;
    private String highlighterLogo;
    private String createDate;
    // Facet data read by containsFilter: the sizes and colour names of the product's variants and
    // its brand name, in the same words as the filter values of GetProductList.
    private List<String> sizes;
    private String brandName;
    private List<String> colors;

    public Product() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getTag() {
        return tag;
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

    public String getProductImage() {
        return productImage;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public String getHighlighterLogo() {
        return highlighterLogo;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * True when the product matches every facet that has a selection: one of its sizes is in
     * sizes, its brand name is in brands, one of its colours is in colors, and its offer price lies
     * in one of the "a - b" ranges of prices, both bounds included. An empty list does not
     * restrict its facet, so four empty lists match every product.
     */
    public boolean containsFilter(List<String> sizes, List<String> brands, List<String> colors,
                                  List<String> prices) {
        if (!sizes.isEmpty() && !containsAny(this.sizes, sizes)) {
            return false;
        }
        if (!brands.isEmpty() && !brands.contains(brandName)) {
            return false;
        }
        if (!colors.isEmpty() && !containsAny(this.colors, colors)) {
            return false;
        }
        if (!prices.isEmpty() && !inPriceRange(prices)) {
            return false;
        }
        return true;
    }

    private static boolean containsAny(List<String> values, List<String> selected) {
        if (values == null) {
            return false;
        }
        for (String value : values) {
            if (selected.contains(value)) {
                return true;
            }
        }
        return false;
    }

    private boolean inPriceRange(List<String> prices) {
        if (offerPrice == null) {
            return false;
        }
        for (String price : prices) {
            String[] bounds = price.split("-");
            double min = Double.parseDouble(bounds[0].trim());
            double max = Double.parseDouble(bounds[1].trim());
            if (offerPrice >= min && offerPrice <= max) {
                return true;
            }
        }
        return false;
    }
}
