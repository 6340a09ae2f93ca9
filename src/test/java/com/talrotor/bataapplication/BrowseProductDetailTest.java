/*
 * Robolectric tests that open the product detail screen from a JSON-encoded Product extra and
 * check what it shows and where its clicks lead. open() is reused by BrowseReviewTest: it launches
 * the activity and blocks until the SKU text begins with the requested SKU, so every caller starts
 * from a loaded product. Size and color choices are RecyclerView rows that row() forces into
 * layout before reading, and the gallery pager is given an exact size for the same reason. Backend
 * requests are counted through stubs.shop().calls, while the recently viewed list and the pincode
 * are read from PreferenceUtil, which carries them from one opened product to the next within a
 * test.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evnoza.common.model.Product;
import com.evnoza.common.util.PreferenceUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.talrotor.bataapplication.adapter.SizeAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Viewing a product (swatches, sizes, prices, gallery, size chart, recently viewed, you may also like) and its pincode check. */
public class BrowseProductDetailTest extends ShopTestBase {

    /**
     * Only the product id and SKU travel in the extra; the name, prices and stock the tests assert
     * are not in it, so they must come from the screen's own loading.
     */
    static ProductDetailActivity open(String productId, String sku) {
        Product product = new Product();
        product.setProductId(productId);
        product.setSkuCode(sku);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("product", new Gson().toJson(product));
        ProductDetailActivity activity = launch(ProductDetailActivity.class, intent);
        // Waits on startsWith rather than equals because the shown SKU gains variant parts, e.g.
        // SKU101 is shown as SKU101-BLACK-4.
        waitUntil("the product detail", () -> text(activity, R.id.txt_sku).startsWith(sku));
        return activity;
    }

    /**
     * Measuring and laying out the list at 2000 by 2000 makes the layout manager create row views;
     * a row that is not laid out makes findViewByPosition return null, and so would any row past
     * that area.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 2000, 2000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void productShowsVariantsPricesGalleryAndSuggestions() {
        ProductDetailActivity activity = open("P101", "SKU101");
        assertEquals("Stride Block Heel Pump", text(activity, R.id.txt_product_name));
        assertEquals("\u20b91599.0", text(activity, R.id.txt_product_offer_price));
        assertEquals("\u20b91999.0", text(activity, R.id.txt_product_mrp));
        // 1999 - 1599 = 400 and 400 / 1999 is about 20.01 percent, so only the "(-20" prefix is
        // checked and the rounding is left free.
        assertTrue(text(activity, R.id.txt_product_discount).startsWith("(-20"));
        assertEquals("In Stock", text(activity, R.id.txt_product_status));
        assertEquals("SKU101-BLACK-4", text(activity, R.id.txt_sku));

        RecyclerView sizes = activity.findViewById(R.id.recycler_view_size);
        SizeAdapter sizeAdapter = (SizeAdapter) sizes.getAdapter();
        assertEquals("7", ((TextView) row(sizes, 3).findViewById(R.id.txt_size)).getText().toString());
        // A click on an out-of-stock size leaves the selection null, so a click alone does not
        // select; the in-stock size at position 1 then becomes the selected detail.
        row(sizes, 3).findViewById(R.id.layout_size).performClick();
        assertNull("Black 7 has no stock", sizeAdapter.getSelectedPilDetail());
        row(sizes, 1).findViewById(R.id.layout_size).performClick();
        assertEquals("5", sizeAdapter.getSelectedPilDetail().getSize());

        // Picking the second color changes only the color part of the shown SKU, from BLACK to
        // TAN, while the size part stays 4.
        row(activity.findViewById(R.id.recycler_view_color), 1).findViewById(R.id.layout_color).performClick();
        assertEquals("SKU101-TAN-4", text(activity, R.id.txt_sku));

        ViewPager gallery = activity.findViewById(R.id.viewpager_product_gallery);
        // An exact 1000 by 1000 spec lets the pager build its page views; the image in the child
        // at index 1 then sends a zoom intent with position 1, which ProductGalleryActivity uses
        // as its current page.
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        gallery.measure(exactly, exactly);
        gallery.layout(0, 0, 1000, 1000);
        ((ViewGroup) gallery.getChildAt(1)).findViewById(R.id.img_product).performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, zoom.getIntExtra("position", -1));
        ProductGalleryActivity galleryActivity = launch(ProductGalleryActivity.class, zoom);
        assertEquals(1, ((ViewPager) galleryActivity.findViewById(R.id.viewpager_product_gallery)).getCurrentItem());

        activity.findViewById(R.id.txt_size_chart).performClick();
        assertEquals(SizeChartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Share is a menu item and is expected to go out wrapped in a chooser intent.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Suggestions load on their own request, so the wait needs both the request and a filled
        // adapter before the card's visibility means anything.
        waitUntil("you may also like", () -> stubs.shop().calls.contains("GetYouMayAlsoLike")
                && ((RecyclerView) activity.findViewById(R.id.recycler_view_you_may_also_like)).getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_ymal).getVisibility());
        // With only P101 stored the recently viewed card stays gone; once P103 is opened the
        // stored list holds another product and the card shows.
        assertEquals("P101", PreferenceUtil.getRecentlyViewList(activity).get(0).getProductId());
        assertEquals(View.GONE, activity.findViewById(R.id.card_recently_view).getVisibility());
        assertEquals(View.VISIBLE, open("P103", "SKU103").findViewById(R.id.card_recently_view).getVisibility());
    }

    @Test
    public void standardSizeShowsAsStAndMixedSizesSort() {
        RecyclerView sizes = open("P111", "SKU111").findViewById(R.id.recycler_view_size);
        assertEquals("ST", ((TextView) row(sizes, 0).findViewById(R.id.txt_size)).getText().toString());

        // The backend's first variant of P112 is changed to a letter size before the screen opens,
        // so the sort has numeric and letter sizes to order: 5 comes first and XL after the
        // numbers.
        stubs.shop().variants("P112").get(0).size = "XL";
        RecyclerView mixed = open("P112", "SKU112").findViewById(R.id.recycler_view_size);
        assertEquals("5", ((TextView) row(mixed, 0).findViewById(R.id.txt_size)).getText().toString());
        assertEquals("XL", ((TextView) row(mixed, 3).findViewById(R.id.txt_size)).getText().toString());
    }

    @Test
    public void applyChecksPincodeServiceability() {
        ProductDetailActivity activity = open("P101", "SKU101");
        EditText pincode = activity.findViewById(R.id.edt_pincode);
        TextInputLayout input = activity.findViewById(R.id.input_pincode);
        // A blank entry is refused with an error on the TextInputLayout and sends no request,
        // which the count of 2 later on confirms.
        pincode.setText(" ");
        activity.findViewById(R.id.btn_apply).performClick();
        assertEquals("Enter valid pincode", input.getError().toString());

        pincode.setText("560001");
        activity.findViewById(R.id.btn_apply).performClick();
        // A valid pincode clears the error, and once the answer arrives the pincode is stored in
        // preferences.
        assertNull(input.getError());
        waitUntil("serviceable", () -> text(activity, R.id.txt_pincode_status).equals("Pincode is serviceable"));
        assertEquals("560001", PreferenceUtil.getPincode(activity));

        pincode.setText("999999");
        activity.findViewById(R.id.btn_apply).performClick();
        waitUntil("not serviceable", () -> text(activity, R.id.txt_pincode_status).equals("Pincode is not serviceable"));
        // Two requests, one per valid pincode; the blank attempt added none.
        assertEquals(2, stubs.shop().calls.stream().filter("GetPincodeServiceability"::equals).count());

        // the next product checks the stored pincode by itself
        ProductDetailActivity next = open("P103", "SKU103");
        // The stored pincode from the earlier screen is prefilled and checked without a click,
        // raising the request count to 3.
        assertEquals("999999", ((EditText) next.findViewById(R.id.edt_pincode)).getText().toString());
        waitUntil("not serviceable unasked", () -> text(next, R.id.txt_pincode_status).equals("Pincode is not serviceable"));
        assertEquals(3, stubs.shop().calls.stream().filter("GetPincodeServiceability"::equals).count());
    }
}
