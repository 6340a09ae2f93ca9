/*
 * Lists the user's orders in a pull-to-refresh list. onCreate calls updateOrderList, which posts a
 * runnable that turns the spinner on and calls getOrderList, while a swipe calls getOrderList
 * directly. The getOrderListTask field keeps at most one GetOrderListTask running: it is set when
 * a task starts and cleared in onPostExecute, and both onRefresh and getOrderList skip work while
 * it is set. The task sends a GetOrderList request carrying the user's id and email, parses the
 * reply into Order objects, and reverses them before the adapter receives them.
 */
package com.talrotor.bataapplication;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotor.bataapplication.adapter.OrderAdapter;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyOrdersActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener, HelperInterface {

    private RecyclerView recyclerView;
    private TextView txtEmpty;

    private SwipeRefreshLayout refreshLayout;
    private OrderAdapter orderAdapter;

    /**
     * Non-null while a request is running and cleared only in onPostExecute; the refresh entry
     * points check it so requests do not overlap.
     */
    private GetOrderListTask getOrderListTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshLayout = findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.color_accent);

        recyclerView = findViewById(R.id.recycler_view);
        txtEmpty = findViewById(R.id.txt_empty);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        orderAdapter = new OrderAdapter(this, txtEmpty);
        recyclerView.setAdapter(orderAdapter);

        updateOrderList();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // A swipe made while a request is running starts nothing new; the spinner that the swipe
        // itself showed is stopped by the running task's onPostExecute.
        if (getOrderListTask == null) {
            getOrderList();
        }
    }

    public void updateOrderList() {
        // post defers the work until the layout's message queue runs it, after onCreate has
        // returned, so the spinner is switched on once the view is in place.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                getOrderList();
            }
        });
    }

    private void getOrderList() {
        if (getOrderListTask == null) {
            // Without a connection no task is created, so the spinner is stopped here, because no
            // onPostExecute will run to do it.
            if (NetworkUtil.checkNetworkConnection(this)) {
                getOrderListTask = new GetOrderListTask();
                getOrderListTask.execute();
            } else {
                refreshLayout.setRefreshing(false);
                ActivityHelper.showErrorNoConnection(txtEmpty, this);
            }
        }
    }

    private class GetOrderListTask extends AsyncTask<Void, Void, Boolean> {
        private List<Order> orders;

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The Common envelope carries the API name and a JSON string of an Order in which only
            // userId and userEmail are set.
            Common request = new Common();
            request.setApiName("GetOrderList");

            Order order = new Order();
            order.setUserId(getHelper().getUser(MyOrdersActivity.this).getUserId());
            order.setUserEmail(getHelper().getUser(MyOrdersActivity.this).getEmail());

            Gson gson = new Gson();
            request.setRequest(gson.toJson(order));

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common response = httpInvoker.loadFromNetwork(MyOrdersActivity.this, request);
                if (response != null) {
                    Type type = new TypeToken<List<Order>>() {
                    }.getType();
                    // A body that is not a JSON array of orders raises JsonSyntaxException and
                    // counts as a failure; a null body makes Gson return null, which counts as
                    // success with no orders.
                    orders = gson.fromJson(response.getResponse(), type);
                    return true;
                }
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Both are reset before the result is checked, so the next swipe can start a new
            // request whatever this one returned.
            refreshLayout.setRefreshing(false);
            getOrderListTask = null;


            if (result && orders != null && orders.size() > 0) {

                // Show the latest orders first
                Collections.reverse(orders);

                // Show all orders
                orderAdapter.swap(orders);

            } else {
                orderAdapter.swap(new ArrayList<Order>());
                android.util.Log.d("appdebug", "error in getting product list");
                // A successful call with no orders only empties the list; the error message
                // appears only when the request itself failed.
                if (!result) {
                    ActivityHelper.showError(txtEmpty, "Error in loading orders");
                }
            }
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }
}
