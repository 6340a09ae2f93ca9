/*
 * Shows one order's details and then its current tracking status. The order arrives as JSON in the
 * "order" intent extra, is decoded with Gson and written into labelled text views. Address, email
 * and contact fall back to "N/A" when absent. Once the labels are filled, GetOrderTrackingTask
 * sends the user id and order id to the "TrackOrder" API. The returned order's status goes into
 * the tracking view, or "N/A" if nothing usable came back.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.util.HttpInvoker;

import java.io.IOException;

public class TrackOrderActivity extends AppCompatActivity implements HelperInterface {

    private TextView txtOrderId, txtOrderDate, txtOrderStatus, txtOrderAmount, txtPaymentMode, txtBillingAddress,
            txtShippingAddress, txtEmail, txtContact, txtTrackingDetails;
    /**
     * Decoded from the intent extra. GetOrderTrackingTask reads its order id, which is why the
     * task is started only when this is non-null.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_order);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String strOrder = getIntent().getStringExtra("order");
        // A missing extra gives a null string, which Gson turns into a null order. Every label
        // then keeps its layout text and no tracking request is made.
        order = new Gson().fromJson(strOrder, Order.class);

        txtOrderId = findViewById(R.id.txt_order_id);
        txtOrderDate = findViewById(R.id.txt_order_date);
        txtOrderStatus = findViewById(R.id.txt_order_status);
        txtOrderAmount = findViewById(R.id.txt_order_amount);
        txtPaymentMode = findViewById(R.id.txt_payment_mode);
        txtBillingAddress = findViewById(R.id.txt_billing_address);
        txtShippingAddress = findViewById(R.id.txt_shipping_address);
        txtEmail = findViewById(R.id.txt_email);
        txtContact = findViewById(R.id.txt_contact);
        txtTrackingDetails = findViewById(R.id.txt_tracking_status);

        if (order != null) {

            // Fields from here to the payment mode keep their layout text when the value is null,
            // while the address, email and contact fields below write "N/A" instead.
            if (order.getOrderId() != null)
                txtOrderId.setText("Order ID : " + order.getOrderId());

            if (order.getOrderDate() != null)
                txtOrderDate.setText(order.getOrderDate());

            if (order.getOrderAmount() != null)
                txtOrderAmount.setText(" Amount : \u20B9" + order.getOrderAmount());

            if (order.getOrderStatus() != null)
                txtOrderStatus.setText("Order Status : " + order.getOrderStatus());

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

            new GetOrderTrackingTask().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    private class GetOrderTrackingTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private Order tracking;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(TrackOrderActivity.this, "", "Loading tracking details...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common request = new Common();
            request.setApiName("TrackOrder");
            // This local order shadows the field, which is why the order id is read through
            // TrackOrderActivity.this.order. The request carries only the stored user's id and
            // that order id.
            Order order = new Order();
            order.setUserId(getHelper().getUser(TrackOrderActivity.this).getUserId());
            order.setOrderId(TrackOrderActivity.this.order.getOrderId());
            request.setRequest(new Gson().toJson(order));

            HttpInvoker downloader = new HttpInvoker();
            try {
                Common response = downloader.loadFromNetwork(TrackOrderActivity.this, request);
                if (response != null) {
                    // Any non-null response is parsed as an Order, and only its status is used
                    // afterwards.
                    tracking = new Gson().fromJson(response.getResponse(), Order.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.cancel();
            // The status text is shown only when parsing produced an order that has a status. A
            // failed request, a null payload or a missing status all show "N/A".
            if (success && tracking != null && tracking.getOrderStatus() != null) {
                txtTrackingDetails.setText(tracking.getOrderStatus());
            } else {
                txtTrackingDetails.setText("N/A");
                Log.d("rowan", "error in getting order tracking details");
            }
        }
    }
}
