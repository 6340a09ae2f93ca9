/*
 * Checks FilterHelper's sorts on small lists parsed by Gson. Products are sorted by offer price
 * both ways, by discount and by create date. Promotions and deals are sorted by their sequence
 * strings, which are compared as numbers.
 */
package com.evnoza.common.helper;

import static org.junit.Assert.assertEquals;

import com.evnoza.common.model.Deals;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.Promotion;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.List;

public class FilterHelperTest {

    /**
     * Three products chosen so each sort gives a different order: prices 300, 100 and 200;
     * discounts 12.3, 40 and 12.4; and create dates newest for b, then a, then c.
     */
    private static final String PRODUCTS = "[{productId:'a',offerPrice:300,percentageDiscount:12.3,createDate:'2020-05-01'},"
            + "{productId:'b',offerPrice:100,percentageDiscount:40,createDate:'2021-01-01'},"
            + "{productId:'c',offerPrice:200,percentageDiscount:12.4,createDate:'2019-12-31'}]";

    /**
     * Parses afresh on every call, so each sort starts from the same input order a, b, c.
     */
    private List<Product> products() {
        return new Gson().fromJson(PRODUCTS, new TypeToken<List<Product>>() {
        }.getType());
    }

    private static String ids(List<Product> list) {
        StringBuilder sb = new StringBuilder();
        for (Product p : list) {
            sb.append(p.getProductId());
        }
        return sb.toString();
    }

    @Test
    public void productSortsOrderByPriceDiscountAndDate() {
        // High to low gives a (300), c (200), b (100); low to high gives b, c, a.
        assertEquals("acb", ids(FilterHelper.sortByPriceHighToLow(products())));
        assertEquals("bca", ids(FilterHelper.sortByPriceLowToHigh(products())));
        // 12.3 and 12.4 round to the same percentage and keep their input order
        assertEquals("bac", ids(FilterHelper.sortByHighestDiscount(products())));
        // The expected order puts the oldest create date first: c, then a, then b.
        assertEquals("cab", ids(FilterHelper.sortByLatest(products())));
    }

    @Test
    public void promotionsAndDealsFollowTheirSequenceAsNumbers() {
        // Sequences 10, 2 and 1 compared as text would put 10 before 2; compared as numbers, z (1)
        // and then y (2) come first. Results are read from the same list, so the sort works in
        // place.
        List<Promotion> promotions = new Gson().fromJson("[{promoSeq:'10',entityId:'x'},{promoSeq:'2',entityId:'y'},"
                + "{promoSeq:'1',entityId:'z'}]", new TypeToken<List<Promotion>>() {
        }.getType());
        FilterHelper.sortByPromotion(promotions);
        assertEquals("z", promotions.get(0).getEntityId());
        assertEquals("y", promotions.get(1).getEntityId());

        List<Deals> deals = new Gson().fromJson("[{dealSeq:'10',categoryId:'x'},{dealSeq:'2',categoryId:'y'},"
                + "{dealSeq:'1',categoryId:'z'}]", new TypeToken<List<Deals>>() {
        }.getType());
        FilterHelper.sortByDeal(deals);
        assertEquals("z", deals.get(0).getCategoryId());
        assertEquals("y", deals.get(1).getCategoryId());
    }
}
