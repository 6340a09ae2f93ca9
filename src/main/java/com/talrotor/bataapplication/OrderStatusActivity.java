/*
 * Shows the outcome of a placed order and reports it to remote services. onCreate reads the
 * payment result from the intent extras and takes the current order from the ApplicationHelper
 * singleton. It then starts the loyalty redemption confirmation, writes the headline and status
 * text, and starts UpdateOrderStatusTask for online payments. Last, it calls updateView to fill in
 * the amount lines. A confirmed sale, either an offline success in updateView or "Payment
 * Received" from UpdateOrderStatusTask, goes to callCpi, which merges a stored JSON record with
 * device details and sends it through CpiCall. The shared order is cleared on back, Up, Continue
 * Shopping and onStop.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.adapter.ReviewOrderAdapter;
import com.talrotor.bataapplication.cpi.Cpi;
import com.talrotor.bataapplication.cpi.HttpCpiInvoker;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.talrotor.bataapplication.loyalty.HttpInvokerLoy;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.NameValuePair;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.User;
import com.evnoza.common.util.HttpInvoker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The AsyncTask inner classes read this activity's fields and views; UpdateOrderStatusTask also
 * rewrites status once the server replies, so later reads of status see the server's verdict.
 */
public class OrderStatusActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {

    private TextView txtOrderStatus, txtSubTotal, txtShippingCharges, txtNetPayable, txtSavedAmount, txtOrder, txtPromoDiscount, txtCreditPointsUsed;
    private RecyclerView recyclerView;
    /**
     * Payment result from the intent: "success" selects the success texts and anything else the
     * failure path; UpdateOrderStatusTask later overwrites it with "success" or "fail".
     */
    private String status;
    /**
     * "Y" marks an online payment that needs a server status update; "N" shows the offline success
     * text and lets updateView call callCpi. Both status and online are dereferenced without a
     * null check whenever an order exists, so the launching intent must supply them.
     */
    private String online;
    /**
     * refId and trackId are appended to the failure message when non-blank and are sent in the
     * UpdateOrder request when non-null.
     */
    private String refId;
    private String trackId;
    /**
     * Optional; when null, the SecurityToken element is left out of the redemption request.
     */
    private String token;
    private Button btnContinueShopping;
    private ReviewOrderAdapter reviewOrderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_status);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        status = getIntent().getStringExtra("status");
        online = getIntent().getStringExtra("online");
        refId = getIntent().getStringExtra("refId");
        trackId = getIntent().getStringExtra("trackId");
        token = getIntent().getStringExtra("token");
        txtOrderStatus = findViewById(R.id.txt_order_status);
        txtSubTotal = findViewById(R.id.txt_sub_total);
        txtShippingCharges = findViewById(R.id.txt_shipping_charges);
        txtNetPayable = findViewById(R.id.txt_net_payable);
        txtSavedAmount = findViewById(R.id.txt_saved_amount);
        txtPromoDiscount = findViewById(R.id.txt_promo_discount);
        txtCreditPointsUsed = findViewById(R.id.txt_credit_points_used);
        txtOrder = findViewById(R.id.txt_order);
        btnContinueShopping = findViewById(R.id.btn_continue_shopping);
        btnContinueShopping.setOnClickListener(this);


        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is on from API 23 (M) and off on older versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            recyclerView.setNestedScrollingEnabled(true);
        else
            recyclerView.setNestedScrollingEnabled(false);

        // The order comes from the ApplicationHelper singleton, not the intent; if none is set, no
        // text is changed and no network call starts.
        Order order = getHelper().getOrder();
        if (order != null) {
            //Call Confirmation
            confirmRedeem();

            if (status.equals("success")) {
                txtOrder.setText("Thank you for your order!");

                // For an online payment the headline is replaced with "Processing your order!" and
                // txtOrderStatus is not set here; UpdateOrderStatusTask fills it when the server
                // reports "Payment Received".
                if(online.equals("N"))
                    txtOrderStatus.setText(Html.fromHtml(getString(R.string.order_success_cod, order.getOrderId())));
                else
                    txtOrder.setText("Processing your order!");
            } else {
                txtOrder.setText("Unable to place your order!");

                // Each non-blank ID adds its formatted string. For example, refId "R1" with a
                // blank trackId appends only the bank_ref_id text after the order_fail_online
                // text.
                String bankReferenceIDMessage ="";
                if (refId != null && refId.trim().length() > 0)
                    bankReferenceIDMessage = bankReferenceIDMessage + getString(R.string.bank_ref_id, refId);
                if (trackId != null && trackId.trim().length() > 0) {
                    bankReferenceIDMessage = bankReferenceIDMessage + getString(R.string.bank_track_id, trackId);
                }
                if (bankReferenceIDMessage.trim().length()>0) {
                    txtOrderStatus.setText(Html.fromHtml(getString(R.string.order_fail_online, order.getOrderId()) + bankReferenceIDMessage));
                } else
                    txtOrderStatus.setText(Html.fromHtml(getString(R.string.order_fail_online, order.getOrderId())));
            }

            // The server update runs for online orders with an ID whether the payment succeeded or
            // failed, so the server records either payment_success or payment_fail.
            if(online.equals("Y") && order.getOrderId()!= null ) {
                new UpdateOrderStatusTask(order).execute();
            }
            updateView();
        }

    }


    /**
     * Fills the amount lines from the shared order and shows "0.0" for a missing amount; optional
     * lines are hidden with GONE instead of showing a zero.
     */
    private void updateView() {
        Order order = getHelper().getOrder();
        if (order != null) {
            if (order.getTotalPayable() != null)
                txtSubTotal.setText("Sub Total : ₹" + order.getTotalPayable());
            else
                txtSubTotal.setText("Sub Total : ₹0.0");

            if (order.getShippingCharges() != null)
                txtShippingCharges.setText("Shipping Charges : ₹" + order.getShippingCharges());
            else
                txtShippingCharges.setText("Shipping Charges : ₹0.0");

            // A saved amount of zero or less hides the line, so "You Saved" appears only for a
            // positive amount.
            if (order.getSavedAmount() != null && order.getSavedAmount() > 0) {
                txtSavedAmount.setVisibility(View.VISIBLE);
                txtSavedAmount.setText("You Saved : ₹" + order.getSavedAmount());
            } else {
                txtSavedAmount.setVisibility(View.GONE);
                txtSavedAmount.setText("You Saved : ₹0.0");
            }
            // The promo line needs both an amount and a non-blank code, because the code is
            // printed inside the label, as in "Promo Discount (CODE) : - ₹amount".
            if(order.getCouponAmount()!= null && order.getCouponCode()!= null && order.getCouponCode().trim().length()>0) {
                txtPromoDiscount.setVisibility(View.VISIBLE);
                txtPromoDiscount.setText("Promo Discount (" + order.getCouponCode() + ") : - ₹" + order.getCouponAmount());
            }
            else {
                txtPromoDiscount.setVisibility(View.GONE);
                txtPromoDiscount.setText("Promo Discount : ₹0.0");
            }
            if (order.getCreditPoint() != null) {
                txtCreditPointsUsed.setVisibility(View.VISIBLE);
                txtCreditPointsUsed.setText("Credit Points Used : "+order.getCreditPoint());
            }
            else{
                txtCreditPointsUsed.setVisibility(View.GONE);
                txtCreditPointsUsed.setText("Credit Points Used : 0");
            }
            if (order.getNetPayable() != null){
                txtNetPayable.setText("Total Payable : ₹" + order.getNetPayable());
                // Only successful offline orders reach callCpi from here; online orders reach it
                // from UpdateOrderStatusTask after the server confirms the payment, so each sale
                // type is reported from one place.
                if(status.equals("success") && online.equals("N"))
                    callCpi(String.valueOf(order.getNetPayable()), order.getOrderId());
            }
            else
                txtNetPayable.setText("Total Payable : ₹0.0");


            // An adapter is set only when sub-orders exist; with a null or empty list the
            // RecyclerView keeps whatever adapter it had, which on first display is none.
            if (order.getSubOrders() != null && order.getSubOrders().size()>0) {
                reviewOrderAdapter = new ReviewOrderAdapter(order.getSubOrders(), this);
                recyclerView.setAdapter(reviewOrderAdapter);
                reviewOrderAdapter.notifyDataSetChanged();

            }

        }
    }

    @Override
    public void onBackPressed() {
        // The order is cleared before leaving so the next screen does not see this finished order
        // as current.
        getHelper().setOrder(null);
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The super call below still runs after finish() for the Up case.
                getHelper().setOrder(null);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onStop() {
        // Clearing here as well means the shared order is dropped whenever the activity stops, not
        // only when the user leaves it on purpose.
        getHelper().setOrder(null);
        super.onStop();
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_continue_shopping) {
            getHelper().setOrder(null);
            finish();
        }
    }

    /**
     * Builds a dialog that cannot be dismissed by tapping outside it. The "Order ID" line shows
     * the error argument, followed by refId and trackId as they stand, which string concatenation
     * renders as "null" when they are unset.
     */
    private void contactCustmerCare(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your order not placed " + " . Please contact customer care.'\n" + "Order ID: "+error + ".\nBank Reference ID : "+refId +".\nTracking Id : "+trackId+".")
                .setCancelable(false)
                .setPositiveButton("OK",new  DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.show();
    }

    /**
     * Reads a JSON record from the app-private file cpi_data.txt, fills the sale fields into it
     * and sends it with CpiCall. The first parameter is stored in STATUS, and both callers pass
     * the net payable amount there. A missing file, a read error or an empty file only logs, and
     * nothing is sent.
     */
    public void callCpi(String status, String orderId ){
        String fileData = "";
        try {
            FileInputStream fis = openFileInput("cpi_data.txt");
            InputStreamReader isr = new InputStreamReader(fis);
            // The file is read in chunks of up to 100 chars, each appended to fileData until
            // read() reports no more data.
            char[] inputBuffer = new char[100];
            fileData = "";
            int charRead;
            while ((charRead = isr.read(inputBuffer)) > 0) {
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                fileData += readString;
            }
            isr.close();
            Log.d("alex", "CPI Data retrive from File");
        } catch (FileNotFoundException e) {
            Log.e("alex", "no CPI Data Found");
        } catch (Exception e) {
            Log.e("alex", "error in retrieving Cpi data:" + e.toString());
        }

        if(fileData!=null && fileData.trim().length()>0 ){
            // Fields read from the file, such as ApplicationKey, MID and SSKEY, pass through
            // unchanged; the setters below overwrite only the sale and app fields.
            Cpi cpi = new Gson().fromJson(fileData,Cpi.class);
            if(cpi!= null ){
                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String carrierName = "";
                if (manager != null) {
                    carrierName = manager.getNetworkOperatorName();
                }
                String pkgName = getApplicationContext().getPackageName();
                int versionCode = 0;
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // versionCode stays 0 if the package lookup fails, so APPVERSION is then sent
                    // as "0".
                    versionCode = pInfo.versionCode;

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                NetworkInfo networkInfo = null;
                ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    networkInfo = cm.getActiveNetworkInfo();
                }

                cpi.setSTATUS(status == null ? "" : status);
                cpi.setPID("YOUR_PID");
                cpi.setEX1("Sale");
                cpi.setCURRENCY("INR");
                cpi.setCarrier(carrierName == null ? "" : carrierName);
                cpi.setAPPVERSION(String.valueOf(versionCode));
                cpi.setAPPPACKAGE(pkgName == null ? "" : pkgName);
                if(networkInfo!= null) {
                    // getType() returns a ConnectivityManager type constant, for example 1 for
                    // Wi-Fi or 0 for mobile, which is sent as "1" or "0"; with no active network,
                    // WIFI is an empty string.
                    cpi.setWIFI(String.valueOf(networkInfo.getType()));
                }
                else{
                    cpi.setWIFI("");
                }
                // APPID carries the order ID passed in by the caller.
                cpi.setAPPID(orderId == null ? "" : orderId);

                new CpiCall(cpi).execute();

            }
        }
        else
            Log.e("alex","CPI call error : NO SSKey found");
    }

    /**
     * Builds the loyalty redemption request as an XML string. TransactionCode is the order's bill
     * number and NewTransactionCode its order ID; the three amount fields are fixed at 0 and the
     * country code at 91. It needs getUser and getOrder to return values, because both are
     * dereferenced directly.
     */
    private void confirmRedeem() {

        User user = getHelper().getUser(this);

        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append("<Request>");
        xmlBuffer.append("<EasyId>" + user.getMobile() + "</EasyId>");
        if (token!= null )
            xmlBuffer.append("<SecurityToken>" + token + "</SecurityToken>");
        xmlBuffer.append("<TransactionCode>" + getHelper().getOrder().getBillNo() + "</TransactionCode>");//Bill Number
        xmlBuffer.append("<RedemptionCode>wsOtp</RedemptionCode>");

        xmlBuffer.append("<UserName>Bataclubuser</UserName>");//user name static
        xmlBuffer.append("<EOSSAmount>0</EOSSAmount>");
        xmlBuffer.append("<NONEOSSAmount>0</NONEOSSAmount>");
        xmlBuffer.append("<NetAmount>0</NetAmount>");
        xmlBuffer.append("<NewTransactionCode>" + getHelper().getOrder().getOrderId() + "</NewTransactionCode>");
        xmlBuffer.append("<CountryCode>91</CountryCode>");//static

        xmlBuffer.append("</Request>");

        new ConfirmReedemTask(xmlBuffer.toString()).execute();
    }


    /**
     * Posts the redemption XML to the loyalty endpoint in the background, pulls ReturnCode and
     * ReturnMessage out of the XML reply, and shows a toast or an error on the order view.
     */
    class ConfirmReedemTask extends AsyncTask<Void, Void, Boolean> {

        private String returnMessage, return_code;
        private ProgressDialog progressDialog;
        private String request;

        ConfirmReedemTask(String request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is indeterminate and can't be cancelled by the user; it stays
            // until onPostExecute closes it.
            progressDialog = ProgressDialog.show(OrderStatusActivity.this, "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy invoker = new HttpInvokerLoy();
            try {
                String response = invoker.loadFromNetwork(OrderStatusActivity.this, request, "https://lpaaswebapi.easyrewardz.com/api/ConfirmEasyPointsRedemption");
                // A null or blank reply gives false. Any other reply gives true even if parsing
                // fails, which leaves return_code and returnMessage null, so onPostExecute still
                // shows the error.
                if (response != null && response.trim().length() > 0) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // Reject DTDs and entity expansion in the server response
                    dbf.setExpandEntityReferences(false);
                    try {
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException e) {
                        // feature not supported by this parser
                    }
                    try {
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(response));
                        Document doc = db.parse(is);
                        NodeList returnCodeNodes = doc.getElementsByTagName("ReturnCode");
                        // Only the first ReturnCode and ReturnMessage elements are read; item(0)
                        // is null when the tag is absent, and the field then stays null.
                        Element element = (Element) returnCodeNodes.item(0);
                        if (element != null) {
                            System.out.println(element.getTextContent());
                            return_code = element.getTextContent();
                        }

                        NodeList returnMessageNodes = doc.getElementsByTagName("ReturnMessage");
                        Element element1 = (Element) returnMessageNodes.item(0);
                        if (element1 != null) {
                            System.out.println(element1.getTextContent());
                            returnMessage = element1.getTextContent();
                        }

                    } catch (ParserConfigurationException e) {
                        Log.e("alex", "loyalty reply not read: " + e.toString());
                    } catch (SAXException e) {
                        Log.e("alex", "loyalty reply not read: " + e.toString());
                    } catch (IOException e) {
                        Log.e("alex", "loyalty reply not read: " + e.toString());
                    }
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
                if (returnMessage != null && return_code != null) {
                    // Only a return code of exactly "0" counts as success, and the toast then
                    // shows the server's own message.
                    if (return_code.equals("0")) {
                        Toast.makeText(OrderStatusActivity.this, returnMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(OrderStatusActivity.this, "Error in getting loyalty points", Toast.LENGTH_SHORT).show();
                    }
                } else
                    ActivityHelper.showError(txtOrder, "Error in getting loyalty points");
            } else
                ActivityHelper.showError(txtOrder, "Error in getting loyalty points");

        }


    }


    /**
     * Sends the order's payment outcome to the server as an "UpdateOrder" call and, from the order
     * status in the reply, updates the status field and the screen, calling callCpi when payment
     * was received.
     */
    private class UpdateOrderStatusTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private Order orderInput;
        /**
         * Holds the parsed server reply; the local order in doInBackground shadows it and is only
         * the outgoing request.
         */
        private Order order;

        public UpdateOrderStatusTask(Order orderInput) {
            this.orderInput = orderInput;

        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(OrderStatusActivity.this, "", "Updating...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApiName("UpdateOrder");

            // The request order carries only the ID, the bank IDs and the payment status, so the
            // update touches nothing else.
            Order order = new Order();
            order.setOrderId(orderInput.getOrderId());
            if(refId!= null) {
                order.setRefId(refId);
            }
            if(trackId!= null){
                order.setTrackId(trackId);
            }
            // A null status counts as failure, so only "success" maps to payment_success.
            if (status != null && status.equals("success")) {
                order.setOrderStatus("payment_success");

            } else {
                order.setOrderStatus("payment_fail");
            }
            common.setRequest(new Gson().toJson(order));

            HttpInvoker invoker = new HttpInvoker();

            try {
                Common commonResult = invoker.loadFromNetwork(OrderStatusActivity.this, common);
                if (commonResult != null) {
                    // Gson returns null for a null response string, which sends onPostExecute to
                    // its failure branch.
                    this.order = new Gson().fromJson(commonResult.getResponse(), Order.class);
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
            if(result && this.order!= null && this.order.getOrderStatus()!= null){
                // The server status strings are compared exactly, including case; any other value
                // is treated as a failure.
                if(this.order.getOrderStatus().equals("Payment Received")){
                    status = "success";
                    if (orderInput.getNetPayable() != null) {
                        txtOrderStatus.setText(Html.fromHtml(getString(R.string.order_success_online, orderInput.getOrderId(), String.valueOf(orderInput.getNetPayable()))));
                        // The text uses orderInput's ID, while callCpi gets the ID from the server
                        // reply.
                        callCpi(String.valueOf(orderInput.getNetPayable()), this.order.getOrderId());
                    }
                }else if(this.order.getOrderStatus().equals("Payment decline")){
                    Toast toast = Toast.makeText(OrderStatusActivity.this, "Payment Declined!!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    status=  "fail";
                }
                else{
                    status=  "fail";
                    ActivityHelper.showError(btnContinueShopping,"Something went wrong!!");
                }
            }
            else {
                Log.d("alex","error in getting order details");
                // The error is shown only when the screen still believes the payment succeeded; a
                // failed payment already shows its failure text from onCreate.
                if (status != null && status.equals("success") && (orderInput != null && orderInput.getOrderId() != null)) {
                    {
                        ActivityHelper.showError(btnContinueShopping,"Something went wrong. Please contact customer care to check your order");
                    }
                }
            }

        }


    }


    /**
     * Flattens a Cpi record into name-value pairs, sending the fields it does not fill as empty
     * strings, and passes them to HttpCpiInvoker with the tracking URL; the outcome is only
     * logged.
     */
    private class CpiCall extends AsyncTask<Void, Void, Boolean>{
        private Cpi cpi;
        public CpiCall(Cpi cpi){
            this.cpi= cpi;

        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new NameValuePair("ApplicationKey", cpi.getApplicationKey()));
            nameValuePairs.add(new NameValuePair("MID", cpi.getMID()));
            nameValuePairs.add(new NameValuePair("PID", cpi.getPID()));
            nameValuePairs.add(new NameValuePair("APPID", cpi.getAPPID()));
            nameValuePairs.add(new NameValuePair("STATUS", cpi.getSTATUS()));
            nameValuePairs.add(new NameValuePair("CURRENCY", cpi.getCURRENCY()));
            nameValuePairs.add(new NameValuePair("SSKEY", cpi.getSSKEY()));
            nameValuePairs.add(new NameValuePair("EX1", cpi.getEX1()));
            nameValuePairs.add(new NameValuePair("EX2", ""));
            nameValuePairs.add(new NameValuePair("EX3", ""));
            nameValuePairs.add(new NameValuePair("EX4", ""));
            nameValuePairs.add(new NameValuePair("EX5", ""));
            nameValuePairs.add(new NameValuePair("DEVICEBUILDNUMBER", cpi.getDEVICEBUILDNUMBER()));
            nameValuePairs.add(new NameValuePair("ANDROIDID", cpi.getANDROIDID()));
            nameValuePairs.add(new NameValuePair("DEVICEOSVERSION", cpi.getDEVICEOSVERSION()));
            nameValuePairs.add(new NameValuePair("DEVICENAME", cpi.getDEVICENAME()));
            nameValuePairs.add(new NameValuePair("DEVICEIP", ""));
            nameValuePairs.add(new NameValuePair("IFV", ""));
            nameValuePairs.add(new NameValuePair("IFA", ""));
            nameValuePairs.add(new NameValuePair("Carrier", cpi.getCarrier()));
            nameValuePairs.add(new NameValuePair("GoogleID", cpi.getGoogleID()));
            nameValuePairs.add(new NameValuePair("APPVERSION", cpi.getAPPVERSION()));
            nameValuePairs.add(new NameValuePair("APPPACKAGE", cpi.getAPPPACKAGE()));
            nameValuePairs.add(new NameValuePair("WIFI", cpi.getWIFI()));
            nameValuePairs.add(new NameValuePair("LNG", ""));
            nameValuePairs.add(new NameValuePair("LAT", ""));
            String url ="https://track.omguk.com/mobileapptracking/TrackingService.svc/track?";
            HttpCpiInvoker httpInvoker = new HttpCpiInvoker();
            try {
                // Only an empty or blank reply counts as success; any text in the reply gives
                // false, and a null reply throws inside the try and also gives false.
                String result = httpInvoker.loadFromNetwork(url, nameValuePairs);
                // an empty response counts as success
                if(result.trim().length()<=0){
                    return true;
                }
            } catch (Exception ex) {
                Log.e("alex", "CPI call error : " + ex.toString());
            }
            return false;
        }

        /**
         * Logs the outcome only; nothing on screen changes.
         */
        protected void onPostExecute(Boolean result) {
            if(result)
                Log.d("alex", "CPI call ::Success");
            else
                Log.d("alex", "CPI call ::Faliled");
        }
    }
}
