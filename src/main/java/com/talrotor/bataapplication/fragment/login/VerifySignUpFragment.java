/*
 * Runs the sign-up verification step: the user types a one-time code, which is checked against the
 * code carried in the user record passed in. On a match the fragment stores the signed-in user,
 * uploads the push token, merges or loads the server-side cart, may enroll the user in the loyalty
 * program, then opens the screen chosen by option and finishes the host activity. The work runs in
 * chained AsyncTasks, each onPostExecute starting the next: VerifyCodeTask, then
 * ProcessSuborderTask or GetSuborderTask, then callNext, then the loyalty task or processIntent.
 * The user field is shared state: the resend task replaces its verification code, which the verify
 * task later reads.
 */
package com.talrotor.bataapplication.fragment.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.talrotor.bataapplication.BataClubActivity;
import com.talrotor.bataapplication.CartActivity;
import com.talrotor.bataapplication.ChooseAddressActivity;
import com.talrotor.bataapplication.HomeActivity;
import com.talrotor.bataapplication.MyOrdersActivity;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.talrotor.bataapplication.loyalty.Customer;
import com.talrotor.bataapplication.loyalty.HttpInvokerLoyalty;
import com.talrotor.bataapplication.loyalty.Root;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.model.User;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifySignUpFragment extends Fragment implements View.OnClickListener,HelperInterface {

    /**
     * Holds the verification code to match against. It starts as the value serialized into the
     * arguments and is replaced whenever a resend succeeds.
     */
    private User user;
    private TextInputLayout inputCode;
    private Button btnResend;
    private Button btnVerify;
    private EditText edtCode;
    /**
     * Destination key read by processIntent, for example "account", "cart", "wishlist", "orders",
     * "checkout" or the club key. Any other value only finishes the activity.
     */
    private String option;

    /**
     * Compared with "Y" in callNext; that value sends the flow through loyalty enrollment before
     * navigation.
     */
    private String isReceiverRegisteredToBataClub;



    /**
     * The user is passed as a Gson JSON string because a Bundle cannot hold the object directly;
     * onCreate decodes it with the same keys.
     */
    public static Fragment newInstance(User user, String option, String isReceiverRegisteredToBataClub) {
        Fragment fragment = new VerifySignUpFragment();
        Bundle args = new Bundle();
        args.putString("user", new Gson().toJson(user));
        args.putString("option", option);
        args.putString("isReceiverRegisteredToBataClub", isReceiverRegisteredToBataClub);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments must have been set through newInstance, because the three keys read here are
        // the ones written there.
        Bundle args = getArguments();
        isReceiverRegisteredToBataClub = args.getString("isReceiverRegisteredToBataClub");
        String userString = args.getString("user");
        option = args.getString("option");
        user = new Gson().fromJson(userString,User.class);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_signin,container,false);
        inputCode = view.findViewById(R.id.input_code);
        btnResend = view.findViewById(R.id.btn_resend);
        btnResend.setOnClickListener(this);
        btnVerify = view.findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(this);
        edtCode = view.findViewById(R.id.edt_code);

        return view;
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onPause() {

        Log.i("sushant", "sms receiver unregistered");
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first so it does not cover the progress dialog or the error
        // messages.
        ApplicationUtil.hideKeyboard(getActivity());
        switch (v.getId()){
            case R.id.btn_resend:
                new ResendOTPTask().execute();
                break;

            case R.id.btn_verify:
                verifyUser();
                break;
        }
    }








    private void verifyUser() {

        // A code of only spaces, such as "  ", trims to length 0, so the field shows an inline
        // error instead of starting the task.
        String code = edtCode.getText().toString();
        if(code != null && code.trim().length() > 0){
            new VerifyCodeTask(code).execute();
        }else{
            edtCode.setError("Please enter valid code");
            edtCode.requestFocus();
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        // The tasks below store and read the user and the order through this helper.
        return ApplicationHelper.getInstance();
    }



    /**
     * Asks the server to send a new code for the current user. When the server reports "code
     * sent", the returned code is stored so a later verification compares against it.
     */
    class ResendOTPTask extends AsyncTask<Void,Void,Boolean>{

        private ProgressDialog progressDialog;
        private User user_output;

        public ResendOTPTask() {

        }

        @Override
        protected void onPreExecute() {
            // This indeterminate, non-cancelable dialog blocks the screen until onPostExecute
            // cancels it.
            progressDialog = ProgressDialog.show(getActivity(),"","Sending code...",true,false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            // Only the email and the user id are sent, not the whole user record.
            User u = new User();
            u.setEmail(user.getEmail());
            u.setUserId(user.getUserId());

            String jsonString = gson.toJson(u);
            Common common = new Common();
            common.setApiName("ResendOTP");
            common.setRequest(jsonString);
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common output = httpInvoker.loadFromNetwork(getActivity(),common);
                if(output != null){
                    // true here only means a response arrived; onPostExecute decides from its
                    // status whether a code was actually sent.
                    user_output = gson.fromJson(output.getResponse(),User.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.cancel();
            if(aBoolean){
                if(user_output != null && user_output.getStatus() != null && user_output.getStatus().equals("code sent")){
                    // showError also carries this success notice, attached to the code field.
                    ActivityHelper.showError(edtCode,"Verification code sent");
                    // Replacing the code here is what lets the newly delivered code pass the check
                    // in VerifyCodeTask.
                    user.setVerificationCode(user_output.getVerificationCode());
                }else{
                    ActivityHelper.showError(edtCode,"Error in sending code");
                }
            }else{
                ActivityHelper.showError(edtCode,"Error in sending code");
            }
            super.onPostExecute(aBoolean);
        }
    }



    /**
     * The typed code is compared on the main thread after a two-second background wait; the check
     * itself makes no network call.
     */
    class VerifyCodeTask extends AsyncTask<Void,Void,Void>{

        private ProgressDialog progressDialog;
        private String code;

        public VerifyCodeTask(String code) {
            this.code = code;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(),"","Verifying code...",true,false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.cancel();
            // Clears any earlier "Incorrect code" error before the new result is shown.
            inputCode.setError(null);
            if(code.equals(user.getVerificationCode())){
                // A matching code is not enough: the user's status must also be one of two
                // accepted values. For example, a matching code with a null status shows "Error in
                // sign up".
                if(user.getStatus() != null && (user.getStatus().equals("user successfully registered")  || user.getStatus().equals("code sent"))){
                    // The login flag, the helper user and the saved user are written before the
                    // token and cart steps, because those steps read the user back from the
                    // helper.
                    getHelper().getAppDetails().setLogin(getActivity(),true);
                    getHelper().setUser(getActivity(),user);
                    ActivityHelper.setSavedUser(getActivity(),user);
                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    if(refreshedToken != null && refreshedToken.trim().length() > 0){
                        sendRegistrationToServer(refreshedToken);
                    }
                    // If the helper holds an order with suborders, those items are pushed to the
                    // server; otherwise the user's server-side order is fetched.
                    if(getHelper().getOrder() != null && getHelper().getOrder().getSubOrders() != null && getHelper().getOrder().getSubOrders().size() > 0){
                        new ProcessSuborderTask().execute();
                    }else{
                        new GetSuborderTask().execute();
                    }
                }else{
                    ActivityHelper.showError(edtCode,"Error in sign up");
                }

            }else{
                inputCode.setError("Incorrect code");
                inputCode.requestFocus();
            }

            super.onPostExecute(aVoid);
        }
    }


    /**
     * Uploads the push token without waiting on the result: the response is ignored and failures
     * are only printed.
     */
    private void sendRegistrationToServer(final String token) {
        Log.d("sushant", "Refreshed sending token to server");
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Common common = new Common();
                common.setApiName("AddFcmId");
                // Reads the user that VerifyCodeTask just stored; if none is stored, nothing is
                // sent.
                User u = ApplicationHelper.getInstance().getUser(getActivity());
                if(u != null){
                    HttpInvoker httpInvoker = new HttpInvoker();
                    Gson gson = new Gson();
                    User user = new User();
                    user.setUserId(u.getUserId());
                    user.setEmail(u.getEmail());
                    user.setGcmRegistrationId(token);
                    // The token is written onto the helper's user object as well as onto the
                    // request copy.
                    u.setGcmRegistrationId(token);
                    common.setRequest(gson.toJson(user));
                    try {
                        httpInvoker.loadFromNetwork(getActivity(),common);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }.execute();
    }



    /**
     * Sends each locally held suborder to the server as an ADD to the cart (not the wishlist),
     * under the signed-in user's id.
     */
    private class ProcessSuborderTask extends AsyncTask<Void,Void,Boolean>{

        private ProgressDialog progressDialog;
        private Order order;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(),"","Loading...",true,false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if(getHelper().getOrder() != null && getHelper().getOrder().getSubOrders() != null && !getHelper().getOrder().getSubOrders().isEmpty()){
                for (SubOrder subOrder:
                     getHelper().getOrder().getSubOrders()) {
                    subOrder.setAction("ADD");
                    subOrder.setIsWishListCart("N");
                    // The id comes from the user stored during verification, not from the
                    // fragment's user field.
                    subOrder.setUserId(getHelper().getUser(getActivity()).getUserId());
                    Common common = new Common();
                    common.setRequest(new Gson().toJson(subOrder));
                    common.setApiName("ProcessSubOrder");
                    HttpInvoker httpInvoker = new HttpInvoker();
                    try {
                        Common output = httpInvoker.loadFromNetwork(getActivity(),common);
                        if(output != null){
                            // Each response overwrites order, so after the loop it holds the reply
                            // to the last request that returned one. For example, with three
                            // suborders where the third call fails, order is the reply to the
                            // second.
                            order = new Gson().fromJson(output.getResponse(),Order.class);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Returns true whenever the list was non-empty, whatever the individual requests
                // returned.
                return true;

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.cancel();
            // The helper's order is replaced only when a response was parsed; either way the flow
            // moves on to callNext.
            if(aBoolean != null && order != null){
                getHelper().setOrder(order);
            }
            callNext();
        }
    }


    private class GetSuborderTask extends AsyncTask<Void,Void,Boolean>{

        private ProgressDialog progressDialog;
        private Order order;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(),"","Loading...",true,false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A GET request carries only the user id.
            SubOrder subOrder = new SubOrder();
            subOrder.setUserId(getHelper().getUser(getActivity()).getUserId());
            subOrder.setAction("GET");
            Common common = new Common();
            common.setRequest(new Gson().toJson(subOrder));
            common.setApiName("ProcessSubOrder");
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common output = httpInvoker.loadFromNetwork(getActivity(),common);
                if(output != null){
                    order = new Gson().fromJson(output.getResponse(),Order.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.cancel();
            if(aBoolean != null && order != null){
                getHelper().setOrder(order);
            }
            // Navigation continues even if the fetch failed, leaving the helper's order unchanged.
            callNext();
        }
    }


    /**
     * Decides whether to enroll the user in the loyalty program before leaving this screen.
     */
    private void callNext(){
        if(isReceiverRegisteredToBataClub.equals("Y")){
            Customer customer = new Customer();

            customer.setFirstname(user.getFirstName());
            customer.setLastname(user.getLastName());
            customer.setEmail(user.getEmail());
            customer.setMobile(user.getMobile());
            customer.setGender(user.getGender());
            customer.setExternal_id(user.getUserId());
            // The registration time uses the device's default time zone and a 24-hour clock, in
            // the pattern shown.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            customer.setRegistered_on(timeStamp);
            new RegisterToBataClub(customer).execute();

        }else{
            processIntent();
        }
    }



    /**
     * Each option opens its target activity. Cart and wishlist share one screen and pass option
     * through so that screen can tell them apart. The host activity is finished afterwards in
     * every case, including a null or unknown option.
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
            }else if (option.equals("bata_club")) {
                startActivity(new Intent(getActivity(), BataClubActivity.class).putExtra("option", "signed_up"));
            }
        }
        getActivity().finish();
    }



    /**
     * Posts the customer to the loyalty service and shows a dialog with the outcome. Each dialog's
     * OK button calls processIntent, so navigation happens only after the user dismisses it.
     */
    class RegisterToBataClub extends AsyncTask<Void,Void,Boolean> {

        private ProgressDialog progressDialog;
        private String response;

        private Customer customer;

        public RegisterToBataClub(Customer customer) {
            this.customer = customer;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(),"","Loading details...",true,false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Gson gson = new Gson();
            String jsonString = gson.toJson(customer);

            // The customer is wrapped in Root and then in the request object, which gives the
            // nesting the loyalty endpoint takes.
            Root root = new Root();
            root.setCustomer(customer);

            com.talrotor.bataapplication.loyalty.RegisterToBataClub registerToBataClub = new com.talrotor.bataapplication.loyalty.RegisterToBataClub();
            registerToBataClub.setRoot(root);
            HttpInvokerLoyalty httpInvoker = new HttpInvokerLoyalty();
            try {
                response = httpInvoker.executeUrlPost(getActivity(),registerToBataClub, "https://apac2.api.capillarytech.com/v1.1/customer/add?format=json");
                // true only means a body came back; onPostExecute judges success from its JSON.
                if(response != null){
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.cancel();
            // Set once a dialog answers the registration; any other end shows the failure dialog.
            boolean answered = false;
            if(aBoolean){
                try {
                    JSONObject mainObject = new JSONObject(response);
                    if(mainObject.has("response")){
                        JSONObject responseObject = mainObject.getJSONObject("response");
                        if(responseObject.has("status")){
                            JSONObject statusObject = responseObject.getJSONObject("status");
                            // Success needs success equal to "true" and message equal to
                            // "Success". The first entry of customers.customer must then parse
                            // into a Customer before the success dialog appears.
                            if(statusObject.getString("success").equals("true") && statusObject.getString("message").equals("Success")){
                                if(responseObject.has("customers")){
                                    JSONObject customerObject = responseObject.getJSONObject("customers");
                                    if(customerObject.has("customer")){
                                        JSONArray customerArray = customerObject.getJSONArray("customer");
                                        if(customerArray.getString(0) != null && customerArray.getString(0).trim().length() > 0){
                                            Customer customer = new Gson().fromJson(customerArray.getString(0), Customer.class);
                                            if(customer != null){
                                                new AlertDialog.Builder(getActivity()).setTitle("Register To Bata Club").setMessage("Successfully registered to Bata Club.").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        processIntent();
                                                    }
                                                }).show();
                                                answered = true;
                                            }
                                        }
                                    }
                                }



                            }else{

                                if(responseObject.has("customers")){
                                    JSONObject customerObject = responseObject.getJSONObject("customers");
                                    if(customerObject.has("customer")){
                                        JSONArray customerArray = customerObject.getJSONArray("customer");
                                        if(customerArray.getString(0) != null && customerArray.getString(0).trim().length() > 0){
                                            // When the status is not a success, the first customer
                                            // entry's item_status.message, if present, becomes the
                                            // dialog text.
                                            JSONObject firstCustomer = new JSONObject(customerArray.getString(0));
                                            if(firstCustomer.has("item_status")){
                                                JSONObject itemStatus = firstCustomer.getJSONObject("item_status");
                                                if(itemStatus.has("message")){
                                                    String error_message = itemStatus.getString("message");
                                                    new AlertDialog.Builder(getActivity()).setTitle("Register To Bata Club").setMessage(error_message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            processIntent();
                                                        }
                                                    }).show();
                                                    answered = true;

                                                }
                                            }
                                        }

                                    }
                                }


                                Log.d("sushant", "Cannot find customer for provided mobile");

                            }
                        }
                    }

                }catch (Exception e){
                    // Any parse error lands here and leaves answered false, including a missing
                    // key read by getJSONObject or an empty customer array read at index 0.
                    Log.d("sushant", e.toString());
                }
            }
            // Reached when the post failed, the JSON lacked the expected shape, or no message was
            // found. The generic failure dialog still leads to processIntent.
            if(!answered){
                Log.d("sushant", "Cannot find customer for provided mobile");
                new AlertDialog.Builder(getActivity()).setTitle("Register To Bata Club").setMessage("Registration to bata Club fail!!").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        processIntent();
                    }
                }).show();
            }
            super.onPostExecute(aBoolean);
        }
    }
}
