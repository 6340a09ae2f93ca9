/*
 * Robolectric tests for the product list screen, opened from a JSON Category extra plus an
 * optional brandId. The "shown/total styles" text is the loading signal: styles() blocks until it
 * reads as expected, so each step asserts only after the list has settled. Paging is driven by
 * scrolling far down and counted through GetProductList requests in stubs.shop().calls. Sorting
 * picks an item in the latest dialog, and filtering starts FilterActivity for a result that is
 * handed back with receiveResult, reusing the same request intent.
 */
package com.talrotor.bataapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.model.Category;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product list: paging, sorting, filtering, the four list kinds and the empty state. */
public class BrowseProductListTest extends ShopTestBase {

    /**
     * The category type letter picks the list kind, C, E, B or S in these tests; brandId is added
     * only when given.
     */
    private static ProductListActivity open(String id, String name, String type, String brandId) {
        Category category = new Category();
        category.setCategoryId(id);
        category.setCategoryName(name);
        category.setCategoryType(type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class)
                .putExtra("category", new Gson().toJson(category));
        if (brandId != null) {
            intent.putExtra("brandId", brandId);
        }
        return launch(ProductListActivity.class, intent);
    }

    /**
     * Returns the expected text so a call can stand as a value; it only waits and asserts nothing
     * itself.
     */
    private static String styles(ProductListActivity activity, String expected) {
        waitUntil(expected, () -> text(activity, R.id.txt_total_styles).equals(expected));
        return expected;
    }

    /**
     * Lays out a tall area so row 0 exists, then reads its product name to show which product a
     * sort put first.
     */
    private static String first(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.txt_product_name)).getText().toString();
    }

    /**
     * which is the position in the sort dialog's list, passed as both position and id; no row view
     * is passed.
     */
    private static void sort(ProductListActivity activity, int which) {
        activity.findViewById(R.id.action_sort).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, which, which);
    }

    @Test
    public void categoryPagesSortsFiltersAndOpensProduct() {
        ProductListActivity activity = open("1", "WOMEN", "C", null);
        // The first page shows 10 of 12; scrolling past the end fetches the last 2, making two
        // list requests in all.
        styles(activity, "10/12 styles");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.scrollBy(0, 100000);
        styles(activity, "12/12 styles");
        assertEquals(2, stubs.shop().calls.stream().filter("GetProductList"::equals).count());

        sort(activity, 0);
        assertEquals("Claire Stiletto Sandal", first(list));
        sort(activity, 1);
        assertEquals("Healthstep Slide W", first(list));
        sort(activity, 2);
        assertEquals("Pulse Sport Runner W", first(list));
        sort(activity, 3);
        // "Latest" orders by creation date from the oldest (FilterHelper.LatestComparator)
        assertEquals("Northline Canvas Sneaker W", first(list));

        // After the Latest sort the top row is P106, and clicking it puts that product's JSON into
        // the detail intent.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.card_view).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("product").contains("P106"));

        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.action_filter).performClick();
        // The filter is started for a result; the same intent is reused later so the list can
        // match the result to its request.
        Intent filterIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        FilterActivity filter = launch(FilterActivity.class, filterIntent);
        filter.findViewById(R.id.layout_brand).performClick();
        waitUntil("the brand list", () -> texts(filter.findViewById(R.id.frame_filter)).contains("Stride"));
        RecyclerView brands = filter.findViewById(R.id.frame_filter).findViewById(R.id.recycler_view);
        brands.measure(0, 0);
        brands.layout(0, 0, 1000, 4000);
        // The brand row's position is not known, so every laid-out row is checked and the matching
        // one's checkbox is clicked.
        for (int i = 0; i < brands.getChildCount(); i++) {
            if (texts(brands.getChildAt(i)).contains("Stride")) {
                brands.getChildAt(i).findViewById(R.id.chk_filter).performClick();
            }
        }
        assertEquals("1", text(filter, R.id.txt_brand_count));
        shadowOf(filter).clickMenuItem(R.id.action_apply);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        shadowOf(activity).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // With a filter on, the count shows without a total, here two matching styles.
        styles(activity, "2 styles");
        // The activity keeps the chosen brands in its brands field after the result is applied.
        assertEquals("[Stride]", activity.brands.toString());
    }

    @Test
    public void pagingGoesOnAfterNoNetworkAndKeepsTheFilter() {
        ProductListActivity activity = open("1", "WOMEN", "C", null);
        styles(activity, "10/12 styles");
        activity.findViewById(R.id.action_filter).performClick();
        Intent filterIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result is built by hand as JSON arrays: sizes, brands and colors empty and one price
        // range, so only the price range narrows the list to 9.
        shadowOf(activity).receiveResult(filterIntent, Activity.RESULT_OK, new Intent().putExtra("sizes", "[]")
                .putExtra("brands", "[]").putExtra("colors", "[]").putExtra("prices", "[\"0 - 2400\"]"));
        styles(activity, "9 styles");

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network reads as offline; the scroll then asks for the next page while
        // offline, and idling the main looper runs what that posted.
        shadowOf(cm).setActiveNetworkInfo(null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(online);
        // Scrolling up and down again asks for the page once more, now online; the list grows to
        // 11 with the price filter kept, and only 2 list requests exist, so the offline attempt
        // sent none.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        styles(activity, "11 styles");
        assertEquals(2, stubs.shop().calls.stream().filter("GetProductList"::equals).count());
    }

    @Test
    public void entityBrandAndSearchListsAndEmptyState() {
        // One list per kind: entity, brand by category id, brand by brandId with an empty category
        // id, and search by name.
        styles(open("4", "promotion", "E", null), "6/6 styles");
        styles(open("B4", "promotion", "B", null), "4/4 styles");
        styles(open("", "Stride", "B", "B1"), "3/3 styles");
        styles(open("", "sneaker", "S", null), "5/5 styles");

        // The wait also needs exactly five requests, so each of the five opened lists made one
        // request and no more, all of them list requests.
        ProductListActivity none = open("", "zzz", "S", null);
        waitUntil("the empty text", () -> none.findViewById(R.id.txt_empty).getVisibility() == View.VISIBLE
                && text(none, R.id.txt_empty).equals("No styles found") && stubs.shop().calls.size() == 5);
        assertTrue(stubs.shop().calls.stream().allMatch("GetProductList"::equals));
    }
}
