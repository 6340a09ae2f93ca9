/*
 * Sends a signed-in user's typed feedback to the server as a testimonial. onClick first checks the
 * login and then that the text is not blank. It builds a Testimonial from the stored user's id and
 * name and, if the device has a connection, starts AddTestimonialsTask. Validation errors appear
 * on the input layout, and network or send errors appear as a message anchored on the send button.
 * The task shows a progress dialog the user cannot dismiss, posts the testimonial through
 * HttpInvoker and clears the field on success.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Testimonial;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;

import java.io.IOException;

/**
 * The feedback tab: the typed feedback is sent as a testimonial with "AddTestimonial", as
 * TestimonialsActivity does. Sending requires login; signed out, it opens SignInActivity with
 * option "testimonial", which returns here after login.
 */
public class FeedbackActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener {

    private EditText edtFeedback;
    private TextInputLayout inputFeedback;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setSupportActionBar(findViewById(R.id.toolbar));

        edtFeedback = findViewById(R.id.edt_feedback);
        inputFeedback = findViewById(R.id.input_feedback);
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.getMenu().findItem(R.id.navigation_feedback).setChecked(true);
        navigation.setOnNavigationItemSelectedListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_send) {
            // The login is checked before the text, so a signed-out user goes to sign-in even when
            // the field is empty.
            if (!getHelper().getAppDetails().getLogin(this)) {
                startActivity(new Intent(this, SignInActivity.class).putExtra("option", "testimonial"));
                return;
            }
            // Clears an earlier error first so that a valid retry no longer shows it.
            inputFeedback.setError(null);
            String feedback = edtFeedback.getText().toString();
            // Text made only of whitespace counts as empty, but valid text is sent untrimmed.
            if (feedback != null && feedback.trim().length() > 0) {
                Testimonial testimonial = new Testimonial();
                testimonial.setUserId(getHelper().getUser(this).getUserId());
                // The name is the first and last name joined by one space.
                testimonial.setUserName(getHelper().getUser(this).getFirstName()
                        + " " + getHelper().getUser(this).getLastName());
                testimonial.setFeedback(feedback);
                if (NetworkUtil.checkNetworkConnection(this))
                    new AddTestimonialsTask(testimonial).execute();
                else
                    ActivityHelper.showErrorNoConnection(btnSend, this);
            } else {
                inputFeedback.setError("Please add your feedback");
                inputFeedback.requestFocus();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ActivityHelper.openTab(this, item.getItemId());
        return true;
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Posts the feedback as a testimonial under "AddTestimonial". It succeeds only when the
     * response body equals "success"; the text is then cleared.
     */
    private class AddTestimonialsTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private Testimonial testimonial;

        public AddTestimonialsTask(Testimonial testimonial) {
            this.testimonial = testimonial;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so it stays until onPostExecute
            // closes it.
            progressDialog = ProgressDialog.show(FeedbackActivity.this, "", "Sending feedback...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common request = new Common();
            request.setApiName("AddTestimonial");
            // Common is the request envelope: the API name plus the testimonial serialised to JSON
            // by Gson.
            request.setRequest(new Gson().toJson(testimonial));

            HttpInvoker downloader = new HttpInvoker();
            try {
                Common response = downloader.loadFromNetwork(FeedbackActivity.this, request);
                // The comparison is exact and case-sensitive, so a body such as "Success" counts
                // as a failure.
                if (response != null && response.getResponse().equals("success")) {
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The dialog is closed before either outcome is handled, so it never stays on screen.
            progressDialog.cancel();
            if (success) {
                Toast.makeText(FeedbackActivity.this, "Testimonial Successfully Added!!", Toast.LENGTH_SHORT).show();
                edtFeedback.setText("");
            } else {
                ActivityHelper.showError(btnSend, "Error in adding testimonial");
            }
        }
    }
}
