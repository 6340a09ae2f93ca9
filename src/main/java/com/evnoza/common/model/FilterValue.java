package com.evnoza.common.model;

/**
 * One value of a facet. For colours filterId holds the colour code.
 */
public class FilterValue {

    private String filterValue;
    private String filterId;

    public FilterValue() {
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }

    public String getFilterId() {
        return filterId;
    }
}
