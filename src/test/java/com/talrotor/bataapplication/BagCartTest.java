/*
 * Exercises the two pages of CartActivity, the bag at pager position 0 and the wish list at 1. It
 * covers a signed-in user, whose changes go to the backend, and a guest, whose changes stay in the
 * in-memory order held by ApplicationHelper. serverLine seeds the backend cart through the app's
 * own HttpInvoker before the screen opens. open, page, row and shows locate pages, rows and text;
 * pick and quantity act through a row's popup menu and dialog; toast matches the latest toast and
 * clears it. The other bag test classes import these static helpers, and the tall screen qualifier
 * keeps every row attached for row and shows.
 */
package com.talrotor.bataapplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.OrderHelper;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: the bag in CartActivity with CartFragment, and "Add from wishlist". A tall screen shows every row. */
@Config(qualifiers = "w411dp-h1600dp")
public class BagCartTest extends ShopTestBase {

    /** A line the signed-in user put in the bag ("N") or wish list ("Y") on an earlier visit. */
    static void serverLine(String sku, String wishList) throws IOException {
        // The line goes out as an ADD of quantity 1 for user U1001 in the same ProcessSubOrder
        // request the app sends, so the backend holds it before any screen asks for the cart.
        SubOrder line = new SubOrder();
        line.setUserId("U1001");
        line.setPilSkuCode(sku);
        line.setAction("ADD");
        line.setIsWishListCart(wishList);
        line.setQuantity(1L);
        Common common = new Common();
        common.setApiName("ProcessSubOrder");
        common.setRequest(new Gson().toJson(line));
        new HttpInvoker().loadFromNetwork(RuntimeEnvironment.getApplication(), common);
    }

    static <T extends CartActivity> T open(Class<T> cls, String option) {
        T activity = launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("option", option));
        // The wish list header view is taken as the sign that the pager's pages exist.
        waitUntil("the pages", () -> activity.findViewById(R.id.txt_your_wishlist) != null);
        return activity;
    }

    static View page(CartActivity activity, int position) {
        // The tag is the one FragmentPagerAdapter gives its fragments, "android:switcher:" plus
        // the pager id and position, so position 0 finds the bag fragment and 1 the wish list
        // fragment.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    static String pageText(CartActivity activity, int position) {
        return String.join("|", texts(page(activity, position)));
    }

    static View row(CartActivity activity, int position, String name) {
        // A one-element array lets the lambda hand the matched row out; if several rows contain
        // the name, the last one found is returned.
        View[] found = new View[1];
        waitUntil(name + " on page " + position, () -> {
            RecyclerView list = page(activity, position).findViewById(R.id.recycler_view);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(name)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void shows(CartActivity activity, int position, String text) {
        waitUntil(text, () -> pageText(activity, position).contains(text));
    }

    /** Opens the row's popup menu and picks the item with that title. */
    static void pick(View row, String title) {
        row.findViewById(R.id.img_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // The popup content is either the ListView itself or a container holding it as its first
        // child, and both shapes are handled.
        ListView list = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                // Every item whose title matches is clicked, with a null view and id 0; a title
                // with no match clicks nothing.
                list.performItemClick(null, i, 0);
            }
        }
    }

    static void toast(String what, String text) {
        waitUntil(what, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // The reset after a match stops the same text from satisfying the next toast call before a
        // new toast appears.
        ShadowToast.reset();
    }

    /** Picks "Change Quantity", sets the picker and presses OK; returns the picker's range. */
    private static String quantity(View row, int value) {
        pick(row, "Change Quantity");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        picker.setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The range is read after OK, e.g. "1..3" for a guest line whose maxPurchaseQty is 3.
        return picker.getMinValue() + ".." + picker.getMaxValue();
    }

    @Test
    public void signedInBagChangesOnTheServer() throws IOException {
        signIn();
        serverLine("SKU101-BLACK-5", "N");
        serverLine("SKU104-GREY-5", "N");
        serverLine("SKU103-BEIGE-5", "N");
        CartActivity activity = open(CartActivity.class, "cart");
        ShopBackend.Cart cart = stubs.shop().cart("U1001");
        // The three seeded lines add up at the offer prices these tests use: 1599 + 1499 + 999 =
        // 4097.
        shows(activity, 0, "Sub Total : \u20B94097.0|Shipping Charges : \u20B90.0"
                + "|You Saved : \u20B9700.0|Total Payable : \u20B94097.0|Add from Wishlist|Continue to Checkout");

        assertEquals("1..2", quantity(row(activity, 0, "Healthstep Cushion Flat"), 2));
        toast("quantity", "Cart/Wish List successfully updated!!");
        // The new quantity is checked on the second seeded line, SKU104, in the backend cart.
        assertEquals(Long.valueOf(2), cart.bag.get(1).quantity);
        shows(activity, 0, "Healthstep Cushion Flat|\u20b91499.00|Size : 5|Color : Grey|Quantity : 2");

        pick(row(activity, 0, "Stride Block Heel Pump"), "Save for Later");
        toast("save for later", "Cart/Wish List successfully updated!!");
        assertEquals("SKU101-BLACK-5", cart.wish.get(0).pilSkuCode);
        // Save for Later moves the row onto the wish list page as well as into the backend's wish
        // list.
        shows(activity, 1, "Stride Block Heel Pump");

        pick(row(activity, 0, "Comfort Walk Ballet Flat"), "Remove");
        toast("remove", "Cart/Wish List successfully updated!!");
        assertEquals(1, cart.bag.size());
        // Only Healthstep at quantity 2 remains, 2 × 1499 = 2998, and with no discounted line left
        // the You Saved row is gone.
        shows(activity, 0, "Sub Total : \u20B92998.0|Shipping Charges : \u20B90.0|Total Payable : \u20B92998.0");

        activity.findViewById(R.id.btn_continue_to_checkout).performClick();
        assertEquals(ChooseAddressActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guestBagChangesOnTheDeviceOnly() {
        // A guest with an empty bag sees the empty state, where the checkout button finishes the
        // screen and starts nothing.
        CartActivity empty = open(CartActivity.class, "cart");
        assertTrue(texts(page(empty, 0)).containsAll(Arrays.asList("Your Shopping Bag is Empty", "Start Shopping")));
        empty.findViewById(R.id.btn_continue_to_checkout).performClick();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedActivity());

        // The guest bag lives in the in-memory order: prepareOrder creates it, lines are appended
        // to its sub-order list, and setCartTotal recomputes totals before the screen opens and
        // reads them.
        OrderHelper.prepareOrder(RuntimeEnvironment.getApplication());
        List<SubOrder> lines = ApplicationHelper.getInstance().getOrder().getSubOrders();
        lines.add(new Gson().fromJson("{pilSkuCode:'SKU104-GREY-5',productName:'Healthstep Cushion Flat',offerPrice:1499.0,"
                + "mrp:1499.0,quantity:1,maxPurchaseQty:3}", SubOrder.class));
        lines.add(new Gson().fromJson("{pilSkuCode:'SKU103-BEIGE-5',productName:'Comfort Walk Ballet Flat',offerPrice:999.0,"
                + "mrp:1299.0,quantity:1}", SubOrder.class));
        OrderHelper.setCartTotal();
        CartActivity activity = open(CartActivity.class, "cart");

        assertEquals("1..3", quantity(row(activity, 0, "Healthstep Cushion Flat"), 3));
        shows(activity, 0, "Quantity : 3");
        // 3 × 1499 + 999 = 5496.
        shows(activity, 0, "Sub Total : \u20B95496.0");
        pick(row(activity, 0, "Comfort Walk Ballet Flat"), "Save for Later");
        // A guest cannot save for later: only the login hint appears and the row stays in the bag,
        // which the next pick relies on.
        waitUntil("the login hint", () -> texts(activity.getWindow().getDecorView()).contains("To do this you need to login first."));
        pick(row(activity, 0, "Comfort Walk Ballet Flat"), "Remove");
        assertEquals(1, lines.size());
        // Removing Comfort Walk leaves 3 × 1499 = 4497, and it shrinks the same list the lines
        // were added to.
        shows(activity, 0, "Sub Total : \u20B94497.0");
        // None of the guest's changes reached the backend's ProcessSubOrder.
        assertFalse(stubs.shop().calls.contains("ProcessSubOrder"));

        activity.findViewById(R.id.btn_continue_to_checkout).performClick();
        Intent next = nextStarted(activity);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        // A guest at checkout is sent to SignInActivity with option "checkout".
        assertEquals("checkout", next.getStringExtra("option"));
    }

    /** Records the page CartFragment asks for; the pager clamps any index past its last page. */
    public static class RecordingCartActivity extends CartActivity {
        /**
         * Stays -1 until setCurrentItem is called, so an unchanged value means no page was asked
         * for.
         */
        int requested = -1;

        @Override
        public void setCurrentItem(int item, boolean smoothScroll) {
            requested = item;
            // The index is stored before the pager sees it, so it holds what was asked for even
            // when the pager shows another page.
            super.setCurrentItem(item, smoothScroll);
        }
    }

    @Test
    public void addFromWishlistShowsTheWishListPage() {
        signIn();
        RecordingCartActivity activity = open(RecordingCartActivity.class, "cart");
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        activity.findViewById(R.id.btn_add_from_whislist).performClick();
        assertEquals(1, activity.requested);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
    }
}
