/*
 * Exercises OrderHelper's cart, which lives on the order held by the shared ApplicationHelper.
 * Each add parses a PilDetail from JSON and adds it together with a product whose maximum purchase
 * quantity is 3. Assertions then read the line count, the order's MRP total and both payable
 * figures. Tests cover line order, repeated lines, removal one at a time, quantity updates and
 * removal when no order exists. Helper state is destroyed around every test so no cart carries
 * over.
 */
package com.evnoza.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evnoza.common.model.Order;
import com.evnoza.common.model.PilDetail;
import com.evnoza.common.model.ProductDetail;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.model.User;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ProductDetail detail = new Gson().fromJson("{productId:'P',maxPurchaseQty:3}", ProductDetail.class);

    /**
     * Runs both before and after each test, because getInstance hands back one shared helper whose
     * order would otherwise survive into the next test.
     */
    @Before
    @After
    public void reset() {
        ApplicationHelper.getInstance().destroy();
    }

    /**
     * Adds one line for the SKU with a single gallery image; mrp feeds the order amount and offer
     * feeds the payable totals, as assertCart's figures show.
     */
    private void add(String sku, double mrp, double offer) {
        PilDetail pil = new Gson().fromJson("{pilSkuCode:'" + sku + "',mrp:" + mrp + ",offerPrice:" + offer
                + ",galleries:[{image:'x'}]}", PilDetail.class);
        OrderHelper.addProductToCart(context, pil, detail);
    }

    private Order order() {
        return ApplicationHelper.getInstance().getOrder();
    }

    /**
     * Every test here expects net payable and total payable to be equal.
     */
    private void assertCart(int count, double mrpTotal, double payable) {
        assertEquals(count, OrderHelper.getOrderCount());
        assertEquals(mrpTotal, order().getOrderAmount(), 0);
        assertEquals(payable, order().getNetPayable(), 0);
        assertEquals(payable, order().getTotalPayable(), 0);
    }

    @Test
    public void guestAddPutsNewestLineFirstWithoutTheStoredUser() {
        User user = new User();
        user.setUserId("u1");
        ApplicationHelper.getInstance().setUser(context, user);

        // Totals are MRP 500 + 300 = 800 and payable 400 + 250 = 650. The newer line B is listed
        // first, and the stored user's id is not put on the order.
        add("A", 500, 400);
        add("B", 300, 250);

        assertEquals("B", order().getSubOrders().get(0).getPilSkuCode());
        assertTrue(OrderHelper.checkProductInCart("A"));
        assertNull(order().getUserId());
        assertCart(2, 800, 650);
    }

    @Test
    public void sameLineTwiceGivesTwoLinesAndRemoveTakesOneAtATime() {
        // The same SKU added twice gives two lines of quantity one rather than one merged line, so
        // each removal by SKU takes away only one of them.
        add("A", 500, 400);
        add("A", 500, 400);
        assertEquals(2, order().getSubOrders().size());
        assertCart(2, 1000, 800);

        OrderHelper.removeProductFromCart("A");
        assertTrue(OrderHelper.checkProductInCart("A"));
        assertCart(1, 500, 400);

        OrderHelper.removeProductFromCart("A");
        assertFalse(OrderHelper.checkProductInCart("A"));
        assertCart(0, 0, 0);
    }

    @Test
    public void lineStartsAtOneAndCarriesTheProductMaximum() {
        add("A", 500, 400);
        SubOrder line = order().getSubOrders().get(0);
        assertEquals(Long.valueOf(1), line.getQuantity());
        assertEquals(Long.valueOf(3), line.getMaxPurchaseQty());

        // Raising the quantity to the maximum of 3 counts units, not lines: 3 × 500 = 1500 MRP and
        // 3 × 400 = 1200 payable.
        OrderHelper.updateProductQuantity(line, line.getMaxPurchaseQty());
        assertCart(3, 1500, 1200);
    }

    @Test
    public void removeBeforeAnyOrderLeavesNoOrder() {
        // Removing with no order yet leaves the order null rather than creating an empty one.
        OrderHelper.removeProductFromCart("A");
        assertNull(order());
    }
}
