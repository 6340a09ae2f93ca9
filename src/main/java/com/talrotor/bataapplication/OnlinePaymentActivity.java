/*
 * Takes an order through an online card payment inside a WebView. onCreate reads the order (JSON)
 * and a token from the intent, then get_RSA_key POSTs the access code and order id to a server
 * page and keeps the reply in vResponse as the encryption key. RenderView encrypts the amount and
 * currency with that key into encVal on a background thread, then POSTs a form with it and the
 * billing and delivery details to the payment gateway in the WebView. When the gateway redirects
 * to the response handler page, injected JavaScript passes the page HTML to processHTML, which
 * picks an outcome by keyword and, for "Success", lets parseHtml check the status and amount.
 * Gateway outcomes and the back button start OrderStatusActivity with online="Y", a status and the
 * token, then finish; key-request errors only show an alert that finishes the activity.
 */
package com.talrotor.bataapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talrotor.bataapplication.payment.LoadingDialog;
import com.talrotor.bataapplication.payment.RSAUtility;
import com.talrotor.bataapplication.payment.ServiceUtility;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Address;
import com.evnoza.common.model.Order;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OnlinePaymentActivity extends AppCompatActivity implements HelperInterface {

        /**
         * Deserialized from the "order" intent extra; supplies the order id and the amount that is
         * encrypted and later compared in parseHtml.
         */
        private Order order;

        /**
         * Sent both in the key request and in the gateway form.
         */
        private String access_code="YOUR_ACCESS_CODE";

        /**
         * vResponse holds the key request reply, encVal the encrypted amount and currency, token
         * is passed through unchanged to OrderStatusActivity.
         */
        private String vResponse,encVal,token;

        /**
         * Created in get_RSA_key and stopped in onDestroy, so queued requests are not dispatched
         * after the activity is gone.
         */
        private RequestQueue requestQueue;

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            setContentView(R.layout.activity_online_payment);

            order = new Gson().fromJson(getIntent().getStringExtra("order"), Order.class);
            token = getIntent().getStringExtra("token");

            // Both the helper's order and the intent's order must be present; otherwise a toast is
            // shown and the screen stays as it is, with nothing loaded.
            if(getHelper().getOrder() != null && order!= null){
                get_RSA_key(access_code,order.getOrderId());
            }else{
                Toast toast = Toast.makeText(this, "It seems that your cart is empty. Please check your cart and try again.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        @Override
        public ApplicationHelper getHelper() {
            return ApplicationHelper.getInstance();
        }

        @Override
        protected void onDestroy() {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            super.onDestroy();
        }

        @Override
        public void onBackPressed() {
            // Backing out is reported as a failed payment, with no tracking or reference ids.
            Intent intent = new Intent(OnlinePaymentActivity.this, OrderStatusActivity.class);
            intent.putExtra("online", "Y");
            intent.putExtra("status", "fail");
            intent.putExtra("token", token);
            Toast.makeText(getApplicationContext(), "Transaction Declined!", Toast.LENGTH_SHORT).show();
            startActivity(intent);
            finish();
        }

        /**
         * Shows the loading dialog, which both callbacks cancel, then queues one POST; the reply
         * decides between an error alert and starting RenderView.
         */
        public void get_RSA_key(final String access_code, final String order_id) {
            LoadingDialog.showLoadingDialog(OnlinePaymentActivity.this, "Loading...");

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://shop.example/store/jsp/GetRSA.jsp?",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LoadingDialog.cancelLoading();
                            // A null or empty body counts as "No response"; a body containing
                            // "!ERROR!" is shown to the user as is; any other body is taken as the
                            // key.
                            if (response != null && !response.equals("")) {
                                vResponse = response;
                                if (vResponse.contains("!ERROR!")) {
                                    show_alert(vResponse);
                                } else {
                                    new RenderView().execute();
                                }
                            } else {
                                show_alert("No response");
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LoadingDialog.cancelLoading();
                            show_alert("No response");
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("access_code", access_code);
                    params.put("order_id", order_id);
                    return params;
                }

            };

            // Raises the per-attempt socket timeout to 30 000 ms while keeping Volley's default
            // retry count and backoff multiplier.
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);

            // A new queue is created on every call and replaces any earlier one in the field.
            requestQueue = Volley.newRequestQueue(OnlinePaymentActivity.this);

            requestQueue.add(postRequest);

        }

        public void show_alert(String msg) {

            AlertDialog alert_dialog = new AlertDialog.Builder(OnlinePaymentActivity.this).create();
            alert_dialog.setTitle("Error!!!");

            // The regex is a backslash followed by a newline, which matches a newline character,
            // so all line breaks are removed before display.
            if (msg.contains("\n")) {
                msg = msg.replaceAll("\\\n", "");
            }
            alert_dialog.setMessage(msg);

            alert_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing OK closes the payment screen without starting OrderStatusActivity.
                    finish();
                    return;
                }
            });
            alert_dialog.show();
        }

        //process response
        public void parseHtml(String htmlRes) {
            // These defaults mean that an early break or an exception still falls through to the
            // "fail" intent, carrying whatever ids were found before it stopped.
            boolean isSuccess = false;
            String trackId = "";
            String refId = "";
            String statusString = "";
            String amount = "";

            // an unusable response skips parsing and is reported as failed
            parse:
            try {

                // A null argument throws here and is handled by the catch below as a failure.
                if (htmlRes.equals("")) {
                    Toast.makeText(getApplicationContext(), "Status Not Known!", Toast.LENGTH_SHORT).show();
                    break parse;
                }

                Document doc = Jsoup.parse(htmlRes);
                if (doc == null) {
                    Toast.makeText(getApplicationContext(), "Status Not Known!", Toast.LENGTH_SHORT).show();
                    break parse;
                }
                Elements tables = doc.select("table");
                if (tables == null) {
                    Toast.makeText(getApplicationContext(), "Status Not Known!", Toast.LENGTH_SHORT).show();
                    break parse;
                }
                // Rows are collected from every table in the page, in document order.
                Iterator<Element> it = tables.select("tr").iterator();

                while(it.hasNext()){
                    Element tr = it.next();
                    Elements valTables = tr.select("td");
                    Element e1;
                    Element e2;
                    // Only rows with at least two cells are read; the first cell is matched
                    // exactly, case-sensitively, as a key and the second is its value, e.g.
                    // "order_status | Success" sets statusString to "Success".
                    if(valTables.size() > 1) {
                        e1 = valTables.get(0);

                        e2 = valTables.get(1);

                        Log.d("PaymentParse", "row :" + e1.text() + ":" + e2.text());

                        if (e1 != null && e1.text().trim().length() > 0 && e1.text().equals("tracking_id")) {
                            trackId = e2.text();
                        } else if (e1 != null && e1.text().trim().length() > 0 && e1.text().equals("bank_ref_no")) {
                            refId = e2.text();
                        } else if (e1 != null && e1.text().trim().length() > 0 && e1.text().equals("order_status")) {
                            statusString = e2.text();
                        } else if (e1 != null && e1.text().trim().length() > 0 && e1.text().equals("amount")) {
                            amount = e2.text();
                        }
                    }

                    // Scanning stops once all four values are non-blank; until then a later row
                    // with the same key overwrites an earlier value.
                    if (trackId.trim().length() > 0 && refId.trim().length() > 0 && statusString.trim().length() > 0 && amount.trim().length() > 0) {
                        break;
                    }
                }

                // Success needs status exactly "Success" and an amount equal to the order's net
                // payable: "250.00" parses to 250.0 and matches 250.0, while "249.50" does not; a
                // non-numeric amount throws NumberFormatException and ends in the catch as a
                // failure.
                if (statusString != null && statusString.equals("Success") && amount.trim().length() > 0) {
                    double valAmount = Double.parseDouble(amount);
                    if(order != null && order.getNetPayable() != null && order.getNetPayable() == valAmount){
                        isSuccess = true;
                    }
                }

            } catch (Exception e) {
                Log.e("OnlinePayment",e.toString());
                Toast.makeText(getApplicationContext(), "Error while getting response from Payment Gateway!", Toast.LENGTH_SHORT).show();
            }

            // Tracking and bank reference ids are passed for both success and failure.
            Intent intent = new Intent(OnlinePaymentActivity.this, OrderStatusActivity.class);
            intent.putExtra("online", "Y");
            intent.putExtra("trackId", trackId);
            intent.putExtra("refId", refId);
            intent.putExtra("token", token);

            if (isSuccess) {
                intent.putExtra("status", "success");
                Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra("status", "fail");
                Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
            }

            startActivity(intent);

            finish();
        }

        private class RenderView extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LoadingDialog.showLoadingDialog(OnlinePaymentActivity.this, "Loading...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Encryption is skipped when the key reply is empty or contains "ERROR", leaving
                // encVal unchanged.
                if (!ServiceUtility.chkNull(vResponse).equals("")
                        && ServiceUtility.chkNull(vResponse).toString().indexOf("ERROR") == -1) {
                    StringBuffer vEncVal = new StringBuffer("");
                    vEncVal.append(ServiceUtility.addToPostParams("amount", String.valueOf(order.getNetPayable())));
                    vEncVal.append(ServiceUtility.addToPostParams("currency", "INR"));
                    // The last character of the built parameter string is dropped before it is
                    // encrypted with vResponse as the key.
                    encVal = RSAUtility.encrypt(vEncVal.substring(0, vEncVal.length() - 1), vResponse);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                LoadingDialog.cancelLoading();

                final WebView webview = findViewById(R.id.webview);
                // JavaScript must be on for the script injected in onPageFinished to run.
                webview.getSettings().setJavaScriptEnabled(true);

                // receives the gateway's result page from the WebView
                class MyJavaScriptInterface {

                    /**
                     * Keywords are tested in the order "Failure", "Success", "Aborted", so a page
                     * containing both "Failure" and "Success" is treated as declined.
                     */
                    @JavascriptInterface
                    public void processHTML(String html) {

                        Intent intent = new Intent(OnlinePaymentActivity.this, OrderStatusActivity.class);
                        intent.putExtra("online", "Y");

                        if (html.indexOf("Failure") != -1) {
                            intent.putExtra("status", "fail");
                            intent.putExtra("token", token);
                            Toast.makeText(getApplicationContext(), "Transaction Declined!", Toast.LENGTH_SHORT).show();
                            startActivity(intent);
                            finish();
                        } else if (html.indexOf("Success") != -1) {
                            Toast.makeText(getApplicationContext(), "Transaction Successful!", Toast.LENGTH_SHORT).show();
                            // The page alone is not trusted here; parseHtml reports success only
                            // after the status and amount rows check out, and starts
                            // OrderStatusActivity itself.
                            parseHtml(html);
                        } else if (html.indexOf("Aborted") != -1) {
                            intent.putExtra("status", "fail");
                            intent.putExtra("token", token);
                            Toast.makeText(getApplicationContext(), "Transaction Cancelled!", Toast.LENGTH_SHORT).show();
                            startActivity(intent);
                            finish();
                        } else {
                            intent.putExtra("status", "fail");
                            intent.putExtra("token", token);
                            Toast.makeText(getApplicationContext(), "Status Not Known!", Toast.LENGTH_SHORT).show();
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                // The name must match window.HTMLOUT in the script injected in onPageFinished.
                webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

                webview.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(webview, url);
                        // Closes the dialog opened in onPageStarted for each page load.
                        LoadingDialog.cancelLoading();
                        if (url.indexOf("/ccavResponseHandler.jsp") != -1) {
                            // Only the response handler page is scraped; the html element's inner
                            // HTML, wrapped in head tags, is handed to processHTML.
                            webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        LoadingDialog.showLoadingDialog(OnlinePaymentActivity.this, "Loading...");
                    }
                });

                try

                {
                    StringBuffer params = new StringBuffer();
                    // Each value is URL-encoded as UTF-8 so the body is a valid form-encoded
                    // string.
                    params.append("access_code=" + URLEncoder.encode(access_code, "UTF-8"));
                    params.append("&merchant_id=" + URLEncoder.encode("YOUR_MERCHANT_ID", "UTF-8"));
                    params.append("&order_id=" + URLEncoder.encode(order.getOrderId(), "UTF-8"));
                    // Redirect and cancel both go to the same handler page, so every gateway
                    // outcome reaches the URL check in onPageFinished.
                    params.append("&redirect_url=" + URLEncoder.encode("https://shop.example/store/jsp/ccavResponseHandler.jsp", "UTF-8"));
                    params.append("&cancel_url=" + URLEncoder.encode("https://shop.example/store/jsp/ccavResponseHandler.jsp", "UTF-8"));
                    params.append("&enc_val=" + URLEncoder.encode(encVal, "UTF-8"));

                    // This local shadows the field: billing, delivery and payType come from the
                    // helper's order, while order_id and the encrypted amount come from the
                    // intent's order.
                    Order order = getHelper().getOrder();
                    if(order != null){
                        Address address = order.getAddress();
                        params.append("&billing_name=" + URLEncoder.encode(address.getFirstName()+" "+address.getLastName(), "UTF-8"));
                        params.append("&billing_address=" + URLEncoder.encode(address.getAddress1()+" "+address.getAddress2(), "UTF-8"));
                        params.append("&billing_city=" + URLEncoder.encode(address.getCity(), "UTF-8"));
                        params.append("&billing_state=" + URLEncoder.encode(address.getState(), "UTF-8"));
                        params.append("&billing_country=" + URLEncoder.encode("India", "UTF-8"));
                        params.append("&billing_zip=" + URLEncoder.encode(address.getZipcode(), "UTF-8"));
                        params.append("&billing_notes=" + URLEncoder.encode("", "UTF-8"));
                        params.append("&billing_tel=" + URLEncoder.encode(address.getMobile(), "UTF-8"));
                        // The email comes from the helper's current user, not from the order
                        // address.
                        params.append("&billing_email=" + URLEncoder.encode(getHelper().getUser(OnlinePaymentActivity.this).getEmail(), "UTF-8"));
                        params.append("&delivery_name=" + URLEncoder.encode(address.getFirstName()+" "+address.getLastName(), "UTF-8"));
                        params.append("&delivery_address=" + URLEncoder.encode(address.getAddress1()+" "+address.getAddress2(), "UTF-8"));
                        params.append("&delivery_zip=" + URLEncoder.encode(address.getZipcode(), "UTF-8"));
                        params.append("&delivery_city=" + URLEncoder.encode(address.getCity(), "UTF-8"));
                        params.append("&delivery_state=" + URLEncoder.encode(address.getState(), "UTF-8"));
                        params.append("&delivery_country=" + URLEncoder.encode("India", "UTF-8"));
                        params.append("&delivery_tel=" + URLEncoder.encode(address.getMobile(), "UTF-8"));
                        params.append("&payType=" + URLEncoder.encode(order.getPayId(), "UTF-8"));
                    }

                    // After URL encoding the body is plain ASCII, so the default charset used by
                    // getBytes produces the same bytes.
                    webview.postUrl("https://secure.ccavenue.com/transaction/initTrans", params.toString().getBytes());
                } catch (
                        UnsupportedEncodingException e) {
                    // If encoding fails, the WebView is left without any page loaded.
                    e.printStackTrace();
                }
            }
        }
    }
