/*
 * Shows the signed-in user's profile, links to account screens, and loads two loyalty point
 * balances from remote services. onCreateView binds every view, fills the profile from the cached
 * User through updateView, and then starts GetMyCreditTask (a JSON customer lookup by mobile) and
 * GetTokenTask. On success, GetTokenTask stores the token field and calls getAvaliablePoints,
 * which starts GetAvaliablePointsTask with an XML request. onClick sends each registered view id
 * to an activity launch, a dialog, a fragment transaction onto frame_my_account, or logout. The
 * ApplicationHelper singleton from getHelper holds the user and order that other screens share,
 * and the XML points result is written into that order as well as onto the screen.
 */
package com.talrotor.bataapplication.fragment.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrotor.bataapplication.AboutUsActivity;
import com.talrotor.bataapplication.CartActivity;
import com.talrotor.bataapplication.ContactUsActivity;
import com.talrotor.bataapplication.MyAddressActivity;
import com.talrotor.bataapplication.MyCreditsActivity;
import com.talrotor.bataapplication.MyOrdersActivity;
import com.talrotor.bataapplication.OrderDetailActivity;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.WalletActivity;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.talrotor.bataapplication.loyalty.Customer;
import com.talrotor.bataapplication.loyalty.HttpInvokerLoy;
import com.talrotor.bataapplication.loyalty.HttpInvokerLoyalty;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.User;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * HelperInterface supplies getHelper, which every method here uses to reach the shared user and
 * order. Implementing OnClickListener lets one onClick switch handle every view that registers
 * this fragment as its listener.
 */
public class ProfileFragment extends Fragment implements HelperInterface,
        View.OnClickListener {

    /**
     * Each card is a tappable section that onCreateView registers with this fragment; onClick
     * tells them apart only by view id.
     */
    private CardView cardMyAddress, cardBataClub, cardMyOrders, cardMySubscription,
            cardTrackOrder,cardMySavedItems,cardWallet,cardErWallet;

    private Button btnLogout, btnChangePassword;
    private ImageView imgUser,imgCredit,imgShare;
    private TextView txtContactUs, txtUserName, txtDOB, txtMobile, txtMail, txtGender,
            txtRateThisApp,txtSupport;
    /**
     * Both credit fields show the same value from GetMyCreditTask, while txtErWalletPoints is
     * filled only by GetAvaliablePointsTask after the token exchange succeeds.
     */
    private TextView txtCreditPoints,txtCreditPoints1,txtWalletPoints,txtErWalletPoints;
    private TextView txtRelationshipStatus, txtOccupation;

    /**
     * Takes no arguments and puts nothing in the arguments bundle, because all displayed data is
     * read from the helper when the view is created.
     */
    public static Fragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_profile, container, false);
        txtUserName = view.findViewById(R.id.txt_user_name);

        txtGender = view.findViewById(R.id.txt_gender);
        txtDOB = view.findViewById(R.id.txt_dob);
        txtRelationshipStatus = view.findViewById(R.id.txt_relationship_status);
        txtOccupation = view.findViewById(R.id.txt_occupation);
        txtMail = view.findViewById(R.id.txt_email);
        txtMobile = view.findViewById(R.id.txt_mobile);
        txtCreditPoints=view.findViewById(R.id.txt_credit_points);
        txtCreditPoints1=view.findViewById(R.id.txt_credit_points1);
        txtWalletPoints=view.findViewById(R.id.txt_wallet_points);

        txtContactUs = view.findViewById(R.id.txt_contact_us);
        txtErWalletPoints = view.findViewById(R.id.txt_er_wallet_points);
        txtContactUs.setOnClickListener(this);

        txtRateThisApp = view.findViewById(R.id.txt_rate_this_app);
        txtRateThisApp.setOnClickListener(this);

        txtSupport = view.findViewById(R.id.txt_support);
        txtSupport.setOnClickListener(this);

        imgUser=view.findViewById(R.id.img_user);

        imgShare=view.findViewById(R.id.img_share);
        imgShare.setOnClickListener(this);

        imgCredit=view.findViewById(R.id.img_credits);
        imgCredit.setOnClickListener(this);
        btnLogout = view.findViewById(R.id.btn_log_out);
        btnLogout.setOnClickListener(this);

        btnChangePassword = view.findViewById(R.id.btn_change_password);
        btnChangePassword.setOnClickListener(this);

        cardMyAddress = view.findViewById(R.id.card_my_address);
        cardMyAddress.setOnClickListener(this);

        cardBataClub = view.findViewById(R.id.card_bata_credit);
        cardBataClub.setOnClickListener(this);

        cardMySavedItems = view.findViewById(R.id.card_my_wish_list);
        cardMySavedItems.setOnClickListener(this);

        cardMyOrders = view.findViewById(R.id.card_my_orders);
        cardMyOrders.setOnClickListener(this);

        cardMySubscription = view.findViewById(R.id.card_my_subscriptions);
        cardMySubscription.setOnClickListener(this);

        cardTrackOrder = view.findViewById(R.id.card_track_order);
        cardTrackOrder.setOnClickListener(this);

        cardWallet = view.findViewById(R.id.card_wallet);
        cardWallet.setOnClickListener(this);

        cardErWallet = view.findViewById(R.id.card_er_wallet);
        cardErWallet.setOnClickListener(this);

        // Must run after every findViewById above, since updateView writes into these fields.
        updateView();

        // Both tasks use AsyncTask.execute, which runs them one after another on the shared serial
        // executor, so the credit lookup's background work finishes before the token request
        // starts. The points request is chained from GetTokenTask rather than started here because
        // it needs the token.
        new GetMyCreditTask().execute();
        new GetTokenTask().execute();

        return view;
    }

    /**
     * Reads the cached User and writes each field only when its value is non-null, so missing
     * values leave the layout's own text in place. A null user changes nothing.
     */
    public void updateView() {
        User user = getHelper().getUser(getActivity());

        if (user != null) {

            if (null != user.getFirstName() && null != user.getLastName()) {
                txtUserName.setText(user.getFirstName() + " " + user.getLastName());
            }

            if (null != user.getGender()) {
                // Only the exact strings "Male" and "Female" are written, so a value such as
                // "male" or "Other" leaves the gender text as it was.
                if (user.getGender().equals("Male")) {
                    txtGender.setText("Male");
                } else if (user.getGender().equals("Female")) {
                    txtGender.setText("Female");
                }
            }
            if (null != user.getDob()) {
                txtDOB.setText(user.getDob());
            }

            if (null != user.getEmail()) {
                txtMail.setText(user.getEmail());
            }

            if (null != user.getMobile()) {
                txtMobile.setText(user.getMobile());
            }

            if (null != user.getRelationshipStatus()) {
                // The stored value is passed through ActivityHelper.getRelationshipStatus, and the
                // text is set only when that lookup returns non-null. Occupation below follows the
                // same rule.
                if (ActivityHelper.getRelationshipStatus(user.getRelationshipStatus()) != null)
                    txtRelationshipStatus.setText(ActivityHelper.getRelationshipStatus(user.getRelationshipStatus()));
            }

            if (null != user.getJobProfile()) {
                if (ActivityHelper.getOccupation(user.getJobProfile()) != null)
                    txtOccupation.setText(ActivityHelper.getOccupation(user.getJobProfile()));
            }

            // A null, empty or whitespace-only photo value skips loading and keeps the layout's
            // default image. Otherwise Picasso shows the placeholder, then the image resized to
            // 150 by 150.
            if (user.getPhoto() != null && user.getPhoto().trim().length() > 0) {
                Picasso.with(getActivity()).load(user.getPhoto()).resize(150, 150)
                        .placeholder(R.drawable.img_default_user).
                        into(imgUser);
            }
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View view) {

        // Ids with no case here are ignored. Several views share a destination, for example
        // img_credits and card_bata_credit both open MyCreditsActivity.
        switch (view.getId()) {
            case R.id.btn_change_password:
                addChangePassword();
                break;
            case R.id.btn_log_out:
                logOut();
                break;
            case R.id.txt_contact_us:
                startActivity(new Intent(getActivity(), ContactUsActivity.class));
                break;
            case R.id.txt_rate_this_app:
                rateUs();
                break;
            case R.id.txt_support:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.img_credits:
                startActivity(new Intent(getActivity(),MyCreditsActivity.class));
                break;
            case R.id.img_share:
                shareApplication();
                break;
            case R.id.card_bata_credit:
                startActivity(new Intent(getActivity(),MyCreditsActivity.class));
                break;
            case R.id.card_my_address:
                startActivity(new Intent(getActivity(), MyAddressActivity.class));
                break;

            case R.id.card_my_orders:
                startActivity(new Intent(getActivity(), MyOrdersActivity.class));
                break;
            case R.id.card_my_wish_list:
                // The wish list reuses CartActivity, and the "option" extra with value "wishlist"
                // is what distinguishes this launch.
                startActivity(new Intent(getActivity(), CartActivity.class)
                .putExtra("option","wishlist"));
                break;
            case R.id.card_my_subscriptions:
                // With no cached user the tap does nothing, because showSubscription reads the
                // user's subscription flags.
                if (getHelper().getUser(getActivity()) != null) {
                    showSubscription(getHelper().getUser(getActivity()));
                }
                break;
            case R.id.card_track_order:
                showTrackOrder();
                break;
            case R.id.card_wallet:
                // Both wallet cards open WalletActivity and differ only in the "option" extra,
                // "card_wallet" or "card_er_wallet".
                startActivity(new Intent(getActivity(), WalletActivity.class)
                        .putExtra("option","card_wallet"));
                break;
            case R.id.card_er_wallet:
                startActivity(new Intent(getActivity(), WalletActivity.class)
                        .putExtra("option","card_er_wallet"));
                break;
        }
    }

    /**
     * Adds ChangePasswordFragment on top of frame_my_account instead of replacing it, so this
     * profile stays underneath. The back stack entry lets Back pop it with the enter_from_left and
     * exit_to_right pop animations.
     */
    private void addChangePassword() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        Fragment passwordReset = ChangePasswordFragment.newInstance();

        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);

        transaction.add(R.id.frame_my_account,
                passwordReset, "change_password");

        transaction.addToBackStack("change_password");

        transaction.commit();

    }

    /**
     * Clears the login flag, the cached user and the shared order in the helper, then finishes the
     * host activity. The clearing has to happen before finish so the next screen reads a
     * logged-out state.
     */
    private void logOut() {
        getHelper().getAppDetails().setLogin(getActivity(), false);
        getHelper().setUser(getActivity(), null);
        getHelper().setOrder(null);
        Toast.makeText(getActivity(), "Logout successfully!!", Toast.LENGTH_SHORT).show();
        getActivity().finish();

    }

    private void rateUs() {
        // The market: scheme is opened by a store app on the device, with the app's own package
        // name as the listing id.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void shareApplication() {
        try {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Bata");

            // The shared text is a blank line, a recommendation line, then the store listing URL
            // built from this app's package name, each followed by blank lines.
            shareIntent.putExtra(Intent.EXTRA_TEXT, ("\n" + "Let me recommend you this application" + "\n\n") + ("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + "\n\n"));
            // createChooser makes the app picker appear on every share. Any exception from
            // building or starting the intent is printed and the tap then does nothing.
            startActivity(Intent.createChooser(shareIntent, "Choose One"));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the user's three subscription flags in a dialog. Each flag reads "Subscribed" in green
     * only when it is exactly "Y"; null, "N" or any other value shows "Un-Subscribed" in the
     * accent colour.
     */
    private void showSubscription(final User user) {
        final AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle(R.string.subscription);
        dialog.setContentView(R.layout.content_my_subscription);
        Button btnEdit = dialog.findViewById(R.id.btn_edit);

        TextView txtSubsNotification = dialog.findViewById(R.id.txt_subs_notification);
        TextView txtSubsPromotion = dialog.findViewById(R.id.txt_subs_promotion);
        TextView txtProductAvail = dialog.findViewById(R.id.txt_product_avail);

        TextView lblSubsNotification = dialog.findViewById(R.id.lbl_subs_notification);
        TextView lblSubsPromotion = dialog.findViewById(R.id.lbl_subs_promotion);
        TextView lblProductAvail = dialog.findViewById(R.id.lbl_product_avail);

        // The label strings hold HTML markup, so Html.fromHtml turns it into styled text before
        // display.
        lblSubsNotification.setText(Html.fromHtml(getString(R.string.subs_notification_1)));
        lblSubsPromotion.setText(Html.fromHtml(getString(R.string.subs_promotion_1)));
        lblProductAvail.setText(Html.fromHtml(getString(R.string.subs_product_avail)));

        if (user.getSubsNotification() != null && user.getSubsNotification().equals("Y"))
        {
            txtSubsNotification.setText("Subscribed");
            txtSubsNotification.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_green));
        }
        else
        {
            txtSubsNotification.setText("Un-Subscribed");
            txtSubsNotification.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_accent));
        }

        if (user.getSubsPromotion() != null && user.getSubsPromotion().equals("Y")) {
            txtSubsPromotion.setText("Subscribed");
            txtSubsPromotion.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_green));
        } else {
            txtSubsPromotion.setText("Un-Subscribed");
            txtSubsPromotion.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_accent));
        }

        if (user.getSubsProductAvail() != null && user.getSubsProductAvail().equals("Y")) {
            txtProductAvail.setText("Subscribed");
            txtProductAvail.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_green));
        } else {
            txtProductAvail.setText("Un-Subscribed");
            txtProductAvail.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_accent));
        }

        // The dialog is dismissed before adding the edit screen so the fragment is not hidden
        // behind it.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                addEditProfile();
            }
        });

        dialog.show();
    }


    /**
     * Same transaction pattern as addChangePassword: add over frame_my_account with matching
     * animations, tagged and back-stacked as "edit_profile".
     */
    private void addEditProfile() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment fragment = EditProfileFragment.newInstance();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.add(R.id.frame_my_account, fragment, "edit_profile");
        transaction.addToBackStack("edit_profile");
        transaction.commit();
    }

    /**
     * Asks for an order id and opens OrderDetailActivity in tracking mode. The dialog stays open
     * until a non-blank id is submitted.
     */
    private void showTrackOrder() {
        final AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle(R.string.track_order);
        dialog.setContentView(R.layout.fragment_dialog_track_order);
        final EditText edtOrderId = dialog.findViewById(R.id.edt_order_id);
        final TextInputLayout inputOrderId = dialog.findViewById(R.id.input_order_id);
        Button btnSubmit = dialog.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old error is cleared first so a valid retry does not still show the previous
                // message.
                inputOrderId.setError(null);
                String orderId = edtOrderId.getText().toString();
                // Blank or whitespace-only input is rejected, but a valid id is sent as typed
                // without trimming. For example, " 123 " is accepted and passed on with its
                // spaces.
                if (orderId != null && orderId.trim().length() > 0) {
                    // Only the order id is set on a new Order. Gson serialises it to JSON for the
                    // "order" extra, and the "option" value "trackOrder" is passed alongside it.
                    Order order = new Order();
                    order.setOrderId(orderId);
                    getActivity().startActivity(new Intent(getActivity(), OrderDetailActivity.class)
                            .putExtra("order", new Gson().toJson(order))
                            .putExtra("option", "trackOrder"));
                    dialog.dismiss();
                } else {
                    inputOrderId.setError("Please enter order Id");
                    inputOrderId.requestFocus();
                }
            }
        });

        dialog.show();
    }

    /**
     * Null until GetTokenTask parses a SecurityToken from a successful response.
     * getAvaliablePoints includes it in the request only when it is set.
     */
    private String token;


    /**
     * Builds the XML points request from the cached user's mobile. For mobile "12345" and token
     * "abc" the body is
     * <Request><EasyId>12345</EasyId><SecurityToken>abc</SecurityToken><ActivityCode></ActivityCode><CountryCode>91</CountryCode></Request>.
     * Values are concatenated directly into the markup.
     */
    private void getAvaliablePoints() {
        User user = getHelper().getUser(getActivity());
        StringBuffer sbRequest = new StringBuffer();
        sbRequest.append("<Request><EasyId>" + user.getMobile() + "</EasyId>");
        if (token != null) {
            sbRequest.append("<SecurityToken>" + token + "</SecurityToken>");
        }
        sbRequest.append("<ActivityCode></ActivityCode>")
                .append("<CountryCode>91</CountryCode>")
                .append("</Request>");
        new GetAvaliablePointsTask(sbRequest.toString()).execute();
    }

    /**
     * Posts the prepared XML request and reads ReturnCode in the background. In onPostExecute it
     * parses the same response again to read AvailablePoints, which it shows in txtErWalletPoints
     * and stores on the shared order.
     */
    class GetAvaliablePointsTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        /**
         * request is the XML body from the caller, res is the raw response kept for onPostExecute,
         * and return_code is the text of the first ReturnCode element.
         */
        private String request, res, return_code;

        GetAvaliablePointsTask(String request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            // The indeterminate dialog cannot be cancelled by the user. It is closed only by
            // cancel() in onPostExecute.
            progressDialog = ProgressDialog.show(getActivity(), "",
                    "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy httpInvoker = new HttpInvokerLoy();
            try {
                String apiUrl = "https://lpaaswebapi.easyrewardz.com/api/CustomerAvailablePoints";
                String response = httpInvoker.loadFromNetwork(getActivity(), request, apiUrl);

                // A null or blank response falls through to return false, which onPostExecute
                // reports as an error.
                if (response != null && response.trim().length() > 0) {
                    res = response;
                    DocumentBuilderFactory factory =
                            DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {

                        builder = factory.newDocumentBuilder();
                        Document document = builder.parse(new InputSource(new StringReader(response)));

                        NodeList returnCodeNodes = document.getElementsByTagName("ReturnCode");
                        System.out.println(returnCodeNodes.item(0).getTextContent());
                        // Only the first ReturnCode element is read.
                        return_code = returnCodeNodes.item(0).getTextContent();

                    } catch (ParserConfigurationException | SAXException | IOException e) {
                    }
                    // Returns true for any non-blank response, even when parsing failed. In that
                    // case return_code stays null and onPostExecute takes the error branch.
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

            // All three must hold: the request produced a non-blank response, the raw text was
            // kept, and a ReturnCode was found.
            if (result && null != res && return_code != null) {
                // A ReturnCode of "0" is the success case. Any other code, such as "1", shows a
                // toast instead of updating the balance.
                if (return_code.equals("0")) {

                    DocumentBuilderFactory factory =
                            DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {

                        builder = factory.newDocumentBuilder();
                        Document document = builder.parse(new InputSource(new StringReader(res)));

                        NodeList availablePointsNodes = document.getElementsByTagName("AvailablePoints");
                        System.out.println(availablePointsNodes.item(0).getTextContent());
                        // An AvailablePoints value of "250" is displayed as "250 Points". The bare
                        // "250" is also stored on the helper's shared order through
                        // setErloyaltyPoint.
                        txtErWalletPoints.setText(availablePointsNodes.item(0).getTextContent()+" Points");
                        getHelper().getOrder().setErloyaltyPoint(availablePointsNodes.item(0).getTextContent());
                    } catch (ParserConfigurationException | SAXException | IOException e) {
                    }

                } else {
                    Toast.makeText(getActivity(), "Error in getting loyalty points",
                            Toast.LENGTH_SHORT).show();

                }

            } else {
                // The message is anchored on btnLogout because ActivityHelper.showError takes a
                // view to show it against.
                ActivityHelper.showError(btnLogout,
                        "Error in getting loyalty points");
            }

        }
    }

    // Requests a loyalty security token, then loads the available points with it
    class GetTokenTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private String returnCode, res;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(getActivity(), "",
                    "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy httpInvoker = new HttpInvokerLoy();
            StringBuffer sbRequest = new StringBuffer();
            // The token request is a fixed XML body of credential fields and the program code, and
            // does not depend on the logged-in user.
            sbRequest.append("<Request><UserName>YOUR_USERNAME</UserName>")
                    .append("<UserPassword>YOUR_PASSWORD</UserPassword>")
                    .append("<DevId>YOUR_DEV_ID</DevId>")
                    .append("<AppId>YOUR_APP_ID</AppId>")
                    .append("<ProgramCode>Bataclub</ProgramCode></Request>");

            try {
                String apiUrl = "https://lpaaswebapi.easyrewardz.com/api/GenerateSecurityToken"; // apiUrl for fetching token
                String response = httpInvoker.loadFromNetwork(getActivity(), sbRequest.toString(), apiUrl);

                if (response != null && response.trim().length() > 0) {
                    res = response;
                    DocumentBuilderFactory factory =
                            DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder;
                    try {

                        builder = factory.newDocumentBuilder();
                        Document document = builder.parse(new InputSource(new StringReader(response)));

                        NodeList returnCodeNodes = document.getElementsByTagName("ReturnCode");
                        System.out.println(returnCodeNodes.item(0).getTextContent());
                        // Only the first ReturnCode element is kept. The token itself is read
                        // later, from res, in onPostExecute.
                        returnCode = returnCodeNodes.item(0).getTextContent();

                    } catch (ParserConfigurationException | SAXException | IOException e) {
                    }
                    // As in the points task, any non-blank response returns true. The success
                    // decision is left to returnCode in onPostExecute.
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();

            // Writing "0".equals(returnCode) keeps a null returnCode from throwing and routes it
            // to the error branch.
            if (result && "0".equals(returnCode)) {

                DocumentBuilderFactory factory =
                        DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;
                try {

                    builder = factory.newDocumentBuilder();
                    Document document = builder.parse(new InputSource(new StringReader(res)));

                    NodeList securityTokenNodes = document.getElementsByTagName("SecurityToken");
                    // The token field must be set before getAvaliablePoints runs, because that
                    // method reads the field to build its request.
                    token = securityTokenNodes.item(0).getTextContent();
                    // If parsing fails here, the points request is never started and no message is
                    // shown.
                    getAvaliablePoints();

                } catch (ParserConfigurationException | SAXException | IOException e) {
                }


            } else {
                // The token error is anchored on txtContactUs, while point errors use btnLogout.
                ActivityHelper.showError(txtContactUs,
                        "Error in getting SecurityToken");
            }

        }
    }

    /**
     * Looks up the customer by the cached user's mobile and fills both credit point fields from
     * the first customer's loyalty_points. Every failure path only logs or prints a stack trace
     * and leaves the fields unchanged.
     */
    class GetMyCreditTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String response = "";

            HttpInvokerLoyalty httpInvoker = new HttpInvokerLoyalty();
            Map<String, String> params = new HashMap<>();
            params.put("format", "json");
            // Needs a cached user, since its mobile is sent as a request parameter.
            params.put("mobile", getHelper().getUser(getActivity()).getMobile());
            params.put("user_id", "true");

            try {
                String apiUrl = "https://apac2.api.capillarytech.com/v1.1/customer/get?";
                // The parameter map and base URL go to HttpInvokerLoyalty.executeUrl, which
                // returns the response body as a string.
                response = httpInvoker.executeUrl(getActivity(),params, apiUrl);
            } catch (IOException e) {
                e.printStackTrace();
                // An empty string is the failure signal that onPostExecute checks for.
                response = "";
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {

            if (null != response && response.trim().length() > 0) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("response")) {
                        JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
                        if (jsonObjectResponse.has("status")) {
                            JSONObject jsonObjectStatus = jsonObjectResponse.getJSONObject("status");

                            // Success needs status.success to read "true" and status.message to
                            // read exactly "Success". org.json's getString turns a JSON boolean
                            // true into "true", so either form passes.
                            if (jsonObjectStatus.getString("success").equals("true")
                                    && jsonObjectStatus.getString("message").equals("Success")) {

                                if (jsonObjectResponse.has("customers") ) {
                                    JSONObject jsonObjectCustomers = jsonObjectResponse.getJSONObject("customers");

                                    if (jsonObjectCustomers.has("customer")) {
                                        JSONArray jsonArrayCustomer = jsonObjectCustomers.getJSONArray("customer");

                                        // getString(0) turns the first customer object into its
                                        // JSON text, which Gson then maps onto Customer. Any later
                                        // customers in the array are ignored.
                                        if (jsonArrayCustomer.getString(0) != null && jsonArrayCustomer.getString(0).trim().length() > 0) {
                                            Customer customer = new Gson().fromJson(jsonArrayCustomer.getString(0), Customer.class);

                                            if (null != customer && customer.getLoyalty_points() != null) {
                                                // A loyalty_points value of 120 shows "120 Points"
                                                // in both credit fields.
                                                txtCreditPoints.setText(customer.getLoyalty_points()+" Points");
                                                txtCreditPoints1.setText(customer.getLoyalty_points()+" Points");
                                            }
                                        }

                                    }
                                }

                            } else {
                                // A failed status logs the same message as an empty response, so
                                // the log does not tell the two cases apart.
                                Log.d("ProfileFragment", "Cannot find customer for provided mobile");
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                Log.d("ProfileFragment", "Cannot find customer for provided mobile");
            }

            super.onPostExecute(response);
        }
    }
}
