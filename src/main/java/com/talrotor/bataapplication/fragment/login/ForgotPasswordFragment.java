/*
 * Runs the password-reset request screen: it checks the typed email locally and, if a network is
 * available, sends it to the "ForgotPassword" API on a background task. The request body is a
 * Gson-serialized User wrapped in a Common envelope. The reply's status string decides between a
 * toast that closes the host activity and an error shown against the send button. onCreateView
 * must run before any click, because it binds the views that validation and the task's result
 * handling use.
 */
package com.talrotor.bataapplication.fragment.login;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.User;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;

import java.io.IOException;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {

    private Button btnSendLink;
    private EditText edtEmail;
    private TextInputLayout inputEmail;

    /**
     * Takes no arguments, so the fragment is created without an arguments Bundle.
     */
    public static Fragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with attach=false: the container only supplies layout parameters, and the
        // fragment manager attaches the view itself.
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        btnSendLink = view.findViewById(R.id.btn_send_link);
        btnSendLink.setOnClickListener(this);
        edtEmail = view.findViewById(R.id.edt_email);
        inputEmail = view.findViewById(R.id.input_email);
        return view;
    }

    @Override
    public void onClick(View v) {
        ApplicationUtil.hideKeyboard(getActivity());
        if (v.getId() == R.id.btn_send_link) {
            ApplicationUtil.hideKeyboard(getActivity());
            validateForgotPassword();
        }
    }

    private void validateForgotPassword() {
        inputEmail.setError(null);
        String email = edtEmail.getText().toString();
        if (email == null || email.trim().length() <= 0 || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            inputEmail.setError("Enter valid email address");
            inputEmail.requestFocus();
        } else {
            User user = new User();
            user.setEmail(email);
            // The request starts only when the connectivity check passes; otherwise the
            // no-connection message is anchored to the send button.
            if (NetworkUtil.checkNetworkConnection(getActivity())) {
                new SendLinkTask(user).execute();
            } else {
                ActivityHelper.showErrorNoConnection(btnSendLink, getActivity());
            }
        }
    }


    /**
     * AsyncTask that runs the reset call. onPreExecute and onPostExecute run on the UI thread
     * around doInBackground, which runs off it.
     */
    class SendLinkTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private User user;

        SendLinkTask(User user) {
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            // The dialog has an empty title, is indeterminate and is not cancelable, so the user
            // cannot dismiss it while the request runs.
            progressDialog = ProgressDialog.show(getActivity(), "", "Sending link...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            String jsonRequest = gson.toJson(user);
            Common common = new Common();
            common.setApiName("ForgotPassword");
            common.setRequest(jsonRequest);
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                // A null envelope means no usable reply, and the method then returns false.
                Common response = httpInvoker.loadFromNetwork(getActivity(), common);
                if (response != null) {
                    // Replaces the request user with the parsed reply. Gson yields null for a null
                    // response string, so user can be null here; onPostExecute checks for that.
                    user = gson.fromJson(response.getResponse(), User.class);
                    return true;
                }
            } catch (IOException e) {
                // The I/O failure is only logged, and the method falls through to return false.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed before any branch, so it closes on success and on every
            // error path.
            progressDialog.cancel();
            if (result) {
                if (user != null && user.getStatus() != null) {
                    // Statuses are compared as exact strings. Any other non-null status is shown
                    // to the user verbatim.
                    if (user.getStatus().equals("email sent")) {
                        Toast.makeText(getActivity(), "Email successfully sent to your registered Email Id", Toast.LENGTH_SHORT).show();
                        // Finishes the whole host activity rather than popping this fragment off
                        // the back stack.
                        getActivity().finish();
                    } else if (user.getStatus().equals("invalid user")) {
                        ActivityHelper.showError(btnSendLink, "Invalid user!!");
                    } else {
                        ActivityHelper.showError(btnSendLink, user.getStatus());
                    }
                } else {
                    ActivityHelper.showError(btnSendLink, "Error in sending email");
                }
            } else {
                ActivityHelper.showError(btnSendLink, "Error in sending email");
            }
        }
    }

}
