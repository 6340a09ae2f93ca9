/*
 * Lists testimonials fetched from the server and lets a logged-in user add a new one. When a
 * connection is present at creation, GetTestimonialsTask calls the "GetTestimonial" API and swaps
 * the result into TestimonialAdapter. The floating button opens an input dialog for a logged-in
 * user, or offers a login snackbar otherwise. A valid entry is built into a Testimonial from the
 * stored user's id and name and posted by AddTestimonialsTask. Both tasks block the screen with a
 * modal progress dialog until their result arrives on the main thread, and ActivityHelper reports
 * messages through txtEmpty.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.adapter.TestimonialAdapter;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Testimonial;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class TestimonialsActivity extends AppCompatActivity implements HelperInterface {

    private RecyclerView recyclerView;
    private TestimonialAdapter testimonialAdapter;
    private TextView txtEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimonials);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding needs a logged-in user because the testimonial is filled from the stored
                // user's id and name. Otherwise a snackbar offers a Login action.
                if (getHelper().getAppDetails().getLogin(TestimonialsActivity.this)) {
                    addTestimonial();
                } else {
                    Snackbar.make(view, "To do this you need to login first.", Snackbar.LENGTH_LONG)
                            .setAction("Login", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The "option" extra with value "testimonial" is handed to
                                    // SignInActivity, and this activity stays on the back stack
                                    // underneath it.
                                    startActivity(new Intent(TestimonialsActivity.this, SignInActivity.class)
                                            .putExtra("option", "testimonial"));
                                }
                            }).show();
                }
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtEmpty = findViewById(R.id.txt_empty);
        // txtEmpty is shared: the adapter receives it, and the no-connection and result messages
        // from ActivityHelper are also shown through it.
        testimonialAdapter = new TestimonialAdapter(this, txtEmpty);
        recyclerView.setAdapter(testimonialAdapter);

        // Without a connection the list is never requested and the no-connection message appears
        // in txtEmpty. Nothing here schedules another attempt.
        if (NetworkUtil.checkNetworkConnection(this))
            new GetTestimonialsTask().execute();
        else
            ActivityHelper.showErrorNoConnection(txtEmpty, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this activity, and the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    private void addTestimonial() {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.AppDialogTheme);
        // The title-less window feature is requested before setContentView, because Android needs
        // window features set before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle(R.string.add_testimonial);
        dialog.setContentView(R.layout.fragment_dialog_add_testimonial);

        final EditText edtFeedback = dialog.findViewById(R.id.edt_feedback);
        final TextInputLayout inputFeedback = dialog.findViewById(R.id.input_feedback);

        Button btnAdd = dialog.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous error is cleared first, so a corrected entry does not keep showing
                // the old message.
                inputFeedback.setError(null);
                String feedback = edtFeedback.getText().toString();
                // getText().toString() gives a string, so the trim test is what rejects input. For
                // example, "   " trims to length 0 and shows the field error, while " great " is
                // accepted and sent untrimmed.
                if (feedback != null && feedback.trim().length() > 0) {
                    Testimonial testimonial = new Testimonial();
                    // Reads the stored user three times. This runs only behind the button's login
                    // check, and the display name is the first and last name joined by a single
                    // space.
                    testimonial.setUserId(getHelper().getUser(TestimonialsActivity.this).getUserId());
                    testimonial.setUserName(getHelper().getUser(TestimonialsActivity.this).getFirstName()
                            + " " + getHelper().getUser(TestimonialsActivity.this).getLastName());
                    testimonial.setFeedback(feedback);
                    if (NetworkUtil.checkNetworkConnection(TestimonialsActivity.this))
                        new AddTestimonialsTask(testimonial).execute();
                    else
                        ActivityHelper.showErrorNoConnection(txtEmpty, TestimonialsActivity.this);
                    // The dialog closes after any valid entry, whether the task was started or the
                    // no-connection message was shown instead, so text typed while offline is
                    // discarded.
                    dialog.dismiss();
                } else {
                    inputFeedback.setError("Please add testimonial");
                    inputFeedback.requestFocus();
                }
            }
        });
        dialog.show();
    }

    /**
     * Loads all testimonials into the adapter. The progress dialog opens before the request and is
     * closed in onPostExecute whatever the outcome.
     */
    private class GetTestimonialsTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private List<Testimonial> testimonials;

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so back cannot dismiss it while the request runs.
            progressDialog = ProgressDialog.show(TestimonialsActivity.this, "", "Loading testimonial...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common request = new Common();
            request.setApiName("GetTestimonial");

            HttpInvoker downloader = new HttpInvoker();
            try {
                Common response = downloader.loadFromNetwork(TestimonialsActivity.this, request);
                // Any non-null response counts as success here, with no status check, and its
                // payload is parsed directly as a list of testimonials.
                if (response != null) {
                    Type type = new TypeToken<List<Testimonial>>() {
                    }.getType();
                    testimonials = new Gson().fromJson(response.getResponse(), type);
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
            if (success) {
                testimonialAdapter.swap(testimonials);
            } else {
                // On failure the adapter is given null in place of a list.
                testimonialAdapter.swap(null);
                Log.d("rowan", "error in getting testimonial");
            }
        }
    }

    /**
     * Posts one testimonial as JSON under the "AddTestimonial" API and reports the outcome through
     * txtEmpty; the displayed list is not reloaded afterwards.
     */
    private class AddTestimonialsTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private Testimonial testimonial;

        public AddTestimonialsTask(Testimonial testimonial) {
            this.testimonial = testimonial;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(TestimonialsActivity.this, "", "Adding testimonial...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common request = new Common();
            request.setApiName("AddTestimonial");
            request.setRequest(new Gson().toJson(testimonial));

            HttpInvoker downloader = new HttpInvoker();
            try {
                Common response = downloader.loadFromNetwork(TestimonialsActivity.this, request);
                // Success means the response payload is exactly "success". Any other payload, or
                // an IOException, shows the error message.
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
            progressDialog.cancel();
            if (success) {
                ActivityHelper.showError(txtEmpty, "Testimonial Successfully Added!!");
            } else {
                ActivityHelper.showError(txtEmpty, "Error in adding testimonial");
            }
        }
    }
}
