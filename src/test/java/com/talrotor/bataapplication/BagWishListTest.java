/*
 * Covers the wish list page of CartActivity for a signed-in user. Lines seeded on the backend with
 * serverLine as wish list lines are moved to the bag or removed through each row's popup menu.
 * Each step is then checked against both the backend cart and both pager pages, using
 * BagCartTest's static helpers.
 */
package com.talrotor.bataapplication;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.IOException;

import stubs.ShopBackend;

import static com.talrotor.bataapplication.BagCartTest.open;
import static com.talrotor.bataapplication.BagCartTest.pick;
import static com.talrotor.bataapplication.BagCartTest.row;
import static com.talrotor.bataapplication.BagCartTest.serverLine;
import static com.talrotor.bataapplication.BagCartTest.shows;
import static com.talrotor.bataapplication.BagCartTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: the wish list, page 1 of CartActivity with WishListFragment. */
@Config(qualifiers = "w411dp-h1600dp")
public class BagWishListTest extends ShopTestBase {

    @Test
    public void movesToBagAndRemoves() throws IOException {
        signIn();
        serverLine("SKU101-BLACK-5", "Y");
        serverLine("SKU104-GREY-5", "Y");
        CartActivity activity = open(CartActivity.class, "wishlist");
        // The "wishlist" option opens the pager on page 1 instead of the bag.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        shows(activity, 1, "Your Wishlist");
        ShopBackend.Cart cart = stubs.shop().cart("U1001");

        pick(row(activity, 1, "Stride Block Heel Pump"), "Move to Bag");
        toast("move to bag", "Cart/Wish List successfully updated!!");
        assertEquals("SKU101-BLACK-5", cart.bag.get(0).pilSkuCode);
        assertEquals(1, cart.wish.size());
        row(activity, 0, "Stride Block Heel Pump");
        // The moved line now shows on the bag page, and the sub total is its own 1599.
        shows(activity, 0, "Sub Total : \u20B91599.0");

        pick(row(activity, 1, "Healthstep Cushion Flat"), "Remove");
        toast("remove", "Cart/Wish List successfully updated!!");
        assertTrue(cart.wish.isEmpty());
        // With the wish list empty, the page shows the empty message followed by Continue
        // Shopping, and that button finishes the screen.
        shows(activity, 1, activity.getString(R.string.whishlist_message) + "|Continue Shopping");
        activity.findViewById(R.id.btn_continue_shopping).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sizeWithoutStockStaysSaved() throws IOException {
        signIn();
        // Black size 7 has no stock, so the move is refused: the line stays on the wish list page
        // and the bag page stays empty.
        serverLine("SKU101-BLACK-7", "Y");
        CartActivity activity = open(CartActivity.class, "wishlist");
        pick(row(activity, 1, "Stride Block Heel Pump"), "Move to Bag");
        toast("the refusal", "This product is out of stock.");
        ShopBackend.Cart cart = stubs.shop().cart("U1001");
        assertTrue(cart.bag.isEmpty());
        assertEquals(1, cart.wish.size());
        row(activity, 1, "Stride Block Heel Pump");
        shows(activity, 0, "Your Shopping Bag is Empty");
    }
}
