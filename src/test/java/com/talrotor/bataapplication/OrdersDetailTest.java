/*
 * Exercises the order-detail screen under Robolectric by placing an order through the stub shop
 * backend and then reaching OrderDetailActivity three ways: from a My orders row, from the
 * profile's track-order dialog, and from a hand-built intent. Robolectric does not start
 * activities, so each test captures the started intent with nextStarted and launches it itself.
 * Lookups run off the main thread, so every check on loaded content sits behind a waitUntil, and
 * text assertions only see visible, non-empty TextViews.
 */
package com.talrotor.bataapplication;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Order;
import com.google.gson.Gson;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: the order detail, from a row of My orders and from the profile's track-order dialog. */
public class OrdersDetailTest extends ShopTestBase {

    @Test
    public void rowShowsAddressesAmountsCouponAndLines() throws Exception {
        signIn();
        Order checkout = new Order();
        // The coupon id makes the shop discount the order; both the screen and the shop's own
        // order are expected to show 100.0.
        checkout.setCouponId("CPN100");
        ShopBackend.Order order = placeOrder(checkout, "P102");
        MyOrdersActivity orders = launch(MyOrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        waitUntil("the order", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.btn_view_detail).performClick();
        Intent intent = nextStarted(orders);
        // The row marks its intent with option orderDetail; the third test sets the same extra to
        // reach the screen the same way.
        assertEquals("orderDetail", intent.getStringExtra("option"));
        OrderDetailActivity detail = launch(OrderDetailActivity.class, intent);
        RecyclerView lines = detail.findViewById(R.id.recycler_view);
        waitUntil("the line", () -> lines.getChildCount() == 1);

        // containsAll ignores order and extra texts, and the whole list as the message shows what
        // was on screen when one is missing.
        List<String> shown = texts(detail.getWindow().getDecorView());
        // placeOrder ships to the seed address A1001, and the same address is expected for billing
        // and shipping.
        String address = "Asha Rao, 12 MG Road, Ashok Nagar, Near the metro station, Bengaluru, Karnataka - 560001, Mobile: 9876543210";
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Order Status : Order Placed",
                "Billing Address : " + address, "Shipping Address : " + address, "Email : user@shop.example",
                "Coupon : 100.0", "Amount Paid : \u20b9" + order.netPayable)));
        assertEquals(100.0, order.couponAmount, 0.0);
        // The first line of an order is numbered as the order id plus -1; subList keeps only the
        // first four texts, so later labels and buttons don't matter.
        assertEquals(Arrays.asList("Sub Order ID : " + order.orderId + "-1", "Claire Stiletto Sandal", "\u20b92499.00",
                "Quantity : 1"), texts(lines.getChildAt(0)).subList(0, 4));
        ImageView image = lines.getChildAt(0).findViewById(R.id.img_product);
        // The product image loads asynchronously, so this only passes once a bitmap has been set
        // on it.
        waitUntil("the line's image", () -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void profileTrackOrderShowsTheTypedOrderAndAnUnknownIdStaysUnloaded() throws Exception {
        signIn();
        ShopBackend.Order order = placeOrder(new Order(), "P101");
        ApplicationHelper.getInstance().setOrder(new Order()); // the cart as Home's start leaves it
        MyAccountActivity account = launch(MyAccountActivity.class);
        account.findViewById(R.id.card_track_order).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter order Id", ((TextInputLayout) dialog.findViewById(R.id.input_order_id)).getError().toString());
        ((EditText) dialog.findViewById(R.id.edt_order_id)).setText(order.orderId);
        dialog.findViewById(R.id.btn_submit).performClick();
        OrderDetailActivity detail = launch(OrderDetailActivity.class, nextStarted(account));
        waitUntil("the tracking status", () -> text(detail, R.id.txt_tracking_status).length() > 0);
        assertEquals("Order Placed", text(detail, R.id.txt_tracking_status));
        // Reached by tracking, the screen hides the price block and the payment mode.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_price_details).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.txt_payment_mode).getVisibility());

        account.findViewById(R.id.card_track_order).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_order_id)).setText("ORD9");
        dialog.findViewById(R.id.btn_submit).performClick();
        OrderDetailActivity unknown = launch(OrderDetailActivity.class, nextStarted(account));
        // Waits for a second GetOrderDetail: lastIndexOf exceeds indexOf only when the name
        // appears at least twice, e.g. at positions 5 and 9. The latest dialog must also be
        // closed.
        waitUntil("the lookup", () -> stubs.shop().calls.lastIndexOf("GetOrderDetail") > stubs.shop().calls.indexOf("GetOrderDetail")
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Order ID : ORD9", text(unknown, R.id.txt_order_id));
        // The typed id is shown, but an id the shop doesn't know leaves the tracking status empty.
        assertEquals("", text(unknown, R.id.txt_tracking_status));
    }

    @Test
    public void anUnreadableDetailKeepsTheRowsOrder() throws Exception {
        signIn();
        ShopBackend.Order order = placeOrder(new Order(), "P101");
        // Makes the shop answer GetOrderDetail with an unreadable reply, so the screen has to keep
        // the order passed in the intent.
        stubs.shop().garbledResponse.add("GetOrderDetail");
        OrderDetailActivity detail = launch(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order", new Gson().toJson(order)).putExtra("option", "orderDetail"));
        waitUntil("the lookup", () -> stubs.shop().calls.contains("GetOrderDetail") && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Order Status : Order Placed", text(detail, R.id.txt_order_status));
    }
}
