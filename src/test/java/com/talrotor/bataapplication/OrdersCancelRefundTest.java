/*
 * Tests cancelling and refunding one line of an order from the order detail screen. Each test
 * signs in, places an order through the backend, and opens the detail with the order as JSON and
 * option "orderDetail". `answer` clicks a line's button, then the chosen button of the dialog that
 * opens. Assertions read both the screen and the backend's order object, whose line fields carry
 * the updates, along with the call log and stock counts.
 */
package com.talrotor.bataapplication;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.constant.AppConstants;
import com.evnoza.common.model.Order;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Jobs 4: a line of an order is cancelled or refunded from the order detail's dialogs. */
public class OrdersCancelRefundTest extends ShopTestBase {

    private OrderDetailActivity detail(ShopBackend.Order order) {
        OrderDetailActivity a = launch(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderDetailActivity.class).putExtra("order", new Gson().toJson(order)).putExtra("option", "orderDetail"));
        // Waiting for the last line's row means every line is laid out before one is clicked;
        // lines are counted from 0.
        waitUntil("the lines", () -> line(a, order.subOrders.size() - 1) != null);
        return a;
    }

    private static View line(OrderDetailActivity a, int i) {
        // A child index matches a line index only while every row fits on screen, as it does for
        // the one- and two-line orders here.
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(i);
    }

    /** Clicks the line's button, then the dialog's button. */
    private static void answer(OrderDetailActivity a, int line, int button, int which) {
        line(a, line).findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    @Test
    public void yesCancelsTheLineAndTheDetailShowsIt() throws Exception {
        signIn();
        ShopBackend.Order order = placeOrder(new Order(), "P101", "P103");
        String sku = order.subOrders.get(0).pilSkuCode;
        // Stock of the first line's SKU before cancelling, so the cancel can be shown to return
        // one unit.
        long stock = stubs.shop().stock(sku);
        OrderDetailActivity detail = detail(order);

        answer(detail, 0, R.id.btn_cancel_order, DialogInterface.BUTTON_POSITIVE);
        // The last `GetOrderDetail` must come after `UpdateSuborder`, so the status checked is
        // from the reload and not from the first load.
        waitUntil("the reloaded order", () -> stubs.shop().calls.lastIndexOf("GetOrderDetail") > stubs.shop().calls.indexOf("UpdateSuborder")
                && text(detail, R.id.txt_order_status).contains("Cancelled"));
        // The changed line is added to the status as the order id followed by "-1" and its new
        // status; the second line adds nothing.
        assertEquals("Order Status : Order Placed; " + order.orderId + "-1 Cancelled", text(detail, R.id.txt_order_status));
        assertEquals("Order successfully updated!!", ShadowToast.getTextOfLatestToast());
        // A changed line hides its action area, while the unchanged line keeps its own.
        assertEquals(View.GONE, line(detail, 0).findViewById(R.id.view_suborder).getVisibility());
        assertEquals(View.VISIBLE, line(detail, 1).findViewById(R.id.view_suborder).getVisibility());
        // The update shows on `order` itself, while the second line's status is still null.
        assertEquals("Cancelled", order.subOrders.get(0).subOrderStatus);
        assertEquals(null, order.subOrders.get(1).subOrderStatus);
        // Cancelling puts one unit back in stock.
        assertEquals(stock + 1, (long) stubs.shop().stock(sku));
    }

    @Test
    public void yesRefundsALineOfAPaidOrder() throws Exception {
        signIn();
        Order upi = new Order();
        upi.setPaymentMode("UPI");
        ShopBackend.Order order = placeOrder(upi, "P101");
        Order paid = new Order();
        paid.setOrderId(order.orderId);
        // The order is marked paid through the backend before the screen opens, so the refund is
        // for a paid UPI order.
        paid.setOrderStatus(AppConstants.STATUS_PAYMENT_SUCCESS);
        call("UpdateOrder", paid);
        OrderDetailActivity detail = detail(order);

        answer(detail, 0, R.id.btn_refund_order, DialogInterface.BUTTON_POSITIVE);
        // `endsWith` is used because the status line starts with the order's own status and ends
        // with the line's.
        waitUntil("the reloaded order", () -> text(detail, R.id.txt_order_status).endsWith("Refund initiated"));
        assertEquals("Refund initiated", order.subOrders.get(0).subOrderStatus);
        assertEquals(View.GONE, line(detail, 0).findViewById(R.id.view_suborder).getVisibility());
    }

    @Test
    public void noChangesNothingAndARefusedRefundIsShown() throws Exception {
        signIn();
        ShopBackend.Order order = placeOrder(new Order(), "P101");
        OrderDetailActivity detail = detail(order);

        answer(detail, 0, R.id.btn_cancel_order, DialogInterface.BUTTON_NEGATIVE);
        // Answering no just closes the dialog, with no update call.
        waitUntil("the dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(stubs.shop().calls.contains("UpdateSuborder"));

        // a cash-on-delivery line shows the refund button too; the shop refuses it
        answer(detail, 0, R.id.btn_refund_order, DialogInterface.BUTTON_POSITIVE);
        waitUntil("the refusal", () -> "This item cannot be refunded.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused refund leaves the line as it was: status still null, `isCancel` still "Y",
        // and no line added to the status text.
        assertEquals(null, order.subOrders.get(0).subOrderStatus);
        assertEquals("Y", order.subOrders.get(0).isCancel);
        assertEquals("Order Status : Order Placed", text(detail, R.id.txt_order_status));
    }
}
