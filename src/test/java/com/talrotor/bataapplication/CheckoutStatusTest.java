/*
 * Tests OrderStatusActivity's loyalty work and how it clears the order cached in
 * ApplicationHelper. The first test redeems and verifies points on PaymentActivity, pays cash on
 * delivery, then checks that the status screen turns the held points into a redemption for the
 * placed order and that continue shopping clears the order and finishes. The others check that
 * back press or stop clears the order, and that a down loyalty host shows an error.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.widget.EditText;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 11: OrderStatusActivity confirms the loyalty redemption and clears the cached order on leaving. */
public class CheckoutStatusTest extends CheckoutBase {

    private static final String MOBILE = "9876543210";

    @Test
    public void confirmsRedeemedPointsForTheOrder() throws Exception {
        bag("SKU101-BLACK-5");
        chooseAddress();
        PaymentActivity payment = pay();
        payment.findViewById(R.id.btn_redeam).performClick();
        // A bill number on the order shows the redemption request was answered and a code sent.
        waitUntil("the code asked", () -> order().getBillNo() != null);
        ((EditText) payment.findViewById(R.id.edt_otp)).setText(stubs.easyRewardz().lastCode(MOBILE));
        payment.findViewById(R.id.btn_verify).performClick();
        waitUntil("code verified", () -> "OTP verified successfully".equals(ShadowToast.getTextOfLatestToast()));
        payCod(payment, true);
        Intent next = nextStarted(payment);
        // The bill number is kept for the loyalty stub checks that follow.
        String billNo = order().getBillNo();

        OrderStatusActivity status = launch(OrderStatusActivity.class, next);
        // Confirmation moves the bill to REDEEMED, links it to the placed order id and leaves the
        // member with 0 points.
        waitUntil("redemption confirmed", () -> "500 points redeemed successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("REDEEMED", stubs.easyRewardz().billStatus(billNo));
        assertEquals(order().getOrderId(), stubs.easyRewardz().billOrderId(billNo));
        assertEquals(0, stubs.easyRewardz().points(MOBILE));
        // The placed order itself records the 500 points as cashWorthPoints.
        assertEquals("500", stubs.shop().order(order().getOrderId()).cashWorthPoints);
        assertTrue(shown(status, "Total Payable : ₹899.0"));

        status.findViewById(R.id.btn_continue_shopping).performClick();
        // Continue shopping clears the cached order, so order() returns null.
        assertNull(order());
        assertTrue(status.isFinishing());
    }

    @Test
    public void leavingByBackOrStopClearsTheOrder() throws Exception {
        Order cached = bag("SKU101-BLACK-5");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderStatusActivity.class)
                .putExtra("status", "success").putExtra("online", "N");
        // setup runs create, start and resume; back press alone must clear the order.
        ActivityController<OrderStatusActivity> back = Robolectric.buildActivity(OrderStatusActivity.class, intent).setup();
        back.get().onBackPressed();
        assertNull(order());

        // The order is put back so the stop path also starts from a filled cache.
        ApplicationHelper.getInstance().setOrder(cached);
        // Pausing and stopping, without back or finish, must clear the order too.
        ActivityController<OrderStatusActivity> stopped = Robolectric.buildActivity(OrderStatusActivity.class, intent).setup().pause().stop();
        assertNull(order());
        stopped.recreate();
        // Waits until two confirmation toasts have been shown across the activities created in
        // this test.
        waitUntil("both confirmations answered", () -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void loyaltyServiceDownShowsTheError() throws Exception {
        bag("SKU101-BLACK-5");
        // With the loyalty host down, the status screen's loyalty request fails and its error text
        // is shown.
        stubs.down.add("lpaaswebapi.easyrewardz.com");
        OrderStatusActivity status = launch(OrderStatusActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                OrderStatusActivity.class).putExtra("status", "success").putExtra("online", "N"));
        waitUntil("the error", () -> shown(status, "Error in getting loyalty points"));
    }
}
