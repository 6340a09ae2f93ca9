/*
 * Shows the checkout review for the shared Order held by ApplicationHelper, listing its sub-orders
 * and price lines, and lets the user redeem loyalty points before moving on to payment. On
 * creation it binds the views, fills them from the order through updateView, and starts
 * GetMyCreditTask, which fetches the customer's loyalty record into obj_customer. Redemption runs
 * in a fixed order: tapping the points label opens the entry form, submitting points requests a
 * validation code, and applying that code confirms the redemption. On success the code and
 * redeemed points are written onto the order, the screen is redrawn and the balance is fetched
 * again.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.adapter.ReviewOrderAdapter;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.talrotor.bataapplication.loyalty.Customer;
import com.talrotor.bataapplication.loyalty.HttpInvokerLoyalty;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Order;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity handles every click through a single onClick that dispatches by view id, and it
 * exposes the ApplicationHelper singleton through HelperInterface.
 */
public class ReviewOrderActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {

    /**
     * Replaced by a new adapter each time updateView finds a non-empty sub-order list.
     */
    private ReviewOrderAdapter reviewOrderAdapter;
    private RecyclerView recyclerView;

    private Button btnProceedToPayments;

    /**
     * Price and address lines, all written from the current Order by updateView.
     */
    private TextView txtGstDiscount, txtSubTotal, txtShippingCharges, txtNetPayable, txtSavedAmount, txtPromoDiscount, txtCreditPointsUsed, txtShippingAddress;

    /**
     * txtCreditPoints shows the balance and opens the points form; txtSubmit and txtResend both
     * request a code, and txtApply sends the entered code.
     */
    private TextView txtCreditPoints, txtSubmit, txtApply, txtResend;

    private EditText edtLoyalty, edtOTP;

    private TextInputLayout inputLoyalty, inputOTP;

    /**
     * layoutLoyalty holds the points entry and layoutOTP the code entry; a generated code hides
     * the first and shows the second.
     */
    private LinearLayout layoutLoyalty, layoutOTP;

    private CardView cardLoyaltyPoints;

    /**
     * Stays null until GetMyCreditTask parses a successful reply; viewCreditPoints and
     * submitCreditPoints read its balance.
     */
    private Customer obj_customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_order);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so an action bar exists here; the
        // home arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtGstDiscount = findViewById(R.id.txt_gst_discount);
        txtSubTotal = findViewById(R.id.txt_sub_total);
        txtShippingCharges = findViewById(R.id.txt_shipping_charges);
        txtNetPayable = findViewById(R.id.txt_net_payable);
        txtSavedAmount = findViewById(R.id.txt_saved_amount);
        txtPromoDiscount = findViewById(R.id.txt_promo_discount);
        txtCreditPointsUsed = findViewById(R.id.txt_credit_points_used);
        txtShippingAddress = findViewById(R.id.txt_shipping_address);
        txtCreditPoints = findViewById(R.id.txt_credit_points);
        txtCreditPoints.setOnClickListener(this);

        btnProceedToPayments = findViewById(R.id.btn_proceed_to_payments);
        btnProceedToPayments.setOnClickListener(this);

        txtSubmit = findViewById(R.id.txt_submit);
        txtSubmit.setOnClickListener(this);
        txtApply = findViewById(R.id.txt_apply);
        txtApply.setOnClickListener(this);
        txtResend = findViewById(R.id.txt_resend);
        txtResend.setOnClickListener(this);

        edtLoyalty = findViewById(R.id.edt_loyalty);
        edtOTP = findViewById(R.id.edt_otp);

        inputLoyalty = findViewById(R.id.input_loyalty);
        inputOTP = findViewById(R.id.input_otp);

        layoutLoyalty = findViewById(R.id.layout_loyalty);
        layoutOTP = findViewById(R.id.layout_otp);

        cardLoyaltyPoints = findViewById(R.id.card_bata_credit);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Nested scrolling is turned on only from API 23 upward and off on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setNestedScrollingEnabled(true);
        } else {
            recyclerView.setNestedScrollingEnabled(false);
        }


        // Price lines are drawn from the stored order first, so they appear before the network
        // reply for the loyalty balance arrives.
        updateView();
        new GetMyCreditTask().execute();
    }

    /**
     * Reads the order from the helper on every call, so changes made by SubmitCreditOTPTask show
     * when it is called again. When there is no order, nothing is changed. Missing amounts are
     * shown as 0.0 rather than hidden.
     */
    private void updateView() {
        Order order = getHelper().getOrder();
        if (order != null) {

            if (order.getShippingAddress() != null) {
                txtShippingAddress.setText(order.getShippingAddress());
            }

            if (order.getTotalPayable() != null) {
                txtSubTotal.setText("Sub Total : ₹" + order.getTotalPayable());
            } else {
                txtSubTotal.setText("Sub Total : ₹0.0");
            }

            if (order.getShippingCharges() != null) {
                txtShippingCharges.setText("Shipping Charges : ₹" + order.getShippingCharges());
            } else {
                txtShippingCharges.setText("Shipping Charges : ₹0.0");
            }


            // Shown only for a positive amount; a saved amount of 0 or null hides the line.
            if (order.getSavedAmount() != null && order.getSavedAmount() > 0) {
                txtSavedAmount.setVisibility(View.VISIBLE);
                txtSavedAmount.setText("You Saved : ₹" + order.getSavedAmount());
            } else {
                txtSavedAmount.setVisibility(View.GONE);
                txtSavedAmount.setText("You Saved : ₹0.0");
            }

            // Needs both an amount and a non-blank coupon code; a code of only spaces hides the
            // line even when an amount is set.
            if (order.getCouponAmount() != null && order.getCouponCode() != null && order.getCouponCode().trim().length() > 0) {
                txtPromoDiscount.setVisibility(View.VISIBLE);
                txtPromoDiscount.setText("Promo Discount (" + order.getCouponCode() + ") : ₹" + order.getCouponAmount());
                double amount = order.getCouponAmount();

            } else {
                txtPromoDiscount.setVisibility(View.GONE);
                txtPromoDiscount.setText("Promo Discount : ₹0.0");
            }


            // Unlike the saved and GST lines, this one is visible whenever a value is set,
            // including 0.
            if (order.getCreditPoint() != null) {
                txtCreditPointsUsed.setVisibility(View.VISIBLE);
                txtCreditPointsUsed.setText("Credit Points Used : " + order.getCreditPoint());
                long amount = order.getCreditPoint();

            } else {
                txtCreditPointsUsed.setVisibility(View.GONE);
                txtCreditPointsUsed.setText("Credit Points Used : 0");
            }

            if (order.getGstDiscount() != null && order.getGstDiscount() > 0) {
                txtGstDiscount.setVisibility(View.VISIBLE);
                txtGstDiscount.setText("GST Discount (" + order.getCouponCode() + ") : ₹" + order.getGstDiscount());
            } else {
                txtGstDiscount.setVisibility(View.GONE);
                txtGstDiscount.setText("GST Discount : ₹0.0");

            }

            if (order.getNetPayable() != null) {
                txtNetPayable.setText("Total Payable : ₹" + order.getNetPayable());
            } else {
                txtNetPayable.setText("Total Payable : ₹0.0");
            }

            // An empty or null list leaves any adapter set earlier in place.
            if (order.getSubOrders() != null && order.getSubOrders().size() > 0) {

                reviewOrderAdapter = new ReviewOrderAdapter(order.getSubOrders(), this);
                recyclerView.setAdapter(reviewOrderAdapter);
                reviewOrderAdapter.notifyDataSetChanged();
            }


            // The card appears only for an exact, case-sensitive "Y"; any other value or null
            // hides it.
            if (order.getLoyaltyPointTOShow() != null && order.getLoyaltyPointTOShow().equals("Y")) {
                cardLoyaltyPoints.setVisibility(View.VISIBLE);
            } else {
                cardLoyaltyPoints.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen; the item is still passed to the superclass afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_proceed_to_payments:
                // finish() removes this screen, so going back from the payment screen does not
                // return here.
                startActivity(new Intent(this, PaymentActivity.class));
                finish();
                break;
            case R.id.txt_submit:
                submitCreditPoints();
                break;
            // Resend runs the same path as submit, so the entered points are checked again before
            // a new code is requested.
            case R.id.txt_resend:
                submitCreditPoints();
                break;
            case R.id.txt_apply:
                submitOTP();
                break;
            case R.id.txt_credit_points:
                viewCreditPoints();
                break;
            default:
                break;

        }
    }

    private void viewCreditPoints() {
        // The form opens only when a balance of at least 50 has been loaded. Before
        // GetMyCreditTask succeeds, obj_customer is null and the error is shown instead; a balance
        // of "49" also hides the form and shows the error.
        if (obj_customer != null && Integer.parseInt(obj_customer.getLoyalty_points()) >= 50)
            layoutLoyalty.setVisibility(View.VISIBLE);
        else {
            layoutLoyalty.setVisibility(View.GONE);
            ActivityHelper.showError(btnProceedToPayments, "You dont have enough loyalty points");
        }
    }

    /**
     * Checks the entered points in order: not blank, at least 50, no more than the order's net
     * payable, and no more than the loaded balance. Only when all pass is a code requested. For
     * example, 120 points against a net payable of 100 sets the "less than order amount" error.
     * With no order, no message is shown and no request is made.
     */
    private void submitCreditPoints() {
        // Clears the previous error so only the result of this attempt is shown.
        inputLoyalty.setError(null);
        String points = edtLoyalty.getText().toString();
        if (points != null && points.trim().length() > 0) {
            if (Integer.parseInt(points) >= 50) {

                if (getHelper().getOrder() != null) {
                    if (Integer.parseInt(points) <= getHelper().getOrder().getNetPayable()) {
                        if (Integer.parseInt(points) <= Integer.parseInt(obj_customer.getLoyalty_points())) {

                            new GenerateCreditOTPTask(points).execute();

                        } else {
                            inputLoyalty.setError("Check your loyalty balance");
                        }
                    } else {
                        inputLoyalty.setError("Redeemed points should be less than order amount");
                    }
                }
            } else {
                inputLoyalty.setError("Redeem at least 50 points");
            }
        } else {
            inputLoyalty.setError("Please enter points");
        }
    }

    /**
     * Reads the points field again instead of reusing the value from the code request, so whatever
     * the field holds now is sent with the code. Both fields are only checked for being non-blank
     * here.
     */
    private void submitOTP() {
        inputOTP.setError(null);
        String points = edtLoyalty.getText().toString();
        String otp = edtOTP.getText().toString();
        if (points != null && points.trim().length() > 0) {
            if (otp != null && otp.trim().length() > 0) {
                new SubmitCreditOTPTask(points, otp).execute();
            } else {
                inputOTP.setError("Please enter valid code");
            }
        } else {
            inputOTP.setError("Please enter points");
        }

    }

    @Override
    public ApplicationHelper getHelper() {
        // Every call returns the same shared helper, so the order read here is the one other
        // screens store.
        return ApplicationHelper.getInstance();
    }

    /**
     * Requests a validation code for the given points, blocking the screen with a progress dialog
     * while the request runs.
     */
    class GenerateCreditOTPTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progress;
        private String points;

        public GenerateCreditOTPTask(String points) {
            this.points = points;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user cannot act until onPostExecute closes
            // it.
            progress = ProgressDialog.show(ReviewOrderActivity.this, "", "Processing...", true, false);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays empty when the request throws IOException; onPostExecute treats a blank reply
            // as a failure.
            String responseString = "";
            HttpInvokerLoyalty invoker = new HttpInvokerLoyalty();

            Map<String, String> params2 = new HashMap<String, String>();
            params2.put("format", "json");
            params2.put("mobile", getHelper().getUser(ReviewOrderActivity.this).getMobile());
            params2.put("points", points);
            try {
                responseString = invoker.executeUrl(ReviewOrderActivity.this, params2, "https://apac2.api.capillarytech.com/v1.1/points/validationcode?");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            // Closed before parsing, so every outcome below leaves the dialog dismissed.
            progress.cancel();
            if (s != null && s.trim().length() > 0) {

                try {
                    JSONObject json = new JSONObject(s);
                    if (json.has("response")) {
                        JSONObject jRes = json.getJSONObject("response");
                        if (jRes.has("status")) {
                            JSONObject jStatus = jRes.getJSONObject("status");

                            // Success needs success "true" and the exact message "Operation
                            // Successful". A missing key throws JSONException, which is only
                            // printed, so the user sees no message in that case.
                            if (jStatus.getString("success").equals("true") && jStatus.getString("message").equals("Operation Successful")) {
                                layoutLoyalty.setVisibility(View.GONE);
                                layoutOTP.setVisibility(View.VISIBLE);
                            } else {
                                ActivityHelper.showError(btnProceedToPayments, "Cannot generate otp");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                ActivityHelper.showError(btnProceedToPayments, "Cannot generate otp");
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Sends the points and the entered code to check redemption; on success it records both on the
     * order.
     */
    class SubmitCreditOTPTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progress;
        private String points, code;

        public SubmitCreditOTPTask(String points, String code) {
            this.points = points;
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Like the code request, this dialog blocks input until the reply is handled.
            progress = ProgressDialog.show(ReviewOrderActivity.this, "", "Sending...", true, false);
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseString = "";
            HttpInvokerLoyalty invoker = new HttpInvokerLoyalty();

            Map<String, String> params2 = new HashMap<String, String>();
            params2.put("format", "json");
            params2.put("mobile", getHelper().getUser(ReviewOrderActivity.this).getMobile());
            params2.put("points", points);
            // The code typed by the user is sent as validation_code together with the current
            // points field.
            params2.put("validation_code", code);
            try {
                responseString = invoker.executeUrl(ReviewOrderActivity.this, params2, "https://apac2.api.capillarytech.com/v1.1/points/isredeemable?");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {
            progress.cancel();
            if (s != null && s.trim().length() > 0) {

                try {
                    JSONObject jsonMain = new JSONObject(s);
                    if (jsonMain.has("response")) {
                        JSONObject jRes = jsonMain.getJSONObject("response");
                        if (jRes.has("status")) {
                            JSONObject jStatus = jRes.getJSONObject("status");

                            // This endpoint's success message is matched as "SUCCESS" in upper
                            // case, unlike the other two tasks.
                            if (jStatus.getString("success").equals("true") && jStatus.getString("message").equals("SUCCESS")) {
                                if (jRes.has("points")) {
                                    JSONObject jPoints = jRes.getJSONObject("points");
                                    if (jPoints.has("redeemable")) {
                                        JSONObject jRedeemable = jPoints.getJSONObject("redeemable");
                                        if (jRedeemable.has("is_redeemable")) {
                                            // The order changes only when is_redeemable is the
                                            // string "true"; any other value leaves everything as
                                            // it was with no message.
                                            if (jRedeemable.getString("is_redeemable").equals("true")) {
                                                if (jRedeemable.has("item_status")) {
                                                    JSONObject jItem = jRedeemable.getJSONObject("item_status");
                                                    String message = jItem.getString("message");
                                                    // The server's item status message is shown through
                                                    // showError even on this success path.
                                                    ActivityHelper.showError(btnProceedToPayments, message);
                                                }

                                                // The order is read again from the helper at reply
                                                // time, not captured when the task started.
                                                Order order = getHelper().getOrder();
                                                order.setCreditOTP(code);
                                                // Stores the server's points_redeem_value, not the
                                                // typed amount; a reply of "100" becomes 100L, and
                                                // updateView then shows "Credit Points Used : 100".
                                                order.setCreditPoint(Long.parseLong(jRedeemable.getString("points_redeem_value")));

                                                layoutOTP.setVisibility(View.GONE);

                                                // Redraw first so the used points appear, then fetch
                                                // the balance again so the label reflects the
                                                // redemption.
                                                updateView();
                                                new GetMyCreditTask().execute();

                                            }
                                        }
                                    }
                                }
                            } else {
                                // On failure the server's item_status message, when present, is
                                // the only feedback given.
                                if (jRes.has("points")) {
                                    JSONObject jPoints = jRes.getJSONObject("points");
                                    if (jPoints.has("redeemable")) {
                                        JSONObject jRedeemable = jPoints.getJSONObject("redeemable");
                                        if (jRedeemable.has("item_status")) {
                                            JSONObject jItem = jRedeemable.getJSONObject("item_status");
                                            String message = jItem.getString("message");
                                            ActivityHelper.showError(btnProceedToPayments, message);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A blank reply is only logged; the dialog is already closed and the user sees
                // nothing.
                Log.d("dev_log", "Cannot generate otp");
            }
            super.onPostExecute(s);
        }
    }

    /**
     * Fetches the customer record for the user's mobile number with no progress dialog; it runs
     * when the screen opens and after each confirmed redemption.
     */
    class GetMyCreditTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String responseString = "";
            HttpInvokerLoyalty invoker = new HttpInvokerLoyalty();

            Map<String, String> params2 = new HashMap<String, String>();
            params2.put("format", "json");
            params2.put("mobile", getHelper().getUser(ReviewOrderActivity.this).getMobile());
            // Sent as the literal string "true" with the customer request.
            params2.put("user_id", "true");

            try {
                responseString = invoker.executeUrl(ReviewOrderActivity.this, params2, "https://apac2.api.capillarytech.com/v1.1/customer/get?");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String s) {

            if (s != null && s.trim().length() > 0) {

                try {
                    JSONObject json = new JSONObject(s);
                    if (json.has("response")) {
                        JSONObject jRes = json.getJSONObject("response");
                        if (jRes.has("status")) {
                            JSONObject jStatus = jRes.getJSONObject("status");

                            // This endpoint's success message is matched as "Success" in mixed
                            // case.
                            if (jStatus.getString("success").equals("true") && jStatus.getString("message").equals("Success")) {
                                if (jRes.has("customers")) {
                                    JSONObject jCustomer = jRes.getJSONObject("customers");
                                    if (jCustomer.has("customer")) {

                                        JSONArray jArray = jCustomer.getJSONArray("customer");

                                        // Only the first element of the customer array is used,
                                        // parsed with Gson into Customer.
                                        if (jArray.getString(0) != null && jArray.getString(0).trim().length() > 0) {

                                            Gson gson = new Gson();
                                            obj_customer = gson.fromJson(jArray.getString(0), Customer.class);

                                            // The label changes only for a positive balance; a
                                            // zero balance keeps the layout's own text, though
                                            // obj_customer is still set.
                                            if (obj_customer != null && obj_customer.getLoyalty_points() != null && Integer.parseInt(obj_customer.getLoyalty_points()) > 0) {
                                                txtCreditPoints.setText(obj_customer.getLoyalty_points() + " Points - redeem");
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A status that is not success is only logged, and obj_customer
                                // keeps any value from an earlier call.
                                Log.d("dev_log", "Cannot find customer for provided mobile");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("dev_log", "Cannot find customer for provided mobile");
            }
            super.onPostExecute(s);
        }
    }
}
