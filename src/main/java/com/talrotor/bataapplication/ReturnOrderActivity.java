/*
 * Lets the user ask for a return of one sub-order, which arrives as JSON in the "suborder" extra
 * and fills read-only order fields. The pick-up fields show "N/A" until the new-address box is
 * ticked. Typing a six-digit pincode then runs GetAddressTask to fill city and state. Submit
 * checks the reason and address, builds an Order holding the user id, the return status, this one
 * sub-order and any new address, and ReturnOrderTask sends it. Both tasks store their dialog in
 * the shared progressDialog field, which onDestroy dismisses.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnoza.common.constant.AppConstants;
import com.evnoza.common.constant.ServiceUrls;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Address;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;

import java.io.IOException;
import java.util.Collections;

public class ReturnOrderActivity extends AppCompatActivity implements View.OnClickListener {


    private Button btnSubmit, btnCancel;
    private EditText edtOrderNo, edtPaymentMode, edtPickupAddress, edtPincode, edtCity, edtState, edtRemark;
    private CheckBox chkNewAddress, chkReturnConfirm;
    private Spinner spinnerReason;
    private RadioButton rbBataWallet, rbGCoupon;
    private RadioGroup rgRefundMode;
    /**
     * Set to true by GetAddressTask when the pincode lookup returns a known zipcode, and reset to
     * false on any failed lookup.
     */
    private boolean isServicable = false;

    private SubOrder subOrder;
    private Intent intent;
    private String strSubOrder;
    /**
     * Holds the dialog of whichever task started last, because each onPreExecute replaces it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_order);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtOrderNo = findViewById(R.id.edt_order_no);
        edtPaymentMode = findViewById(R.id.edt_payment_mode);
        edtRemark = findViewById(R.id.edt_remarks);
        edtPickupAddress = findViewById(R.id.edt_address_to_pickup);
        edtPincode = findViewById(R.id.edt_pincode);
        edtCity = findViewById(R.id.edt_city);
        edtState = findViewById(R.id.edt_state);
        spinnerReason = findViewById(R.id.spinner_reason);
        chkNewAddress = findViewById(R.id.chk_new_address);
        chkReturnConfirm = findViewById(R.id.chk_return_confirmation);
        rgRefundMode = findViewById(R.id.rg_refund_mode);

        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);

        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        // Only the new-address checkbox re-enables address and pincode. City and state stay
        // disabled and are filled only by the pincode lookup.
        edtOrderNo.setEnabled(false);
        edtPaymentMode.setEnabled(false);
        edtPickupAddress.setEnabled(false);
        edtPincode.setEnabled(false);
        edtCity.setEnabled(false);
        edtState.setEnabled(false);

        if(getIntent() != null) {
            this.intent = getIntent();
            this.strSubOrder = intent.getStringExtra("suborder");

            Gson gson = new Gson();
            // Gson returns null for a null string, so a missing extra leaves subOrder null and the
            // fields below stay blank.
            this.subOrder = gson.fromJson(strSubOrder, SubOrder.class);

        }

        if(this.subOrder != null) {
            edtOrderNo.setText(this.subOrder.getSubOrderId());
            // The "N/A" placeholders make the default pick-up address non-empty, so
            // validateReturn's empty check passes when no new address is chosen.
            edtPaymentMode.setText("N/A");
            edtPickupAddress.setText("N/A");
            edtPincode.setText("N/A");
            edtCity.setText("N/A");
            edtState.setText("N/A");

        }

        // Ticking clears the address fields, so the user must type an address before submit
        // passes. Unticking restores the "N/A" placeholders and locks the fields again.
        chkNewAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked) {
                    edtPickupAddress.setEnabled(true);
                    edtPincode.setEnabled(true);
                    edtPickupAddress.setText("");
                    edtPincode.setText("");
                    edtCity.setText("");
                    edtState.setText("");

                }else {

                    edtPickupAddress.setEnabled(false);
                    edtPincode.setEnabled(false);
                    edtPickupAddress.setText("N/A");
                    edtPincode.setText("N/A");
                    edtCity.setText("N/A");
                    edtState.setText("N/A");
                }
            }
        });


        // Fires for every change, including the setText calls from the checkbox listener. "N/A"
        // has 3 characters and "" has 0, so neither starts a lookup, while typing "400001" starts
        // one at the sixth digit.
        edtPincode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A complete 6-digit pincode triggers the address lookup
                if(s.length() == 6) {

                    Address address = new Address();
                    address.setZipcode(s.toString());

                    new GetAddressTask(address).execute();

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes the screen like Cancel, and the item is still passed to
        // super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing because a task has not finished, so its window does not
        // outlive the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btn_submit) {
            validateReturn();

        } else if (v.getId() == R.id.btn_cancel) {
            finish();
        }

    }

    /**
     * Checks the reason before the address, so only one toast shows per tap, and sends nothing
     * unless both checks pass.
     */
    private void validateReturn() {

        String pickupAddress, strPincode, reason;

        pickupAddress = edtPickupAddress.getText().toString();
        strPincode = edtPincode.getText().toString();
        reason = spinnerReason.getSelectedItem().toString();

        // A spinner entry whose text equals "Please Select" counts as no reason chosen.
        if(!reason.equals("Please Select")) {
            if (!TextUtils.isEmpty(pickupAddress)) {

                // Writes the reason into the sub-order parsed in onCreate, and that same object is
                // sent in the request.
                subOrder.setReturnReason(reason);

                Order order = new Order();
                order.setUserId(ApplicationHelper.getInstance().getUser(this).getUserId());
                order.setOrderStatus(AppConstants.STATUS_RETURN_ORDER);
                // The order carries exactly one sub-order, wrapped in an immutable single-element
                // list.
                order.setSubOrders(Collections.singletonList(subOrder));
                // Without a new address the line is picked up from the order's shipping address.
                if (chkNewAddress.isChecked()) {
                    // City and state come from the disabled fields, so they hold whatever the last
                    // pincode lookup wrote, or "" after a failed one.
                    Address address = new Address();
                    address.setAddress1(pickupAddress);
                    address.setZipcode(strPincode);
                    address.setCity(edtCity.getText().toString());
                    address.setState(edtState.getText().toString());
                    order.setAddress(address);
                }
                new ReturnOrderTask(order).execute();

            }else {
                Toast.makeText(this, "Enter Pick-up Address", Toast.LENGTH_SHORT).show();
            }

        }else {
            Toast.makeText(this, getString(R.string.please_select_reason), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends the line with its return reason and pick-up address to "UpdateSuborder". On success the
     * user is told and the order detail reloads the order.
     */
    class ReturnOrderTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * order_input is the request. order is the parsed reply and stays null unless a response
         * arrives and parses.
         */
        private Order order_input, order;

        public ReturnOrderTask(Order order) {
            order_input = order;
        }

        @Override
        protected void onPreExecute() {
            // An indeterminate dialog that cannot be cancelled (the last two arguments are true
            // and false), so the user waits for the result.
            progressDialog = ProgressDialog.show(ReturnOrderActivity.this, "",
                    "Submitting return...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Common common = new Common();
            // The Common envelope carries the API name and the order serialised as a JSON string.
            common.setApiName(ServiceUrls.SERVICE_UPDATE_SUB_ORDER_STATUS);
            common.setRequest(new Gson().toJson(order_input));

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common response = httpInvoker.loadFromNetwork(ReturnOrderActivity.this, common);
                if (response != null) {
                    // Gson turns an empty body into null, so this can return true with a null
                    // order, and onPostExecute then falls through to the generic error.
                    order = new Gson().fromJson(response.getResponse(), Order.class);
                    return true;
                }
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Three outcomes follow. A reply with orderStatus set is success. A reply with only
            // status, for example {"status":"X"}, shows X. Anything else, including a false
            // result, shows the generic error.
            progressDialog.cancel();

            // A refusal comes back as an order with only its status text set.
            if (result && order != null && order.getOrderStatus() != null) {
                Toast.makeText(ReturnOrderActivity.this, "Return request submitted", Toast.LENGTH_SHORT).show();
                // The result is set before finish so the calling screen receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            } else if (order != null && order.getStatus() != null) {
                Toast.makeText(ReturnOrderActivity.this, order.getStatus(), Toast.LENGTH_SHORT).show();
            } else {
                Log.d("return_debug", "error in returning order");
                Toast.makeText(ReturnOrderActivity.this, "Error in returning order try again!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up city and state for a pincode through "GetPincodeAddressDetail". The request is an
     * Address with only the zipcode set.
     */
    class GetAddressTask extends AsyncTask<Void, Void, Boolean> {

        private Address address_input, pincode_detail;

        public GetAddressTask(Address address) {
            address_input = address;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ReturnOrderActivity.this, "",
                    "Loading address...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Gson gson = new Gson();
            // Gson leaves out null fields by default, so the JSON sent carries only the zipcode.
            String jsonInput = gson.toJson(address_input);

            Common common = new Common();
            common.setApiName("GetPincodeAddressDetail");
            common.setRequest(jsonInput);

            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common response = httpInvoker.loadFromNetwork(ReturnOrderActivity.this, common);

                // A null response, an IOException or an unreadable body returns false. An empty body
                // parses to a null pincode_detail, which onPostExecute also treats as a failure.
                if (response != null) {
                    pincode_detail = gson.fromJson(
                            response.getResponse(), Address.class);
                    return true;
                }

            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            progressDialog.cancel();

            // The service marks an unknown pincode by returning the text "Pincode not exist in
            // record." in the zipcode field, so that value counts as a failure even though the
            // call succeeded.
            if (result && pincode_detail != null
                    && pincode_detail.getZipcode() != null
                    && !pincode_detail.getZipcode().equals(
                    "Pincode not exist in record.")) {

                isServicable = true;

                // A missing city or state is written as "" so that a value left from an earlier
                // lookup is not kept.
                if (pincode_detail.getCity() != null) {
                    edtCity.setText(pincode_detail.getCity());
                } else {
                    edtCity.setText("");
                }

                if (pincode_detail.getState() != null) {
                    edtState.setText(pincode_detail.getState());
                } else {
                    edtState.setText("");
                }

            } else {
                // On failure city and state are cleared, so a later submit cannot pair the new
                // pincode with the city and state of an earlier one.
                isServicable = false;
                edtCity.setText("");
                edtState.setText("");

                // The error is reported through ActivityHelper, with the submit button passed as
                // the view.
                ActivityHelper.showError(btnSubmit,
                        "Error in loading address");
            }

        }


    }

}
