/*
 * Tests My orders under Robolectric. Orders are placed through the stub shop backend, then
 * MyOrdersActivity is opened, either from the profile or directly, and its RecyclerView is read
 * once the GetOrderList reply has been bound. The tests cover newest-first ordering, the empty
 * state, an unreadable reply and the reuse of a row's view holder.
 */
package com.talrotor.bataapplication;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Order;
import com.google.gson.Gson;
import com.talrotor.bataapplication.adapter.OrderAdapter;

import org.junit.Test;

import java.util.Arrays;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 1: My orders, from the profile: the user's orders newest first, or the empty state. */
public class OrdersListTest extends ShopTestBase {

    @Test
    public void profileShowsTheOrdersNewestFirst() throws Exception {
        signIn();
        ShopBackend.Order first = placeOrder(new Order(), "P101");
        Order upi = new Order();
        upi.setPaymentMode("UPI");
        // The second order is placed later, uses UPI and has two products. Newest first puts it in
        // row 0 with status Payment Pending, while the cash-on-delivery order shows Order Placed.
        ShopBackend.Order second = placeOrder(upi, "P103", "P105");
        ApplicationHelper.getInstance().setOrder(new Order()); // the cart as Home's start leaves it
        MyAccountActivity account = launch(MyAccountActivity.class);
        account.findViewById(R.id.card_my_orders).performClick();
        MyOrdersActivity orders = launch(MyOrdersActivity.class, nextStarted(account));
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        waitUntil("two orders", () -> list.getChildCount() == 2);

        // The amount label starts with a space, and subList ignores the row's buttons.
        assertEquals(Arrays.asList("Order ID : " + second.orderId, second.orderDate, " Amount : \u20b9" + second.orderAmount,
                "Order Status : Payment Pending", "Payment Mode : UPI"), texts(list.getChildAt(0)).subList(0, 5));
        assertEquals(Arrays.asList("Order ID : " + first.orderId, first.orderDate, " Amount : \u20b9" + first.orderAmount,
                "Order Status : Order Placed", "Payment Mode : Cash On Delivery"), texts(list.getChildAt(1)).subList(0, 5));
        // With rows present, the empty text is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, orders.findViewById(R.id.txt_empty).getVisibility());
    }

    @Test
    public void noOrdersShowsTheEmptyState() {
        signIn();
        MyOrdersActivity orders = launch(MyOrdersActivity.class);
        // The call alone is not enough, because the reply is bound after the call is made; the
        // visible empty text shows that it has been bound.
        waitUntil("the empty state", () -> stubs.shop().calls.contains("GetOrderList")
                && orders.findViewById(R.id.txt_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) orders.findViewById(R.id.recycler_view)).getChildCount());
    }

    @Test
    public void anUnreadableListIsAnError() {
        signIn();
        stubs.shop().garbledResponse.add("GetOrderList");
        MyOrdersActivity orders = launch(MyOrdersActivity.class);
        waitUntil("the error", () -> texts(orders.getWindow().getDecorView()).contains("Error in loading orders"));
        // The refresh indicator must be stopped once the error is shown.
        assertFalse(((SwipeRefreshLayout) orders.findViewById(R.id.layout_refresh)).isRefreshing());
    }

    @Test
    public void recycledRowDropsTheEarlierOrdersDetails() {
        signIn();
        MyOrdersActivity orders = launch(MyOrdersActivity.class);
        waitUntil("the empty state", () -> stubs.shop().calls.contains("GetOrderList")
                && orders.findViewById(R.id.txt_empty).getVisibility() == View.VISIBLE);
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        OrderAdapter adapter = (OrderAdapter) list.getAdapter();
        // Gson reads this lenient JSON with unquoted names and single quotes; the second order is
        // blank.
        adapter.swap(Arrays.asList(new Gson().fromJson("{orderId:'O1',orderDate:'1 Jan',orderAmount:500,"
                + "orderStatus:'Order Placed',paymentMode:'UPI'}", Order.class), new Order()));
        // The holder is made and bound by hand so that one holder is bound twice, first to O1 and
        // then to the blank order. The blank order's empty fields must clear O1's texts, leaving
        // only the two button labels visible.
        OrderAdapter.CustomViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(Arrays.asList("View Details", "Track Order"), texts(row.itemView));
    }
}
