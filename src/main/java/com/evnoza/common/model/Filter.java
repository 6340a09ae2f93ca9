package com.evnoza.common.model;

import java.util.List;

/**
 * One facet of GetProductList, in the order size, brand, color, price. The price facet has only
 * min and max.
 */
public class Filter {

    private List<FilterValue> filterValues;
    private String min;
    private String max;

    public Filter() {
    }

    public List<FilterValue> getFilterValues() {
        return filterValues;
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }
}
