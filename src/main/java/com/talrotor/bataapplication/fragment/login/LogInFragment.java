/*
 * Drives the login screen. It prefills credentials from a saved user, validates the typed email
 * and password, and calls the "Login" API in LogInTask. On a "login success" status it records the
 * login flag and user in the ApplicationHelper singleton, and saves the user when "remember me" is
 * ticked. It then chains ProcessSuborderTask, which uploads items held in the helper's order
 * before login, or GetSuborderTask, which fetches the server's order. Both chains end in
 * processIntent, which opens the screen named by the option argument and finishes the host
 * activity. The calls therefore run in a fixed order: login, then a sub-order task, then
 * navigation.
 */
package com.talrotor.bataapplication.fragment.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrotor.bataapplication.BataClubActivity;
import com.talrotor.bataapplication.CartActivity;
import com.talrotor.bataapplication.ChooseAddressActivity;
import com.talrotor.bataapplication.HomeActivity;
import com.talrotor.bataapplication.MyOrdersActivity;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.SignUpActivity;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.model.User;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;

import java.io.IOException;
import java.util.List;

/**
 * Implements HelperInterface so the nested tasks can reach the shared ApplicationHelper through
 * getHelper().
 */
public class LogInFragment extends Fragment implements View.OnClickListener, HelperInterface {

    private Button btnLogIn;
    private TextView txtForgotPassword, txtAccount;
    private EditText edtEmail, edtPassword;
    private TextInputLayout inputEmail, inputPassword;
    private CheckBox chkRemeberMe;
    /**
     * Destination key taken from the arguments. It is forwarded to sign-up and mapped to an
     * activity in processIntent.
     */
    private String option;
    private String mobile;

    /**
     * Both values go into the arguments Bundle so they survive fragment recreation; onCreate reads
     * them back.
     */
    public static LogInFragment newInstance(String option, String mobile) {
        LogInFragment fragment = new LogInFragment();
        Bundle args = new Bundle();
        args.putString("option", option);
        args.putString("mobile", mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without arguments, getArguments() returns null
        // and the next line throws.
        Bundle args = getArguments();
        option = args.getString("option");
        mobile = args.getString("mobile");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_in, container, false);
        btnLogIn = view.findViewById(R.id.btn_log_in);
        btnLogIn.setOnClickListener(this);
        txtForgotPassword = view.findViewById(R.id.txt_forgot_password);
        txtForgotPassword.setOnClickListener(this);
        txtAccount = view.findViewById(R.id.txt_dont_have_account);
        txtAccount.setOnClickListener(this);
        edtEmail = view.findViewById(R.id.edt_email);
        edtPassword = view.findViewById(R.id.edt_password);
        inputEmail = view.findViewById(R.id.input_email);
        inputPassword = view.findViewById(R.id.input_password);
        chkRemeberMe = view.findViewById(R.id.chk_remember_me);
        // Each field is prefilled only when its saved value is non-blank. The password comes from
        // newPassword, which LogInTask fills with the typed password.
        User user = ActivityHelper.getSavedUser(getActivity());
        if (user != null) {
            if (user.getEmail() != null && user.getEmail().trim().length() > 0) {
                edtEmail.setText(user.getEmail());
            }
            if (user.getNewPassword() != null && user.getNewPassword().trim().length() > 0) {
                edtPassword.setText(user.getNewPassword());
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        ApplicationUtil.hideKeyboard(getActivity());
        int id = v.getId();
        if (id == R.id.btn_log_in) {
            validateLogIn();
        } else if (id == R.id.txt_forgot_password) {
            addForgotPassword();
        } else if (id == R.id.txt_dont_have_account) {
            // Passes option and mobile on so sign-up can continue to the same destination, then
            // closes this screen's activity.
            startActivity(new Intent(getActivity(), SignUpActivity.class).putExtra("option", option).putExtra("mobile", mobile));
            getActivity().finish();
        }
    }

    /**
     * The password is only checked for not being blank, and it is sent untrimmed: "   " is
     * rejected, while " x " is sent as " x ".
     */
    private void validateLogIn() {
        inputEmail.setError(null);
        inputPassword.setError(null);
        String email = edtEmail.getText().toString();
        String password = edtPassword.getText().toString();
        if (email == null || email.trim().length() <= 0 || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            inputEmail.setError("Enter valid email address");
            inputEmail.requestFocus();
        } else if (password == null || password.trim().length() <= 0) {
            inputPassword.setError("Enter valid password");
            inputPassword.requestFocus();
        } else {
            User user = new User();
            user.setEmail(email);
            user.setPassword(password);
            if (NetworkUtil.checkNetworkConnection(getActivity())) {
                new LogInTask(user).execute();
            } else {
                ActivityHelper.showErrorNoConnection(btnLogIn, getActivity());
            }
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Adds the reset fragment on top of this one instead of replacing it. The back-stack entry
     * lets Back return to the login form, and the four animations cover enter, exit, pop-enter and
     * pop-exit.
     */
    private void addForgotPassword() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fragment = ForgotPasswordFragment.newInstance();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        ft.add(R.id.frame_log_in, fragment, "forgot_password");
        ft.addToBackStack("forgot_password");
        ft.commit();
    }

    /**
     * Maps option to a destination: "wishlist" opens CartActivity carrying "wishlist", and
     * "orders" opens MyOrdersActivity. A null or unmatched option opens nothing but still finishes
     * the host.
     */
    private void processIntent() {
        if (option != null) {
            if (option.equals("account")) {
                startActivity(new Intent(getActivity(), HomeActivity.class));
            } else if (option.equals("cart") || option.equals("wishlist")) {
                startActivity(new Intent(getActivity(), CartActivity.class).putExtra("option", option));
            } else if (option.equals("orders")) {
                startActivity(new Intent(getActivity(), MyOrdersActivity.class));
            } else if (option.equals("checkout")) {
                startActivity(new Intent(getActivity(), ChooseAddressActivity.class));
            } else if (option.equals("bata_club")) {
                startActivity(new Intent(getActivity(), BataClubActivity.class).putExtra("option", "logged_in"));
            }
        }
        getActivity().finish();
    }

    // Adds sub orders collected before login to the logged-in user's order
    private class ProcessSuborderTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private List<SubOrder> subOrders;
        /**
         * Holds the most recent parsed reply; each loop iteration that gets a reply overwrites it.
         */
        private Order order;

        public ProcessSuborderTask(List<SubOrder> subOrders) {
            this.subOrders = subOrders;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Sends one "ADD" request per held item, one after another, and marks each item in
            // place with the logged-in user's id. That id is read from the helper, so LogInTask
            // must store the user before this task starts.
            for (SubOrder subOrder : subOrders) {
                subOrder.setAction("ADD");
                subOrder.setIsWishListCart("N");
                subOrder.setUserId(getHelper().getUser(getActivity()).getUserId());
                Common common = new Common();
                common.setRequest(new Gson().toJson(subOrder));
                common.setApiName("ProcessSubOrder");
                HttpInvoker httpInvoker = new HttpInvoker();
                try {
                    Common res = httpInvoker.loadFromNetwork(getActivity(), common);
                    if (res != null) {
                        order = new Gson().fromJson(res.getResponse(), Order.class);
                    }
                } catch (IOException e) {
                    // A failed item is only logged, and the loop continues with the remaining
                    // items.
                    e.printStackTrace();
                }
            }
            // Success is not judged here; onPostExecute decides from whether any reply was parsed
            // into order.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            progressDialog.cancel();
            // Only the last parsed reply counts: with three items where the third request fails,
            // the order from the second reply is stored. If no reply holds sub orders, the current
            // order is fetched with GetSuborderTask instead.
            if (res != null && order != null && order != null && order.getSubOrders() != null && order.getSubOrders().size() > 0) {
                getHelper().setOrder(order);
                processIntent();
            } else {
                new GetSuborderTask().execute();
            }
        }
    }

    /**
     * Fetches the user's current order with a "GET" sub-order request that carries only the user
     * id.
     */
    private class GetSuborderTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private Order order;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            SubOrder subOrder = new SubOrder();
            subOrder.setUserId(getHelper().getUser(getActivity()).getUserId());
            subOrder.setAction("GET");
            Common common = new Common();
            common.setRequest(new Gson().toJson(subOrder));
            common.setApiName("ProcessSubOrder");
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common res = httpInvoker.loadFromNetwork(getActivity(), common);
                if (res != null) {
                    order = new Gson().fromJson(res.getResponse(), Order.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            progressDialog.cancel();
            // The helper's order is replaced only when a reply was parsed. Navigation happens in
            // both cases, so a failed fetch does not keep the user on the login screen.
            if (res != null && order != null) {
                getHelper().setOrder(order);
            }
            processIntent();
        }
    }

    class LogInTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private User user;

        LogInTask(User user) {
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "", "Validating user...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            String jsonRequest = gson.toJson(user);
            Common common = new Common();
            common.setApiName("Login");
            common.setRequest(jsonRequest);
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common response = httpInvoker.loadFromNetwork(getActivity(), common);
                if (response != null) {
                    // The parsed reply replaces the request user, and its status field drives
                    // onPostExecute.
                    user = gson.fromJson(response.getResponse(), User.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();
            if (result && user != null) {
                if (user.getStatus() != null && user.getStatus().equals("login success")) {
                    // Copies the typed password into newPassword, which is the field onCreateView
                    // reads back for prefill.
                    user.setNewPassword(edtPassword.getText().toString());
                    // The login flag and user must be set here, before the sub-order tasks, which
                    // read the user id through getHelper().getUser().
                    getHelper().getAppDetails().setLogin(getActivity(), true);
                    getHelper().setUser(getActivity(), user);
                    // The user is saved only when the box is ticked; leaving it unticked does not
                    // clear a previously saved user.
                    if (chkRemeberMe.isChecked()) {
                        ActivityHelper.setSavedUser(getActivity(), user);
                    }
                    // The helper's order may hold items added before login. If it is non-empty
                    // those are uploaded; otherwise the server's order is fetched.
                    Order order = getHelper().getOrder();
                    if (order != null && order.getSubOrders() != null && order.getSubOrders().size() > 0) {
                        new ProcessSuborderTask(order.getSubOrders()).execute();
                    } else {
                        new GetSuborderTask().execute();
                    }
                } else if (user.getStatus() != null && user.getStatus().equals("invalid user login and password")) {
                    ActivityHelper.showError(edtEmail, "Invalid credentials. Please try again with a valid username or password");
                } else {
                    ActivityHelper.showError(edtEmail, "Invalid credentials. Please try again with a valid username or password");
                }
            } else {
                ActivityHelper.showError(edtEmail, "Invalid credentials. Please try again with a valid username or password");
            }
        }
    }

}
