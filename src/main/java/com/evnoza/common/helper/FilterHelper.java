/*
 * Sorts product, promotion, deal and review lists and builds price-range filter entries. Each
 * sortBy method passes the caller's list to Collections.sort with one comparator and returns that
 * same list object, so the caller's list is reordered in place. The comparators order by creation
 * day, sequence number, offer price, rounded discount, likes or dislikes. Collections.sort is
 * stable, so items that compare equal keep their incoming order.
 */
package com.evnoza.common.helper;

import com.evnoza.common.model.Deals;
import com.evnoza.common.model.FilterValue;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.Promotion;
import com.evnoza.common.model.Review;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class FilterHelper {
    /**
     * Ascending by creation day, so the oldest product comes first.
     */
    public static List<Product> sortByLatest(List<Product> list) {
        // Sort by LatestComparator
        Collections.sort(list, new LatestComparator());

        return list;
    }

    /**
     * Ascending promotion sequence, so the lowest number comes first.
     */
    public static List<Promotion> sortByPromotion(List<Promotion> list) {
        // Sort by SortByAccPromo
        Collections.sort(list, new SortByAccPromo());

        return list;
    }

    /**
     * Ascending deal sequence, so the lowest number comes first.
     */
    public static List<Deals> sortByDeal(List<Deals> list) {
        // Sort by SortByAccDeal
        Collections.sort(list, new SortByAccDeal());

        return list;
    }

    /**
     * Cheapest offer price first.
     */
    public static List<Product> sortByPriceLowToHigh(List<Product> list) {
        // Sort by PriceLowToHighComparator
        Collections.sort(list, new PriceLowToHighComparator());

        return list;
    }

    /**
     * Most expensive offer price first.
     */
    public static List<Product> sortByPriceHighToLow(List<Product> list) {
        // Sort by PriceHighToLowComparator
        Collections.sort(list, new PriceHighToLowComparator());

        return list;
    }

    /**
     * Largest rounded discount percentage first.
     */
    public static List<Product> sortByHighestDiscount(List<Product> list) {
        // Sort by HighestDiscountComparator
        Collections.sort(list, new HighestDiscountComparator());

        return list;
    }

    /**
     * Reviews with the most likes come first.
     */
    public static List<Review> sortByHelpful(List<Review> list) {
        // Sort by MostHelpfulComparator
        Collections.sort(list, new MostHelpfulComparator());

        return list;
    }


    /**
     * Reviews with the most dislikes come first.
     */
    public static List<Review> sortByNotHelpful(List<Review> list) {
        // Sort by NotHelpfulComparator
        Collections.sort(list, new NotHelpfulComparator());

        return list;
    }

    /**
     * Builds five price buckets from start to end, each bucket beginning one past the previous
     * upper bound. For example, 0 and 100 give step 20: "0 - 20", "21 - 40", "41 - 60", "61 - 80",
     * "81 - 100". Equal bounds, or a range narrower than five, give a single "x - y" entry.
     */
    public static List<FilterValue> generatePriceList(Long start, Long end) {
        List<FilterValue> filterValues = new ArrayList<>();
        // A reversed range also takes this branch, because its difference is negative: 7 and 3
        // give the single entry "7 - 3".
        if (Objects.equals(start, end) || end - start < 5) {
            String str = start + " - " + end;
            FilterValue filterValue = new FilterValue();
            filterValue.setFilterValue(str);
            filterValues.add(filterValue);
        } else {
            // Split the range into five consecutive buckets
            Long step = (end - start) / 5;

            // Integer division drops the remainder, so the fifth bucket ends at start plus five
            // steps. For example, 0 and 103 give step 20, and the last entry is "81 - 100".
            Long endValue = start + step;
            for (int i = 0; i < 5; i++) {
                String str = start + " - " + endValue;
                FilterValue filterValue = new FilterValue();
                filterValue.setFilterValue(str);
                filterValues.add(filterValue);
                // Each later bucket starts one past the previous upper bound while the upper bound
                // advances by a full step. So after 0 - 20 comes 21 - 40, not 21 - 41.
                start = endValue + 1;
                endValue = endValue + step;
            }
        }
        return filterValues;
    }

    /**
     * Orders products by creation date parsed with the yyyy-MM-dd pattern, earlier first. Any text
     * after the day part is not read, so products from the same day compare equal.
     */
    static class LatestComparator implements Comparator<Product> {

        @Override
        public int compare(Product first, Product second) {
            // A new formatter is built for every comparison, so no SimpleDateFormat instance is
            // shared between calls.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date firstDate = null;
            Date secondDate = null;
            try {
                firstDate = dateFormat.parse(first.getCreateDate());
                secondDate = dateFormat.parse(second.getCreateDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (firstDate.compareTo(secondDate) > 0) {
                return 1;
            } else if (firstDate.compareTo(secondDate) < 0) {
                return -1;
            } else {
                return 0;
            }

        }

    }

    /**
     * Compares deal sequence values as integers, lower first. Equal sequences keep their input
     * order.
     */
    static class SortByAccDeal implements Comparator<Deals> {

        @Override
        public int compare(Deals first, Deals second) {
            if (Integer.valueOf(first.getDealSeq()) > Integer.valueOf(second.getDealSeq())) {
                return 1;
            } else if (Integer.valueOf(first.getDealSeq()) < Integer.valueOf(second.getDealSeq())) {
                return -1;
            } else {
                return 0;
            }

        }

    }

    /**
     * Compares promotion sequence values as integers, lower first. Equal sequences keep their
     * input order.
     */
    static class SortByAccPromo implements Comparator<Promotion> {

        @Override
        public int compare(Promotion first, Promotion second) {
            if (Integer.valueOf(first.getPromoSeq()) > Integer.valueOf(second.getPromoSeq())) {
                return 1;
            } else if (Integer.valueOf(first.getPromoSeq()) < Integer.valueOf(second.getPromoSeq())) {
                return -1;
            } else {
                return 0;
            }

        }

    }

    /**
     * Lower offer price sorts first. Equal prices keep their input order.
     */
    static class PriceLowToHighComparator implements Comparator<Product> {

        @Override
        public int compare(Product first, Product second) {
            if (first.getOfferPrice() > second.getOfferPrice()) {
                return 1;
            } else if (first.getOfferPrice() < second.getOfferPrice()) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Both percentages are rounded to the nearest whole number before comparing, and the higher
     * one sorts first. For example, 12.4 and 11.6 both round to 12 and tie.
     */
    static class HighestDiscountComparator implements Comparator<Product> {

        @Override
        public int compare(Product first, Product second) {
            if (Math.round(first.getPercentageDiscount()) < Math.round(second.getPercentageDiscount())) {
                return 1;
            } else if (Math.round(first.getPercentageDiscount()) > Math.round(second.getPercentageDiscount())) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Reverses the natural order of like counts, so a review with 9 likes comes before one with 3.
     */
    static class MostHelpfulComparator implements Comparator<Review> {

        @Override
        public int compare(Review first, Review second) {
            if (first.getLike() < second.getLike()) {
                return 1;
            } else if (first.getLike() > second.getLike()) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Reverses the natural order of dislike counts, so a review with more dislikes sorts earlier.
     */
    static class NotHelpfulComparator implements Comparator<Review> {

        @Override
        public int compare(Review first, Review second) {
            if (first.getDislike() < second.getDislike()) {
                return 1;
            } else if (first.getDislike() > second.getDislike()) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Mirror of PriceLowToHighComparator: a higher offer price returns -1 and sorts first.
     */
    static class PriceHighToLowComparator implements Comparator<Product> {

        @Override
        public int compare(Product first, Product second) {
            if (first.getOfferPrice() < second.getOfferPrice()) {
                return 1;
            } else if (first.getOfferPrice() > second.getOfferPrice()) {
                return -1;
            } else {
                return 0;
            }
        }

    }
}
