/*
 * Drives ProductDetailActivity under Robolectric against the shop backend reached through
 * stubs.shop(), and checks what adding to the bag and saving to the wish list send and show. open
 * builds the product extra and waits for the size rows. tapSize selects a size, click presses a
 * button and waits for its message, and bar flattens the screen's texts so badge counts can be
 * matched. Each button press is preceded by a size tap, since the size, stock and duplicate checks
 * all show up only when a button is pressed.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: add to bag and save to wish list from ProductDetailActivity. */
public class BagAddTest extends ShopTestBase {

    private ProductDetailActivity open(String productId, String tag) {
        // The extra is a JSON product whose skuCode is "SKU" plus the id without its first
        // character, with tag added only when given: open("P204", "soldOut") sends
        // {"productId":"P204","skuCode":"SKU204","tag":"soldOut"}.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("product", "{\"productId\":\"" + productId + "\",\"skuCode\":\"SKU" + productId.substring(1)
                        + "\"" + (tag == null ? "" : ",\"tag\":\"" + tag + "\"") + "}");
        ProductDetailActivity activity = launch(ProductDetailActivity.class, intent);
        // Returns only after the size list has at least one attached row, because tapSize can
        // reach nothing before then.
        waitUntil("the sizes", () -> ((RecyclerView) activity.findViewById(R.id.recycler_view_size)).getChildCount() > 0);
        return activity;
    }

    private static void tapSize(ProductDetailActivity activity, String size) {
        RecyclerView sizes = activity.findViewById(R.id.recycler_view_size);
        // Only attached rows are searched, and every row whose label equals the size is clicked; a
        // size with no row clicks nothing, and the next button press then shows "Please select
        // size.".
        for (int i = 0; i < sizes.getChildCount(); i++) {
            View row = sizes.getChildAt(i);
            if (size.equals(((TextView) row.findViewById(R.id.txt_size)).getText().toString())) {
                row.performClick();
            }
        }
    }

    private static void click(ProductDetailActivity activity, int id, String message) {
        activity.findViewById(id).performClick();
        // The message is searched for among all texts under the window's decor view, so it matches
        // wherever in the window it appears.
        waitUntil(message, () -> texts(activity.getWindow().getDecorView()).contains(message));
    }

    private static String bar(ProductDetailActivity activity) {
        // Texts are joined in view order with "|", so "Cart|1" matches a count of 1 shown right
        // after the "Cart" label.
        return String.join("|", texts(activity.getWindow().getDecorView()));
    }

    @Test
    public void addsToBagAndSavesToWishList() {
        User user = signIn();
        ProductDetailActivity activity = open("P101", null);
        tapSize(activity, "5");
        click(activity, R.id.txt_add_to_bag, "Product added to cart successfully!!");
        ShopBackend.Cart cart = stubs.shop().cart(user.getUserId());
        assertEquals("SKU101-BLACK-5", cart.bag.get(0).pilSkuCode);
        waitUntil("the bag badge", () -> bar(activity).contains("Cart|1"));

        // the same size again: refused on the device, before any call
        int calls = stubs.shop().calls.size();
        click(activity, R.id.txt_save, "Product already present in cart.");
        tapSize(activity, "6");
        click(activity, R.id.txt_save, "Product added to wishlist successfully!");
        // Exactly one call more than before the refused save: the save of size 6.
        assertEquals(calls + 1, stubs.shop().calls.size());
        assertEquals("SKU101-BLACK-6", cart.wish.get(0).pilSkuCode);
        waitUntil("the wish list badge", () -> bar(activity).contains("Wishlist|1"));
        // Size 6 is now on the wish list, so adding that same size to the bag is refused and the
        // bag keeps its single size 5 line.
        click(activity, R.id.txt_add_to_bag, "Product already present in saved items.");
        assertEquals(1, cart.bag.size());
    }

    @Test
    public void refusesWithoutSizeOrSignInAndOutOfStock() {
        // signed out: the sign-in screen
        ProductDetailActivity activity = open("P101", null);
        activity.findViewById(R.id.txt_add_to_bag).performClick();
        // While signed out, the add button starts SignInActivity with an empty option extra
        // instead of changing any cart.
        Intent next = nextStarted(activity);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("option"));

        User user = signIn();
        // Black 7 has no stock: its tap selects nothing
        tapSize(activity, "7");
        click(activity, R.id.txt_add_to_bag, "Please select size.");

        // stock gone after the page loaded: the stand-in's refusal is shown
        tapSize(activity, "4");
        stubs.shop().variants("P101").get(0).stockQuantity = 0L;
        click(activity, R.id.txt_add_to_bag, "This product is out of stock.");
        // The refused add leaves the signed-in user's bag on the backend empty.
        assertTrue(stubs.shop().cart(user.getUserId()).bag.isEmpty());

        // sold out: every size greyed, "Out Of Stock"
        ProductDetailActivity soldOut = open("P204", "soldOut");
        assertEquals("Out Of Stock", text(soldOut, R.id.txt_product_status));
        // Size 8 of the sold-out product selects nothing, so saving is refused as if no size were
        // chosen.
        tapSize(soldOut, "8");
        click(soldOut, R.id.txt_save, "Please select size.");
    }
}
