/*
 * Shows the loyalty club tab according to the stored login, checked again on each resume. When
 * signed in, it hides sign-in, shows the credits button and fetches the points with GetPointsTask.
 * When signed out, it shows the sign-in button and a message. The task looks up the customer by
 * the stored user's mobile number and walks the JSON down from response to status to customers to
 * the first customer. It then writes either the points or a fallback text into txtPoints. The
 * buttons lead to MyCreditsActivity or SignInActivity, and the bottom bar switches tabs through
 * ActivityHelper.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talrotor.bataapplication.helper.ActivityHelper;
import com.talrotor.bataapplication.loyalty.Customer;
import com.talrotor.bataapplication.loyalty.HttpInvokerLoyalty;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Bata Club tab. Signed in, it shows the member's loyalty points and leads to MyCreditsActivity.
 * Signed out, it offers sign-in with option "bata_club"; LogInFragment and VerifySignUpFragment
 * then start this screen again with option "logged_in" or "signed_up", and the stored login makes
 * it show the signed-in state.
 */
public class BataClubActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener {

    private TextView txtPoints;
    private Button btnMyCredits;
    private Button btnSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bata_club);
        setSupportActionBar(findViewById(R.id.toolbar));

        txtPoints = findViewById(R.id.txt_points);
        btnMyCredits = findViewById(R.id.btn_my_credits);
        btnMyCredits.setOnClickListener(this);
        btnSignIn = findViewById(R.id.btn_sign_in);
        btnSignIn.setOnClickListener(this);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // Marks this screen's item as selected in the bottom bar.
        navigation.getMenu().findItem(R.id.navigation_bata_club).setChecked(true);
        navigation.setOnNavigationItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every return, so coming back from sign-in shows the signed-in state.
        updateView();
    }

    private void updateView() {
        // The login is read from stored app details rather than a field, so a sign-in finished in
        // another screen is seen here.
        if (getHelper().getAppDetails().getLogin(this)) {
            btnSignIn.setVisibility(View.GONE);
            btnMyCredits.setVisibility(View.VISIBLE);
            txtPoints.setText("Loading points...");
            // A new task starts on every resume while signed in, so the points are fetched again
            // each time the screen comes back.
            new GetPointsTask().execute();
        } else {
            btnSignIn.setVisibility(View.VISIBLE);
            btnMyCredits.setVisibility(View.GONE);
            txtPoints.setText(R.string.bata_club_sign_in_message);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_my_credits:
                startActivity(new Intent(this, MyCreditsActivity.class));
                break;
            case R.id.btn_sign_in:
                startActivity(new Intent(this, SignInActivity.class).putExtra("option", "bata_club"));
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true keeps the tapped item shown as selected.
        ActivityHelper.openTab(this, item.getItemId());
        return true;
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Reads the member's points from Capillary customer/get, as ProfileFragment does.
     */
    private class GetPointsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // An empty string stands for any failure; onPostExecute treats it the same as a number
            // with no membership.
            String response = "";

            HttpInvokerLoyalty httpInvoker = new HttpInvokerLoyalty();
            Map<String, String> params = new HashMap<>();
            params.put("format", "json");
            // The lookup key is the mobile number of the stored user.
            params.put("mobile", getHelper().getUser(BataClubActivity.this).getMobile());
            params.put("user_id", "true");

            try {
                String apiUrl = "https://apac2.api.capillarytech.com/v1.1/customer/get?";
                response = httpInvoker.executeUrl(BataClubActivity.this, params, apiUrl);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed request gives an empty string rather than a partial body.
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            String points = null;
            // Each level is checked with has before it is read, so a missing key at any depth
            // leaves points null. A key that is present but holds the wrong type throws
            // JSONException, which is caught below with the same result.
            if (null != response && response.trim().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("response")) {
                        JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
                        if (jsonObjectResponse.has("status")) {
                            JSONObject jsonObjectStatus = jsonObjectResponse.getJSONObject("status");

                            // The status must hold success exactly "true" and message exactly
                            // "Success"; any other text, even with different case, counts as not
                            // found.
                            if (jsonObjectStatus.getString("success").equals("true")
                                    && jsonObjectStatus.getString("message").equals("Success")) {

                                if (jsonObjectResponse.has("customers")) {
                                    JSONObject jsonObjectCustomers = jsonObjectResponse.getJSONObject("customers");

                                    if (jsonObjectCustomers.has("customer")) {
                                        JSONArray jsonArrayCustomer = jsonObjectCustomers.getJSONArray("customer");

                                        // Only the first element of the customer array is used; it
                                        // is read as a string and parsed into Customer with Gson.
                                        if (jsonArrayCustomer.getString(0) != null && jsonArrayCustomer.getString(0).trim().length() > 0) {
                                            Customer customer = new Gson().fromJson(jsonArrayCustomer.getString(0), Customer.class);
                                            if (null != customer && customer.getLoyalty_points() != null) {
                                                // The points are kept as the string the service
                                                // returned, with no numeric parsing.
                                                points = customer.getLoyalty_points();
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
            }

            if (points != null) {
                // For example, a value of 120 shows as "120 Points".
                txtPoints.setText(points + " Points");
            } else {
                // A mobile number that is not a member ends here; MyCreditsActivity offers the
                // registration.
                txtPoints.setText("No Bata Club points found");
                Log.d("BataClubActivity", "Cannot find customer for provided mobile");
            }
        }
    }
}
