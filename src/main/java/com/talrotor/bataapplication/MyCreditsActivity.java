/*
 * Shows the signed-in user's loyalty profile and transaction history, fetched from a remote
 * loyalty service keyed by the stored user's mobile number. onCreate wires the views and starts
 * GetMyCreditTask; a successful lookup fills the name, points, email and mobile views and then
 * starts GetTransactionTask, which fills the list adapter. When the lookup's status is not a
 * success, the registration dialog opens, and a valid number is sent through registerCustomer to
 * the registration task, whose success stores that mobile on the user and, once the alert's OK is
 * pressed, runs the lookup again. The progressDialog field is shared: the lookup and registration
 * tasks each replace it in onPreExecute and cancel it in onPostExecute, and onDestroy dismisses
 * whichever dialog it currently holds.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.adapter.TransactionAdapter;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.talrotor.bataapplication.loyalty.Customer;
import com.talrotor.bataapplication.loyalty.HttpInvokerLoyalty;
import com.talrotor.bataapplication.loyalty.Root;
import com.talrotor.bataapplication.loyalty.Transaction;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.User;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getHelper hands every task the same ApplicationHelper singleton, which is where each request
 * reads the stored user and its mobile.
 */
public class MyCreditsActivity extends AppCompatActivity implements View.OnClickListener, HelperInterface {

    /**
     * The header views are filled only by a successful lookup in GetMyCreditTask; txtPoints also
     * serves as the anchor view for every error shown through ActivityHelper.showError.
     */
    private TextView txtUserName;
    private TextView txtPoints;

    private TextView txtEmail;
    private TextView txtMobile;

    private RecyclerView recyclerView;
    private TextView txtEmpty;
    /**
     * Built with txtEmpty alongside the context; its rows are replaced only through swap, called
     * from GetTransactionTask.
     */
    private TransactionAdapter transactionAdapter;
    /**
     * Kept at activity level so onDestroy can reach it; because each task overwrites it in
     * onPreExecute, only the most recently shown dialog is held here.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credits);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtUserName = findViewById(R.id.txt_user_name);
        txtPoints = findViewById(R.id.txt_credit_points);
        txtEmail = findViewById(R.id.txt_email);
        txtMobile = findViewById(R.id.txt_mobile);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        txtEmpty = findViewById(R.id.txt_empty);
        transactionAdapter = new TransactionAdapter(this, txtEmpty);

        recyclerView.setAdapter(transactionAdapter);

        // The lookup is not cached, so it runs every time onCreate runs, including when the system
        // recreates the activity.
        new GetMyCreditTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up button closes this screen rather than navigating to a parent, and the method
            // still falls through to the superclass for its return value.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Null when no task has shown a dialog yet; dismissing here keeps a dialog from outliving
        // the activity's window when the activity is destroyed while a request is running.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Opened by GetMyCreditTask when the lookup's status is not a success. Builds a titleless
     * dialog from its layout, prefills the mobile field from the stored user when it has one, and
     * leaves the dialog open until the submit listener accepts the number.
     */
    private void showRegisterToBataClub() {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle(R.string.register_to_bata_club);
        dialog.setContentView(R.layout.fragment_dialog_register_to_bata_club);
        final EditText mobile = dialog.findViewById(R.id.edt_mobile);
        User user = getHelper().getUser(this);
        if (user != null && user.getMobile() != null) {
            mobile.setText(user.getMobile());
        }
        final TextInputLayout inputMobileNumber = dialog.findViewById(R.id.input_mobile);
        Button btnSubmit = dialog.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the previous error first means a corrected entry no longer shows the
                // old message.
                inputMobileNumber.setError(null);
                String strMobileNumber = mobile.getText().toString();
                // Only the trimmed length is checked, and it must be exactly 10: "98765 43210"
                // trims to 11 characters and is rejected, while " 9876543210 " passes and is
                // handed on untrimmed, spaces included.
                if (strMobileNumber == null || strMobileNumber.trim().length() != 10) {
                    inputMobileNumber.setError("Please enter valid mobile number");
                    inputMobileNumber.requestFocus();
                    return;
                }
                // The dialog closes as soon as the request is started; the outcome is reported
                // later by the task's alert or error message.
                registerCustomer(strMobileNumber);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Copies name, email, gender and user id from the stored user into a Customer, with the
     * entered number in place of the stored mobile. When no user is stored, nothing is sent and no
     * message appears, although the dialog has already closed.
     */
    private void registerCustomer(String mobileNumber) {
        User user = getHelper().getUser(this);
        if (user != null) {
            Customer customer = new Customer();
            customer.setFirstname(user.getFirstName());
            customer.setLastname(user.getLastName());
            customer.setEmail(user.getEmail());
            customer.setMobile(mobileNumber);
            customer.setGender(user.getGender());
            customer.setExternal_id(user.getUserId());

            // The registration time is the device clock in its default time zone, formatted to the
            // second on a 24-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateandTime = sdf.format(new Date(System.currentTimeMillis()));

            customer.setRegistered_on(currentDateandTime);

            new RegisterToBataClub(customer).execute();

        }
    }

    /**
     * Posts a new loyalty member and reports the outcome on the UI thread. doInBackground treats
     * any non-null body as true, so the service's own success status is judged only in
     * onPostExecute.
     */
    class RegisterToBataClub extends AsyncTask<Void, Void, Boolean> {

        private Customer user;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order,
         * so the body is in place whenever result is true.
         */
        private String response;

        public RegisterToBataClub(Customer user) {
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user cannot dismiss it while the request
            // runs.
            progressDialog = ProgressDialog.show(MyCreditsActivity.this, "", "Loading details...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            // The Customer is wrapped in a Root, which in turn is wrapped in the loyalty package's
            // request class of the same name as this task; that outer object is what
            // executeUrlPost receives.
            Root root = new Root();
            root.setCustomer(user);
            com.talrotor.bataapplication.loyalty.RegisterToBataClub registerToBataClub =
                    new com.talrotor.bataapplication.loyalty.RegisterToBataClub();
            registerToBataClub.setRoot(root);

            HttpInvokerLoyalty httpInvoker = new HttpInvokerLoyalty();
            try {
                response = httpInvoker.executeUrlPost(MyCreditsActivity.this, registerToBataClub,
                        "https://apac2.api.capillarytech.com/v1.1/customer/add?format=json");
                // A null response and an IOException both return false; an empty but non-null
                // string still returns true and fails later in JSON parsing.
                if (response != null) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Cancelled before any parsing, so the dialog closes on every outcome, including a
            // parse exception.
            progressDialog.cancel();
            if (result) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("response")) {
                        JSONObject jsonObjectResp = jsonObject.getJSONObject("response");

                        if (jsonObjectResp.has("status")) {
                            JSONObject jsonObjectStatus = jsonObjectResp.getJSONObject("status");
                            // Both status fields must match these exact strings; success "true"
                            // with any other message takes the else branch. If either key is
                            // missing, getString throws and the general catch below only logs it.
                            if (jsonObjectStatus.getString("success").equals("true") && jsonObjectStatus.getString("message").equals("Success")) {
                                if (jsonObjectResp.has("customers")) {
                                    JSONObject jsonObjectCustomers = jsonObjectResp.getJSONObject("customers");

                                    if (jsonObjectCustomers.has("customer")) {
                                        JSONArray customerArray = jsonObjectCustomers.getJSONArray("customer");
                                        // The first array element is taken as the created member;
                                        // when it is blank, no alert or error appears.
                                        if (customerArray.getString(0) != null && customerArray.getString(0).trim().length() > 0) {
                                            Gson gson = new Gson();
                                            Customer customer = gson.fromJson(customerArray.getString(0), Customer.class);
                                            if (customer != null) { // Success
                                                // The reload and the other loyalty calls look the
                                                // member up by the stored mobile.
                                                User stored = getHelper().getUser(MyCreditsActivity.this);
                                                // The mobile comes from the Customer that was
                                                // submitted, not from the parsed reply, so the
                                                // stored value is exactly the text that passed
                                                // validation.
                                                stored.setMobile(user.getMobile());
                                                getHelper().setUser(MyCreditsActivity.this, stored);
                                                // The alert cannot be cancelled, so the only way out
                                                // is OK, which reruns the lookup with the newly
                                                // stored mobile.
                                                new AlertDialog.Builder(MyCreditsActivity.this)
                                                        .setTitle("Register To Bata Club")
                                                        .setMessage("Successfully registered to Bata Club.")
                                                        .setCancelable(false)
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                new GetMyCreditTask().execute();
                                                            }
                                                        })
                                                        .show();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // On a failed status, the message shown is the service's own text
                                // from the first customer's item_status; a failure reply lacking
                                // any of these keys shows nothing.
                                if (jsonObjectResp.has("customers")) {
                                    JSONObject jsonObjectCustomers = jsonObjectResp.getJSONObject("customers");
                                    if (jsonObjectCustomers.has("customer")) {
                                        JSONArray customerArray = jsonObjectCustomers.getJSONArray("customer");
                                        if (customerArray.getString(0) != null && customerArray.getString(0).trim().length() > 0) {
                                            JSONObject customer = new JSONObject(customerArray.getString(0));
                                            if (customer.has("item_status")) {
                                                JSONObject itemStatus = customer.getJSONObject("item_status");
                                                if (itemStatus.has("message")) {
                                                    String message = itemStatus.getString("message");
                                                    ActivityHelper.showError(txtPoints, message);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception here, such as a missing key or an empty customer array, is
                    // only logged; the user sees no message.
                    android.util.Log.d("appdebug", e.toString());
                }

            } else {
                // Reached when doInBackground returned false, that is on a null body or an
                // IOException.
                ActivityHelper.showError(txtPoints, "Register to bat club failed");
                android.util.Log.d("appdebug", "Cannot find customer for provided mobile");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches the member's transaction list and is started only after a successful lookup. It
     * shows no progress dialog, and it returns the raw body, which is an empty string when the
     * request throws.
     */
    class GetTransactionTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // These are the same three query parameters the lookup sends in GetMyCreditTask; only
            // the endpoint differs.
            Map<String, String> params = new HashMap<>();
            params.put("format", "json");
            params.put("mobile", getHelper().getUser(MyCreditsActivity.this).getMobile());
            params.put("user_id", "true");

            HttpInvokerLoyalty httpInvoker = new HttpInvokerLoyalty();
            String response = "";
            try {
                response = httpInvoker.executeUrl(MyCreditsActivity.this, params, "https://apac2.api.capillarytech.com/v1.1/customer/transactions?");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // A blank body is only logged, and the adapter keeps whatever rows it already had.
            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.has("response")) {
                        JSONObject jsonObjectResp = jsonObject.getJSONObject("response");

                        if (jsonObjectResp.has("status")) {
                            JSONObject jsonObjectStatus = jsonObjectResp.getJSONObject("status");
                            if (jsonObjectStatus.getString("success").equals("true") && jsonObjectStatus.getString("message").equals("Success")) {
                                // This reply nests a single "customer" object, unlike the
                                // "customers"/"customer" array read by the lookup and registration
                                // replies.
                                if (jsonObjectResp.has("customer")) {
                                    JSONObject jsonObjectCustomers = jsonObjectResp.getJSONObject("customer");

                                    if (jsonObjectCustomers.has("transactions")) {
                                        JSONObject jsonObjectTran = jsonObjectCustomers.getJSONObject("transactions");
                                        // getJSONArray throws when "transaction" is absent; that
                                        // ends in the JSONException catch and leaves the list
                                        // unchanged.
                                        JSONArray tranArray = jsonObjectTran.getJSONArray("transaction");
                                        // An empty array skips swap, leaving the adapter's current
                                        // rows in place.
                                        if (tranArray != null && tranArray.length() > 0) {
                                            List<Transaction> transactionList = new ArrayList<>();
                                            // Each array element is parsed on its own into a
                                            // Transaction, keeping the reply's order.
                                            for (int i = 0; i < tranArray.length(); i++) {
                                                Gson gson = new Gson();
                                                Transaction transaction = gson.fromJson(tranArray.getString(i), Transaction.class);
                                                transactionList.add(transaction);
                                            }
                                            if (transactionList.size() > 0) {
                                                transactionAdapter.swap(transactionList);
                                            } else {
                                                transactionAdapter.swap(new ArrayList<Transaction>());
                                            }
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
                android.util.Log.d("appdebug", "Cannot find customer for provided mobile");
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Looks the member up by the stored user's mobile and fills the header views. It is started
     * from onCreate and again from the registration alert's OK; on success it chains into
     * GetTransactionTask, and on a non-success status it opens the registration dialog.
     */
    class GetMyCreditTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // Shown on every run, including the rerun after registration, and each time it
            // replaces the shared field.
            progressDialog = ProgressDialog.show(MyCreditsActivity.this, "", "Loading details...", true, false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            Map<String, String> params = new HashMap<>();
            params.put("format", "json");
            params.put("mobile", getHelper().getUser(MyCreditsActivity.this).getMobile());
            params.put("user_id", "true");

            HttpInvokerLoyalty httpInvoker = new HttpInvokerLoyalty();
            String response = "";
            try {
                // executeUrl adds the parameter map to this endpoint; on an IOException the empty
                // string set above is returned.
                response = httpInvoker.executeUrl(MyCreditsActivity.this, params, "https://apac2.api.capillarytech.com/v1.1/customer/get?");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cancelled first so the dialog closes before either the registration dialog or an
            // error appears.
            progressDialog.cancel();
            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.has("response")) {
                        JSONObject jsonObjectResp = jsonObject.getJSONObject("response");

                        if (jsonObjectResp.has("status")) {
                            JSONObject jsonObjectStatus = jsonObjectResp.getJSONObject("status");
                            // Any reply that has a status but not this exact pair is treated as
                            // "not registered"; a reply missing "response" or "status" changes
                            // nothing on screen.
                            if (jsonObjectStatus.getString("success").equals("true") && jsonObjectStatus.getString("message").equals("Success")) {
                                if (jsonObjectResp.has("customers")) {

                                    JSONObject jsonObjectCustomers = jsonObjectResp.getJSONObject("customers");
                                    if (jsonObjectCustomers.has("customer")) {
                                        JSONArray customerArray = jsonObjectCustomers.getJSONArray("customer");
                                        if (customerArray.getString(0) != null && customerArray.getString(0).trim().length() > 0) {
                                            Gson gson = new Gson();
                                            Customer customer = gson.fromJson(customerArray.getString(0), Customer.class);
                                            if (customer != null) { // Success
                                                if (customer.getLoyalty_points() != null) {
                                                    // The points value is shown with a suffix, so 120
                                                    // displays as "120 Points"; a null value leaves the
                                                    // layout's text as it was.
                                                    txtPoints.setText(customer.getLoyalty_points() + " Points");
                                                }

                                                // The name joins only the non-blank parts: first "A"
                                                // and last "B" give "A B", a blank first name with
                                                // last "B" gives " B" with a leading space, and two
                                                // blank names set empty text.
                                                StringBuffer stringBuffer = new StringBuffer();
                                                if (customer.getFirstname() != null && customer.getFirstname().trim().length() > 0) {
                                                    stringBuffer.append(customer.getFirstname());
                                                }
                                                if (customer.getLastname() != null && customer.getLastname().trim().length() > 0) {
                                                    stringBuffer.append(" " + customer.getLastname());
                                                }
                                                txtUserName.setText(stringBuffer.toString());
                                                // A null email or mobile leaves that view's existing
                                                // text unchanged rather than clearing it.
                                                if (customer.getEmail() != null) {
                                                    txtEmail.setText("Email : " + customer.getEmail());
                                                }
                                                if (customer.getMobile() != null) {
                                                    txtMobile.setText("Mobile : " + customer.getMobile());
                                                }

                                                // Next Call to get transactions
                                                new GetTransactionTask().execute();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // The dialog opens whatever message the service returned, since
                                // any non-success status lands here.
                                showRegisterToBataClub();
                                android.util.Log.d("appdebug", "Cannot find customer for provided mobile");
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // An empty result, which includes a network failure, is shown as a loading error.
                // The progress dialog is already gone.
                ActivityHelper.showError(txtPoints, "Error in loading details");
                android.util.Log.d("appdebug", "Cannot find customer for provided mobile");
            }
            super.onPostExecute(result);
        }
    }

}
