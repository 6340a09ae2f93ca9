/*
 * Drives cash-on-delivery checkout end to end against the stub backends: each test fills the bag
 * with bag, sets the address with chooseAddress, opens PaymentActivity with pay and types the
 * shown code with payCod. The first test checks that a spoiled code is refused on the client and
 * then that the right code places the order, empties the server cart, starts OrderStatusActivity
 * and reports the sale with the campaign key. The second checks that a total brought under the
 * cash-on-delivery minimum by redeeming points is refused before any order is placed.
 */
package com.talrotor.bataapplication;

import android.content.Intent;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;

import java.util.Map;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 9: cash on delivery places the order from the server cart and thanks the user. */
public class CheckoutCodTest extends CheckoutBase {

    @Test
    public void placesTheOrderAndThanksTheUser() throws Exception {
        // Written first so that cpi_data.txt exists when the sale is tracked; the tracked call
        // must carry its SSKEY, checked at the end.
        campaignInstall();
        bag("SKU101-BLACK-5");
        chooseAddress();
        PaymentActivity payment = pay();
        // A spoiled code must be caught before any request: the input shows its error and no
        // PlaceOrder reaches the shop stub.
        payCod(payment, false);
        assertEquals("Invalid code", ((TextInputLayout) tab(payment, 0).getView().findViewById(R.id.input_code)).getError().toString());
        assertFalse(stubs.shop().calls.contains("PlaceOrder"));

        payCod(payment, true);
        // The intent the right code starts is kept, since it is also used to launch the status
        // screen below.
        Intent next = nextStarted(payment);
        assertEquals(OrderStatusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("success", next.getStringExtra("status"));
        // The online extra is N for cash on delivery; the back-press test in the online checkout
        // expects Y.
        assertEquals("N", next.getStringExtra("online"));
        ShopBackend.Order placed = stubs.shop().orders().get(0);
        assertEquals("Cash On Delivery", placed.paymentMode);
        assertEquals("A1001", placed.shippingAddressId);
        // the order's walletAmount (the balance of 200) is always sent with PlaceOrder
        assertEquals(Double.valueOf(1399.0), placed.netPayable);
        // Placing the order must also empty the server-side cart of user U1001.
        assertTrue(stubs.shop().cart("U1001").bag.isEmpty());

        // The status screen is launched with the exact intent the payment screen started, so its
        // status and online extras pick the thanks text.
        OrderStatusActivity status = launch(OrderStatusActivity.class, next);
        assertEquals("Thank you for your order!", text(status, R.id.txt_order));
        assertEquals("Your order " + placed.orderId + " has been placed successfully. Please pay cash on delivery.",
                text(status, R.id.txt_order_status));
        // The sale report arrives later, so the test waits until exactly one tracker call exists
        // before reading it.
        waitUntil("the sale tracked", () -> stubs.tracker().calls.size() == 1);
        Map<String, String> sale = stubs.tracker().calls.get(0);
        assertEquals("Sale", sale.get("EX1"));
        // STATUS carries the net payable and APPID the placed order's id.
        assertEquals("1399.0", sale.get("STATUS"));
        assertEquals(placed.orderId, sale.get("APPID"));
        assertEquals("summer", sale.get("SSKEY"));
    }

    @Test
    public void refusesTotalsBelow499() throws Exception {
        // A different SKU from the first test; after redeeming points its net payable falls to
        // 249.0, under the 499 minimum.
        bag("SKU304-BLUE-10");
        chooseAddress();
        PaymentActivity payment = pay();
        payment.findViewById(R.id.btn_redeam).performClick();
        waitUntil("points taken off", () -> order().getNetPayable() == 249.0);
        // The right code is typed, so only the minimum cart value can stop the order.
        payCod(payment, true);
        waitUntil("refused", () -> shown(payment, "Minimum cart value ₹499 required for Cash On Delivery"));
        assertFalse(stubs.shop().calls.contains("PlaceOrder"));
    }
}
