/*
 * Checks Product.containsFilter over four groups: sizes, brands, colours and price ranges. An
 * empty group matches anything, a non-empty group needs at least one hit, and every group must
 * match. Ranges are "low - high" strings tested against the offer price of 500, with both ends
 * counted, as the 0 - 500 case shows.
 */
package com.evnoza.common.model;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

public class ProductTest {

    private final Product shoe = new Gson().fromJson(
            "{sizes:['7','8'],brandName:'Bata',colors:['Black','Brown'],offerPrice:500}", Product.class);
    private final List<String> none = emptyList();

    @Test
    public void matchesWhenEachSelectedGroupHasOneOfItsValues() {
        assertTrue(shoe.containsFilter(none, none, none, none));
        assertTrue(shoe.containsFilter(asList("6", "8"), asList("Bata"), asList("Brown"),
                asList("0 - 100", "500 - 1000")));
        assertTrue(shoe.containsFilter(none, none, none, asList("0 - 500")));
    }

    @Test
    public void failsWhenAnySelectedGroupMisses() {
        assertFalse(shoe.containsFilter(asList("9"), none, none, none));
        assertFalse(shoe.containsFilter(asList("8"), asList("Power"), none, none));
        assertFalse(shoe.containsFilter(none, none, asList("Red"), none));
        // 500 lies between 0 - 499 and 501 - 1000, so neither range holds it.
        assertFalse(shoe.containsFilter(none, none, none, asList("0 - 499", "501 - 1000")));
    }
}
