/*
 * Shows one order's details in two modes picked by the "option" intent extra. In "orderDetail"
 * mode it shows status, prices and the sub-order list, while "trackOrder" hides the payment and
 * contact rows and shows a tracking panel. onCreate fills the views at once from the order JSON in
 * the intent. Then, when a connection is present, GetOrderDetailTask fetches the same order by
 * user ID and order ID through the GetOrderDetail API and overwrites the views with the server
 * copy. The task shares the order, option, views, adapter and progress dialog fields with the
 * activity, and a successful return result reruns the same fetch.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.adapter.SubOrderAdapter;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;

import java.io.IOException;

public class OrderDetailActivity extends AppCompatActivity implements HelperInterface {

    /**
     * Request code matched in onActivityResult; a result with this code and RESULT_OK reloads the
     * order from the server.
     */
    public static final int REQUEST_RETURN_ORDER = 112;

    private TextView txtOrderId;
    private TextView txtOrderDate;
    private TextView txtOrderStatus, txtOrderAmount;
    private CardView layoutTrackOrder, layoutPriceDetails;
    private TextView txtTrackingStatus;
    private TextView txtPaymentMode;
    private TextView txtBillingAddress, txtGstDiscount;
    private TextView txtShippingAddress;
    private TextView txtEmail;
    private TextView txtContact;
    private TextView txtCreditPoints, txtCoupon;
    private TextView txtDiscount;
    private TextView txtShippingCharges;
    private TextView txtAmountPaid;
    private RecyclerView recyclerView;
    /**
     * Starts empty in onCreate and is filled only by onPostExecute, through swap, with the fetched
     * order's sub-orders in orderDetail mode.
     */
    private SubOrderAdapter subOrderAdapter;
    /**
     * Parsed from the intent's "order" extra; the fetch sends only its order ID, so it must stay
     * non-null whenever GetOrderDetailTask runs.
     */
    private Order order;
    /**
     * Compared against "trackOrder" and "orderDetail". Any other value shows the contact rows and
     * the tracking panel in onCreate and takes the tracking branch in onPostExecute.
     */
    private String option;
    /**
     * Shown by onPreExecute, cancelled by onPostExecute and dismissed in onDestroy. It is kept as
     * a field so onDestroy can reach a dialog still open when the activity goes away.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow this enables is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String order_string = getIntent().getStringExtra("order");
        //grab the order json from the intent
        // convert it to Order object using gson
        option = getIntent().getStringExtra("option");
        order = new Gson().fromJson(order_string, Order.class);
        txtGstDiscount = findViewById(R.id.txt_gst_discount);
        txtOrderId = findViewById(R.id.txt_order_id);
        txtOrderDate = findViewById(R.id.txt_order_date);
        txtOrderStatus = findViewById(R.id.txt_order_status);
        txtTrackingStatus = findViewById(R.id.txt_tracking_status);
        txtOrderAmount = findViewById(R.id.txt_order_amount);
        txtPaymentMode = findViewById(R.id.txt_payment_mode);
        txtBillingAddress = findViewById(R.id.txt_billing_address);
        txtShippingAddress = findViewById(R.id.txt_shipping_address);
        txtEmail = findViewById(R.id.txt_email);
        txtContact = findViewById(R.id.txt_contact);
        txtCreditPoints = findViewById(R.id.txt_credit_points);
        txtDiscount = findViewById(R.id.txt_discount);
        txtShippingCharges = findViewById(R.id.txt_shipping_charges);
        txtAmountPaid = findViewById(R.id.txt_amount_paid);
        txtCoupon = findViewById(R.id.txt_coupon);
        layoutTrackOrder = findViewById(R.id.layout_track_order);
        layoutPriceDetails = findViewById(R.id.layout_price_details);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        subOrderAdapter = new SubOrderAdapter(this);
        recyclerView.setAdapter(subOrderAdapter);
        // Without a parsed order, the views keep their layout defaults and no fetch runs.
        if (order != null) {
            // Tracking mode hides payment mode, email and contact, and onPostExecute only sets
            // their text, so they stay hidden after a refresh.
            if (option.equals("trackOrder")) {
                txtPaymentMode.setVisibility(View.GONE);
                txtEmail.setVisibility(View.GONE);
                txtContact.setVisibility(View.GONE);
            } else {
                txtPaymentMode.setVisibility(View.VISIBLE);
                txtEmail.setVisibility(View.VISIBLE);
                txtContact.setVisibility(View.VISIBLE);
            }
            // Order ID, date and amount are set only when present, so absent values leave the
            // layout's own text; the address and contact rows below fall back to "N/A" instead.
            if (order.getOrderId() != null)
                txtOrderId.setText("Order ID : " + order.getOrderId());
            if (order.getOrderDate() != null)
                txtOrderDate.setText(order.getOrderDate());
            if (order.getOrderAmount() != null)
                txtOrderAmount.setText(" Amount : ₹" + order.getOrderAmount());
            //status
            if (order.getOrderStatus() != null && option.equals("orderDetail")) {
                layoutTrackOrder.setVisibility(View.GONE);
                txtOrderStatus.setVisibility(View.VISIBLE);
                txtOrderStatus.setText("Order Status : " + order.getOrderStatus());
            } else {
                // Reached in tracking mode, and also in orderDetail mode when the intent order has
                // no status. For example, an orderDetail order without status shows the tracking
                // panel until a successful fetch hides it and shows the status text.
                layoutTrackOrder.setVisibility(View.VISIBLE);
                txtOrderStatus.setVisibility(View.GONE);
            }
            if (order.getPaymentMode() != null)
                txtPaymentMode.setText("Payment Mode : " + order.getPaymentMode());
            if (order.getBillingAddress() != null)
                txtBillingAddress.setText("Billing Address : " + order.getBillingAddress());
            else
                txtBillingAddress.setText("Billing Address : N/A");
            if (order.getShippingAddress() != null)
                txtShippingAddress.setText("Shipping Address : " + order.getShippingAddress());
            else
                txtShippingAddress.setText("Shipping Address : N/A");
            if (order.getUserEmail() != null)
                txtEmail.setText("Email : " + order.getUserEmail());
            else
                txtEmail.setText("Email : N/A");
            if (order.getUserMobile() != null)
                txtContact.setText("Contact : " + order.getUserMobile());
            else
                txtContact.setText("Contact : N/A");
            // Only a positive coupon amount is shown; zero, a negative value or no value hides the
            // row.
            if (order.getCouponAmount() != null && order.getCouponAmount() > 0.0) {
                txtCoupon.setText("Coupon : " + order.getCouponAmount());
            } else {
                // Hidden here until a refreshed order brings a coupon amount.
                txtCoupon.setVisibility(View.GONE);
            }

            // The label embeds the coupon code, so a code of SAVE and a discount of 50.0 gives
            // "GST Discount (SAVE) : ₹50.0". onPostExecute never touches this row, so it always
            // reflects the intent order.
            if (order.getGstDiscount() != null && order.getGstDiscount() > 0.0) {
                txtGstDiscount.setVisibility(View.VISIBLE);
                txtGstDiscount.setText("GST Discount (" + order.getCouponCode() + ") : ₹" + order.getGstDiscount());
            } else {
                txtGstDiscount.setVisibility(View.GONE);
                txtGstDiscount.setText("GST Discount : ₹" + "0.0");
            }

            // The refresh runs only with a connection; without one, an error is shown against
            // txtOrderId and the screen keeps the intent data.
            if (NetworkUtil.checkNetworkConnection(this)) {
                new GetOrderDetailTask().execute();
            } else {
                ActivityHelper.showErrorNoConnection(txtOrderId, this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; every item, home included, is still passed to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A submitted return changes a line, so the order is loaded again.
        if (requestCode == REQUEST_RETURN_ORDER && resultCode == RESULT_OK) {
            updateOrderDetail();
        }
    }

    /**
     * Loads the order again from GetOrderDetail, after one of its lines was cancelled, refunded or
     * returned.
     */
    public void updateOrderDetail() {
        // Starts the task without the connectivity check onCreate makes, and needs the order field
        // to be non-null because doInBackground reads its order ID.
        new GetOrderDetailTask().execute();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog left open, for example when the activity finishes while the task is
        // still running, so the dialog's window is not leaked.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public ApplicationHelper getHelper() {
        // Returns the shared ApplicationHelper, which doInBackground uses to read the user ID from
        // getUser.
        return ApplicationHelper.getInstance();
    }


    /**
     * Fetches the current order on a background thread and applies it to the views on the main
     * thread. An AsyncTask executes only once, so every refresh creates a new instance.
     */
    private class GetOrderDetailTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set only in doInBackground when a response arrives; Gson gives null for a null or empty
         * body, which onPostExecute rejects.
         */
        private Order order_detail;

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user waits until onPostExecute cancels it.
            progressDialog = ProgressDialog.show(OrderDetailActivity.this, "", "Loading order details...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Common request = new Common();
            request.setApiName("GetOrderDetail");
            // This local order shadows the activity field, which is why the order ID is read
            // through OrderDetailActivity.this.order; only the user ID and order ID go into the
            // request body.
            Order order = new Order();
            order.setUserId(getHelper().getUser(OrderDetailActivity.this).getUserId());
            order.setOrderId(OrderDetailActivity.this.order.getOrderId());
            Gson gson = new Gson();
            String json = gson.toJson(order);
            request.setRequest(json);
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common response = httpInvoker.loadFromNetwork(OrderDetailActivity.this, request);
                // A null response, an IOException and an unreadable body all end in false, and the
                // screen keeps the intent data.
                if (response != null) {
                    order_detail = new Gson().fromJson(response.getResponse(), Order.class);
                    return true;
                }
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Cancelled before any check, so the dialog also closes on failure.
            progressDialog.cancel();
            // A response without an order status counts as a failure, so an order parsed from a
            // body lacking fields does not turn the address and contact rows to "N/A".
            if (success && order_detail != null && order_detail.getOrderStatus() != null) {
                if (order_detail.getOrderId() != null)
                    txtOrderId.setText("Order ID : " + order_detail.getOrderId());
                if (order_detail.getOrderDate() != null)
                    txtOrderDate.setText(order_detail.getOrderDate());
                if (order_detail.getOrderAmount() != null)
                    txtOrderAmount.setText(" Amount : ₹" + order_detail.getOrderAmount());
                if (order_detail.getPaymentMode() != null)
                    txtPaymentMode.setText("Payment Mode : " + order_detail.getPaymentMode());
                if (order_detail.getBillingAddress() != null)
                    txtBillingAddress.setText("Billing Address : " + order_detail.getBillingAddress());
                else
                    txtBillingAddress.setText("Billing Address : N/A");
                if (order_detail.getShippingAddress() != null)
                    txtShippingAddress.setText("Shipping Address : " + order_detail.getShippingAddress());
                else
                    txtShippingAddress.setText("Shipping Address : N/A");
                if (order_detail.getUserEmail() != null)
                    txtEmail.setText("Email : " + order_detail.getUserEmail());
                else
                    txtEmail.setText("Email : N/A");
                if (order_detail.getUserMobile() != null)
                    txtContact.setText("Contact : " + order_detail.getUserMobile());
                else
                    txtContact.setText("Contact : N/A");

                // Absent price values get a zero default here, so no net payable shows "Amount
                // Paid : ₹0.0". Unlike onCreate, this branch shows the coupon row again when the
                // fetched amount is positive.
                if (option.equals("orderDetail")) {
                    if (order_detail.getOrderStatus() != null) {
                        layoutTrackOrder.setVisibility(View.GONE);
                        txtOrderStatus.setVisibility(View.VISIBLE);
                        txtOrderStatus.setText("Order Status : " + order_detail.getOrderStatus());
                    }
                    if (order_detail.getCreditPoint() != null)
                        txtCreditPoints.setText("Credit Points Used : " + order_detail.getCreditPoint());
                    else
                        txtCreditPoints.setText("Credit Points Used : 0");
                    if (order_detail.getSavedAmount() != null)
                        txtDiscount.setText("Promo Discount : ₹" + order_detail.getSavedAmount());
                    else
                        txtDiscount.setText("Promo Discount : ₹" + "0.0");
                    if (order_detail.getShippingCharges() != null)
                        txtShippingCharges.setText("Shipping Charges : ₹" + order_detail.getShippingCharges());
                    else
                        txtShippingCharges.setText("Shipping Charges : ₹" + "0.0");
                    if (order_detail.getNetPayable() != null)
                        txtAmountPaid.setText("Amount Paid : ₹" + order_detail.getNetPayable());
                    else
                        txtAmountPaid.setText("Amount Paid : ₹" + "0.0");
                    if (order_detail.getCouponAmount() != null && order_detail.getCouponAmount() > 0.0) {
                        txtCoupon.setVisibility(View.VISIBLE);
                        txtCoupon.setText("Coupon : " + order_detail.getCouponAmount());
                    } else {
                        txtCoupon.setVisibility(View.GONE);
                    }
                    // When the server sends no sub-orders, swap is not called and the adapter
                    // keeps its current list.
                    if (order_detail.getSubOrders() != null)
                        subOrderAdapter.swap(order_detail.getSubOrders());
                } else {
                    // Any option other than orderDetail hides the price card and the sub-order
                    // list and puts the raw status text into the tracking panel.
                    layoutPriceDetails.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    layoutTrackOrder.setVisibility(View.VISIBLE);
                    if (order_detail.getOrderStatus() != null) {
                        txtTrackingStatus.setText(order_detail.getOrderStatus());
                    } else {
                        txtTrackingStatus.setText("N/A");
                    }
                }
            } else
                Log.d("order_debug", "error in getting order details");
        }
    }
}
