/*
 * Tests TrackOrderActivity. One test places an order and opens tracking from its My orders row;
 * the other opens tracking directly for an order id the shop doesn't know. The status arrives
 * through an asynchronous TrackOrder call, so both tests wait for non-empty status text.
 */
package com.talrotor.bataapplication;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.model.Order;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;

/** Job 3: Track an order from its row in My orders. */
public class OrdersTrackTest extends ShopTestBase {

    @Test
    public void rowShowsTheTrackingStatus() throws Exception {
        signIn();
        ShopBackend.Order order = placeOrder(new Order(), "P101");
        MyOrdersActivity orders = launch(MyOrdersActivity.class);
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        waitUntil("the order", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.btn_track_order).performClick();
        TrackOrderActivity track = launch(TrackOrderActivity.class, nextStarted(orders));

        // The expected date is the first ten characters of orderDate, parsed as an ISO date, plus
        // five days, written as a two-digit day, an English short month and the year.
        String by = LocalDate.parse(order.orderDate.substring(0, 10)).plusDays(5)
                .format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
        waitUntil("the tracking status", () -> text(track, R.id.txt_tracking_status).length() > 0);
        assertEquals("Order Placed - expected delivery by " + by, text(track, R.id.txt_tracking_status));
        assertEquals("Order ID : " + order.orderId, text(track, R.id.txt_order_id));
        // TrackOrder must be the last call the shop received.
        assertEquals("TrackOrder", stubs.shop().calls.get(stubs.shop().calls.size() - 1));
    }

    @Test
    public void anOrderTheShopDoesNotKnowShowsNA() {
        signIn();
        Order unknown = new Order();
        // Only the order id is set in the JSON extra the screen reads.
        unknown.setOrderId("ORD9");
        TrackOrderActivity track = launch(TrackOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TrackOrderActivity.class).putExtra("order", new Gson().toJson(unknown)));
        waitUntil("the tracking status", () -> text(track, R.id.txt_tracking_status).length() > 0);
        assertEquals("N/A", text(track, R.id.txt_tracking_status));
    }
}
