/*
 * Runs the checkout payment screen. It loads the payment methods allowed for the products in the
 * shared session order, shows them as six fixed tabs, and places the order through the app's JSON
 * API once the user picks a method. Alongside this, it runs a chain of XML calls to an external
 * loyalty-points service: a security token first, then the available points, then an optional
 * redemption check, OTP confirmation or resend, and a release call when confirmation fails. Every
 * step reads and writes the same Order held by ApplicationHelper, so a value set by one call is
 * what a later call sends, such as the bill number, net payable or cash-worth points. Network work
 * runs in AsyncTask subclasses behind modal progress dialogs, and their onPostExecute callbacks
 * update the views on the UI thread.
 */
package com.talrotor.bataapplication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talrotor.bataapplication.fragment.payment.CODFragment;
import com.talrotor.bataapplication.fragment.payment.CreditCardFragment;
import com.talrotor.bataapplication.fragment.payment.DebitCardFragment;
import com.talrotor.bataapplication.fragment.payment.NetBankingFragment;
import com.talrotor.bataapplication.fragment.payment.UPIFragment;
import com.talrotor.bataapplication.fragment.payment.WalletFragment;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.talrotor.bataapplication.loyalty.HttpInvokerLoy;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Payment;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.model.User;
import com.evnoza.common.util.HttpInvoker;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Acts as the click listener for every button and text link on the screen, and as a
 * HelperInterface so the shared ApplicationHelper is reachable. Most fields are view references
 * bound once in onCreate. The payment list, the pager and the token are filled in later by
 * background tasks.
 */
public class PaymentActivity extends AppCompatActivity implements HelperInterface, View.OnClickListener {
    /**
     * Payment methods returned by the server. It stays null until GetPaymentOptionsTask finishes
     * its background work. It is read by getPaymentOption and validatePayment.
     */
    private List<Payment> payments;
    /**
     * Created only in GetPaymentOptionsTask.onPostExecute after a non-empty payment list arrives.
     * Together with mViewPager it stays null if loading fails or there is no order.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Tapping it runs submitWalletPoints on the typed point count.
     */
    private TextView txtSubmit;
    /**
     * Shows the loyalty balance as "<points> Points" once the balance lookup succeeds.
     */
    private TextView txtErWalletPoints;
    /**
     * Tapping it toggles whether the wallet-points entry area is shown.
     */
    private TextView txtWalletPointsAvailable;
    private EditText edtWalletPointsUsed;
    /**
     * Receives the OTP sent after a successful redemption check.
     */
    private EditText edtOtp;
    private LinearLayout layoutWallet;
    /**
     * Made visible after a successful redemption check and hidden again once the OTP is confirmed.
     */
    private LinearLayout layoutOtp;
    /**
     * Besides placing the order, it is the anchor view for every error shown through
     * ActivityHelper.showError. Its label is changed per tab by the page listener.
     */
    private Button btnPay;
    /**
     * Starts the loyalty redemption check in getEasyPointsRedem.
     */
    private Button btnRedeam;
    private Button btnVerify;
    private Button btnResend;
    /**
     * Shows the validation errors for edtWalletPointsUsed.
     */
    private TextInputLayout inputWallet;
    /**
     * Loyalty security token set by GetTokenTask. Each loyalty request adds a SecurityToken
     * element only when this is non-null. It is also forwarded to the next screen after an order
     * is placed.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and click handlers are bound before any task starts, because the tasks' callbacks
        // touch these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtSubmit = findViewById(R.id.txt_submit);
        txtSubmit.setOnClickListener(this);
        txtWalletPointsAvailable = findViewById(R.id.txt_wallet_points_available);
        txtWalletPointsAvailable.setOnClickListener(this);
        edtWalletPointsUsed = findViewById(R.id.edt_wallet_points_used);
        edtOtp = findViewById(R.id.edt_otp);
        layoutWallet = findViewById(R.id.layout_wallet);
        layoutOtp = findViewById(R.id.layout_otp);
        inputWallet = findViewById(R.id.input_wallet);
        txtErWalletPoints = findViewById(R.id.txt_er_wallet_points);
        btnPay = findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(this);
        btnRedeam = findViewById(R.id.btn_redeam);
        btnRedeam.setOnClickListener(this);
        btnVerify = findViewById(R.id.btn_verify);
        btnVerify.setOnClickListener(this);
        btnResend = findViewById(R.id.btn_resend);
        btnResend.setOnClickListener(this);

        // Without an order there is nothing to price. In that case only a centred toast is shown
        // and the pager is never built.
        if (getHelper().getOrder() != null) {
            new GetPaymentOptionsTask(getHelper().getOrder()).execute();
        } else {
            Toast toast = Toast.makeText(this, "It seems that your cart is empty. Please check your cart and try again.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }


        // Starts the loyalty chain regardless of whether an order exists. On success GetTokenTask
        // sets token and then calls getAvaliablePoints.
        new GetTokenTask().execute();

    }

    /**
     * Linear search by exact, case-sensitive name that returns the first match, or null when the
     * server did not offer that method. For example, a list holding only "UPI" and "Net Banking"
     * gives null for "Cash On Delivery", so the COD tab's fragment receives null. It is called
     * from SectionsPagerAdapter.getItem, which runs only after the list has loaded.
     */
    public Payment getPaymentOption(String paymentName) {
        for (Payment payment : payments) {
            if (payment.getPaymentName().equals(paymentName)) {
                return payment;
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen. The call still passes through to super, so
        // other items keep their default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. An id without a case here is ignored.
        switch (v.getId()) {
            case R.id.txt_wallet_points_available:
                viewWalletPoints();
                break;
            case R.id.txt_submit:
                submitWalletPoints();
                break;
            case R.id.btn_pay:
                validatePayment();
                break;
            case R.id.btn_resend:
                resendOtp();
                break;
            case R.id.btn_verify:
                getConfirmOtp();
                break;
            case R.id.btn_redeam:
                getEasyPointsRedem();
                break;
        }
    }

    /**
     * Shows the wallet entry area only when a user is logged in and the session order has a
     * positive wallet amount. A wallet amount of null or 0.0 hides the area and shows the "not
     * enough wallet points" error instead.
     */
    private void viewWalletPoints() {
        if (getHelper().getUser(this) != null
                && getHelper().getOrder().getWalletAmount() != null
                && getHelper().getOrder().getWalletAmount() > 0) {

            layoutWallet.setVisibility(View.VISIBLE);
        } else {
            layoutWallet.setVisibility(View.GONE);
            ActivityHelper.showError(btnPay, "You dont have enough wallet points");
        }
    }

    /**
     * Checks the typed points against three rules in order and reports only the first failure on
     * inputWallet: at least 50 points, no more than the net payable, and no more than the wallet
     * amount. With 60 points, a net payable of 500 and a wallet amount of 40, the first two checks
     * pass and the third sets "Check your loyalty balance". When every rule passes, or when there
     * is no order, clearing the error is the only effect.
     */
    private void submitWalletPoints() {
        // Clears the previous message so an entry that passes leaves no stale error behind.
        inputWallet.setError(null);
        String points = edtWalletPointsUsed.getText().toString();
        if (points != null && points.trim().length() > 0) {
            if (Integer.parseInt(points) >= 50) {
                if (getHelper().getOrder() != null) {
                    if (Integer.parseInt(points) <= getHelper().getOrder().getNetPayable()) {
                        Double walletAmount = getHelper().getOrder().getWalletAmount();
                        // A null wallet amount counts as no balance, so any entry that reaches
                        // this check fails it.
                        if (walletAmount == null || Integer.parseInt(points) > walletAmount) {
                            inputWallet.setError("Check your loyalty balance");
                        }
                    } else {
                        inputWallet.setError("Redeemed points should be less than order amount");
                    }
                }
            } else {
                inputWallet.setError("Redeem at least 50 points");
            }
        } else {
            inputWallet.setError("Please enter points");
        }
    }

    /**
     * Reads the visible tab and asks that tab's fragment for its payment. Each branch casts the
     * fragment to the type SectionsPagerAdapter.getItem creates for that position, so the two
     * position orders must stay aligned. Tab 0 places a cash-on-delivery order; tabs 1 to 5 place
     * online orders that continue to OnlinePaymentActivity.
     */
    private void validatePayment() {
        if (payments != null && payments.size() > 0) {
            Payment payment;
            int position = mViewPager.getCurrentItem();
            // FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager
            // id>:<position>". Building the same tag here finds the instance the pager created for
            // the current tab.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position);

            if (position == 0) {
                CODFragment codFragment = (CODFragment) fragment;
                // The COD fragment decides whether cash on delivery applies to the selected
                // products. Only when it does is its payment used.
                if (codFragment.hasPaymentMode()) {
                    payment = codFragment.getPayment();
                    if (payment != null) {
                        if (getHelper().getOrder() != null) {
                            // Cash on delivery needs a net payable of at least 499. A value of
                            // 499.0 passes, while 498.5 is rejected with the minimum-value
                            // message.
                            if (getHelper().getOrder().getNetPayable() >= 499) {
                                // payId is null because cash on delivery has no bank or wallet
                                // sub-choice. isOnline false sends the user straight to the order
                                // status screen once the order is accepted.
                                placeOrder(payment.getPaymentName(), payment.getPaymentId(), null, false);
                            } else {
                                ActivityHelper.showError(btnPay, "Minimum cart value ₹499 required for Cash On Delivery");
                            }
                        } else {
                            ActivityHelper.showError(btnPay, "Something went wrong.");
                        }
                    }

                } else {
                    ActivityHelper.showError(btnPay, "This payment option not available for selected product");
                }

            } else if (position == 1) {
                UPIFragment upiFragment = (UPIFragment) fragment;
                payment = upiFragment.getPayment();
                // UPI needs a payment id but has no sub-choice, so payId is passed as an empty
                // string.
                if (payment != null && payment.getPaymentId() != null) {
                    placeOrder(payment.getPaymentName(), payment.getPaymentId(), "", true);
                } else {
                    ActivityHelper.showError(btnPay, "This payment option not available for selected product");
                }
            } else if (position == 2) {
                NetBankingFragment frag = (NetBankingFragment) fragment;
                payment = frag.getPayment();
                if (payment != null) {
                    // getPayId holds the bank the user picked inside the tab. When it is blank,
                    // the press places no order and shows no message.
                    String bankId = frag.getPayId();
                    if (bankId != null && bankId.trim().length() > 0) {
                        placeOrder(payment.getPaymentName(), payment.getPaymentId(), bankId, true);
                    }

                } else {
                    ActivityHelper.showError(btnPay, "This payment option not available for selected product");

                }

            } else if (position == 3) {
                CreditCardFragment frag = (CreditCardFragment) fragment;
                payment = frag.getPayment();
                if (payment != null) {
                    // As on the net banking tab, placing the order needs both a payment and a
                    // non-blank selection from the fragment.
                    String bankId = frag.getPayId();
                    if (bankId != null && bankId.trim().length() > 0) {
                        placeOrder(payment.getPaymentName(), payment.getPaymentId(), bankId, true);
                    }

                } else {
                    ActivityHelper.showError(btnPay, "This payment option not available for selected product");

                }

            } else if (position == 4) {
                DebitCardFragment frag = (DebitCardFragment) fragment;
                payment = frag.getPayment();
                if (payment != null) {
                    // Same rule again: the debit-card tab needs a non-blank selection from its
                    // fragment before an order is placed.
                    String bankId = frag.getPayId();
                    if (bankId != null && bankId.trim().length() > 0) {
                        placeOrder(payment.getPaymentName(), payment.getPaymentId(), bankId, true);
                    }

                } else {
                    ActivityHelper.showError(btnPay, "This payment option not available for selected product");

                }

            } else if (position == 5) {
                WalletFragment frag = (WalletFragment) fragment;
                payment = frag.getPayment();
                if (payment != null) {
                    // The wallet tab follows the same rule, with getPayId giving the wallet the
                    // user picked.
                    String bankId = frag.getPayId();
                    if (bankId != null && bankId.trim().length() > 0) {
                        placeOrder(payment.getPaymentName(), payment.getPaymentId(), bankId, true);
                    }

                } else {
                    ActivityHelper.showError(btnPay, "This payment option not available for selected product");

                }

            }

        } else {
            // Reached when the options failed to load or the server returned an empty list.
            ActivityHelper.showError(btnPay, "Invalid payment option");
        }
    }

    /**
     * Records the chosen method on the shared order, then builds a separate request Order holding
     * only the fields sent to PlaceOrder. Every other field stays null, and Gson leaves nulls out
     * of the JSON by default. Missing optional values get defaults: coupon id "", credit points 0,
     * credit OTP "0", wallet amount 0.0 and cash-worth points "0". For instance, an order with no
     * coupon and null credit points is sent with couponId "" and creditPoint 0.
     */
    private void placeOrder(String paymentMode, String paymentId, String payId, boolean isOnline) {
        Order order = getHelper().getOrder();
        if (order != null) {
            order.setPaymentMode(paymentMode);
            order.setPaymentId(paymentId);
            // payId is kept on the session order only; the request copy built below does not carry
            // it.
            order.setPayId(payId);
            order.setUserId(getHelper().getUser(this).getUserId());

            // A fresh Order, so nothing else from the session order is serialized into the
            // request.
            Order requestinput = new Order();
            requestinput.setUserId(order.getUserId());
            requestinput.setPaymentId(order.getPaymentId());
            requestinput.setPaymentMode(order.getPaymentMode());
            requestinput.setBillingAddressId(order.getBillingAddressId());
            requestinput.setShippingAddressId(order.getShippingAddressId());
            // Tags the request with its source as "android".
            requestinput.setSource("android");

            if (order.getCouponId() != null) {
                requestinput.setCouponId(order.getCouponId());
            } else {
                requestinput.setCouponId("");
            }

            // Zero or negative credit points are sent as 0 rather than passed through.
            if (order.getCreditPoint() != null && order.getCreditPoint() > 0) {
                requestinput.setCreditPoint(order.getCreditPoint());
            } else {
                requestinput.setCreditPoint((long) 0);
            }

            if (order.getCreditOTP() != null) {
                requestinput.setCreditOTP(order.getCreditOTP());
            } else {
                requestinput.setCreditOTP("0");
            }

            if (order.getWalletAmount() != null) {
                requestinput.setWalletAmount(order.getWalletAmount());
            } else {
                requestinput.setWalletAmount(0.);
            }

            // GetEasyPointsRedemTask sets this after a successful redemption check. It is "0" when
            // no points were redeemed.
            if (order.getCashWorthPoints() != null) {
                requestinput.setCashWorthPoints(order.getCashWorthPoints());
            } else {
                requestinput.setCashWorthPoints("0");
            }

            // isOnline decides which screen follows once the server accepts the order.
            new PlaceOrderTask(isOnline, requestinput).execute();
        } else {
            ActivityHelper.showError(btnPay, "Please check you cart and try again.");
        }
    }

    @Override
    public ApplicationHelper getHelper() {
        // Returns the process-wide singleton, so every getHelper().getOrder() call in this class
        // and its tasks sees the same order.
        return ApplicationHelper.getInstance();
    }

    /**
     * Fetches the payment methods allowed for the order's products and, on success, builds the tab
     * pager. The order is captured at construction, so the background thread works on that
     * reference.
     */
    private class GetPaymentOptionsTask extends AsyncTask<Void, Void, Boolean> {


        private Order orderInput;
        private ProgressDialog progressDialog;

        public GetPaymentOptionsTask(Order orderInput) {
            this.orderInput = orderInput;

        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and not cancelable, so the user cannot interact until
            // onPostExecute cancels it.
            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Loading payment options...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Requests go through the common JSON envelope. apiName selects the operation and
            // request carries a JSON string.
            Common common = new Common();
            common.setApiName("GetPaymentOption");
            List<String> productIds = new ArrayList<>();
            // With no sub-orders, no request is sent and the task reports failure.
            if (orderInput.getSubOrders() != null && !orderInput.getSubOrders().isEmpty()) {
                for (SubOrder subOrder : orderInput.getSubOrders()) {
                    // Null product ids are skipped. Sub-orders with ids "A", null and "B"
                    // therefore send the JSON array ["A","B"].
                    if (subOrder.getProductId() != null) {
                        productIds.add(subOrder.getProductId());
                    }
                }

                common.setRequest(new Gson().toJson(productIds));

                HttpInvoker httpInvoker = new HttpInvoker();
                try {
                    Common commonResponse = httpInvoker.loadFromNetwork(PaymentActivity.this, common);
                    if (commonResponse != null) {
                        Type type = new TypeToken<List<Payment>>() {
                        }.getType();
                        // The envelope's response field is itself JSON text. It is decoded through
                        // a TypeToken because a generic List type is erased at run time.
                        // onPostExecute reads this field after this method returns.
                        payments = new Gson().fromJson(commonResponse.getResponse(), type);
                        return true;
                    }
                } catch (IOException e) {
                    // An IO failure is only logged, and the task returns false.
                    e.printStackTrace();
                }

            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();
            // The pager is created only here. When loading fails the tabs stay empty and the pay
            // button reports an invalid option.
            if (result && payments != null && payments.size() > 0) {
                mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                mViewPager = findViewById(R.id.container);
                // Relabels btnPay whenever the user switches tabs.
                mViewPager.addOnPageChangeListener(viewPagerPageChangeListener);
                mViewPager.setAdapter(mSectionsPagerAdapter);
                TabLayout tabLayout = findViewById(R.id.tabs);
                // Tab titles come from SectionsPagerAdapter.getPageTitle.
                tabLayout.setupWithViewPager(mViewPager);

            } else {
                Log.d("payment", "error in getting payment options");
            }
        }
    }

    /**
     * Sends the prepared request Order to PlaceOrder. When the server returns an order id, it
     * moves to the next screen. Otherwise it stays on this screen and shows the server's status
     * text or a generic error.
     */
    private class PlaceOrderTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        /**
         * Order decoded from the server's response. On failure its status text becomes the error
         * message.
         */
        private Order order;
        private boolean isOnline;
        private Order orderInput;

        public PlaceOrderTask(boolean isOnline, Order orderinput) {
            this.isOnline = isOnline;
            this.orderInput = orderinput;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Preparing order...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApiName("PlaceOrder");
            common.setRequest(new Gson().toJson(orderInput));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common commonResponse = httpInvoker.loadFromNetwork(PaymentActivity.this, common);
                if (commonResponse != null) {
                    // Any non-null envelope counts as success here; the deciding check is the
                    // order id in onPostExecute.
                    order = new Gson().fromJson(commonResponse.getResponse(), Order.class);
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
            // An order id in the response is what marks the order as placed.
            if (res && order != null && order.getOrderId() != null) {
                if (getHelper().getOrder() != null) {
                    // Copies the server-assigned id and net payable back into the session order,
                    // so later screens see the final amount.
                    getHelper().getOrder().setOrderId(order.getOrderId());
                    getHelper().getOrder().setNetPayable(order.getNetPayable());
                }
                // Online methods continue to OnlinePaymentActivity with the server's order as
                // JSON. Cash on delivery goes straight to OrderStatusActivity marked as success
                // and offline ("N"). Both paths forward the loyalty token and finish this
                // activity, so Back does not return here.
                if (isOnline) {
                    Intent intent = new Intent(PaymentActivity.this, OnlinePaymentActivity.class);
                    intent.putExtra("order", new Gson().toJson(order));
                    intent.putExtra("token", token);

                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(PaymentActivity.this, OrderStatusActivity.class);
                    intent.putExtra("status", "success");
                    intent.putExtra("online", "N");
                    intent.putExtra("token", token);
                    startActivity(intent);
                    finish();
                }
            } else {
                // A response order without an id may still carry a status string, which is shown
                // as the error.
                if (order != null && order.getStatus() != null) {
                    ActivityHelper.showError(btnPay, order.getStatus());
                } else {
                    ActivityHelper.showError(btnPay, "Something went wrong please try again!!");
                }
            }
        }
    }

    /**
     * Only page selection matters; the scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The COD tab's button reads "Verify Order". Every other tab shows the amount due from
            // the shared order: a net payable of 1299.0 gives "Pay ₹1299.0", because the boxed
            // Double is concatenated in its default string form. With no order or no net payable,
            // the label is left as it was.
            if (position == 0) {
                btnPay.setText("Verify Order");
            } else {

                Order order = getHelper().getOrder();
                if (order != null) {
                    double discount = 0;
                    if (order.getCouponAmount() != null) {
                        discount = order.getCouponAmount();
                    }

                    long creditPoint = 0;
                    if (order.getCreditPoint() != null) {
                        creditPoint = order.getCreditPoint();
                    }
                    if (order.getNetPayable() != null) {
                        btnPay.setText("Pay ₹" + order.getNetPayable());
                    }

                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * FragmentPagerAdapter adds each page's fragment under the tag "android:switcher:<pager
         * id>:<position>" and keeps it in the manager. That is how validatePayment and
         * GetEasyPointsRedemTask find the fragments.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (position == 0) {
                // Each position maps to one fragment type and one server payment name. The name
                // must equal the server's paymentName exactly, or the fragment is given null.
                // Positions outside 0 to 5 return null, and getCount keeps the pager from asking
                // for them.
                return CODFragment.newInstance(getPaymentOption("Cash On Delivery"));
            } else if (position == 1) {
                return UPIFragment.newInstance(getPaymentOption("UPI"));
            } else if (position == 2) {
                return NetBankingFragment.newInstance(getPaymentOption("Net Banking"));
            } else if (position == 3) {
                return CreditCardFragment.newInstance(getPaymentOption("Credit Card"));
            } else if (position == 4) {
                return DebitCardFragment.newInstance(getPaymentOption("Debit Card"));
            } else if (position == 5) {
                return WalletFragment.newInstance(getPaymentOption("MOBIKWIK WALLET"));
            }
            return null;
        }

        @Override
        public int getCount() {
            // There are always six tabs, whatever the server offered. A method missing from
            // payments still gets a tab whose payment is null.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem.
            if (position == 0) {
                return "COD";
            } else if (position == 1) {
                return "UPI/QR CODE";
            } else if (position == 2) {
                return "NET BANKING";
            } else if (position == 3) {
                return "CREDIT CARD";
            } else if (position == 4) {
                return "DEBIT CARD";
            } else if (position == 5) {
                return "WALLETS";
            }
            return "";
        }
    }


    /**
     * Builds the balance request as an XML string keyed by the user's mobile number, with an empty
     * ActivityCode and country code 91, and starts GetAvaliablePointsTask. For mobile M and token
     * T the body is
     * <Request><EasyId>M</EasyId><SecurityToken>T</SecurityToken><ActivityCode></ActivityCode><CountryCode>91</CountryCode></Request>.
     * It is called only from GetTokenTask right after token is set.
     */
    private void getAvaliablePoints() {
        final User user = getHelper().getUser(this);
        StringBuffer sb = new StringBuffer();
        sb.append("<Request>");
        sb.append("<EasyId>" + user.getMobile() + "</EasyId>");
        if (token != null) {
            sb.append("<SecurityToken>" + token + "</SecurityToken>");
        }
        sb.append("<ActivityCode>").append("</ActivityCode>");
        sb.append("<CountryCode>").append("91").append("</CountryCode>").append("</Request>");

        String request = sb.toString();
        new GetAvaliablePointsTask(request).execute();
    }

    /**
     * Posts the balance request and reads ReturnCode off the UI thread. On "0" it parses the
     * response again on the UI thread to show AvailablePoints and store them on the order.
     * getEasyPointsRedem later sends that stored value as the points to redeem.
     */
    class GetAvaliablePointsTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private String request;
        /**
         * Raw XML response, kept so onPostExecute can read further elements from it.
         */
        private String res;
        private String return_code;

        GetAvaliablePointsTask(String request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy httpInvoker = new HttpInvokerLoy();
            try {
                String domain = "https://lpaaswebapi.easyrewardz.com/api/CustomerAvailablePoints";
                res = httpInvoker.loadFromNetwork(PaymentActivity.this, this.request, domain);
                if (res != null && res.trim().length() > 0) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    // With this setting, entity references stay as reference nodes instead of
                    // being replaced by their text. The same setting is applied at every parse in
                    // this class.
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = null;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new StringReader(res)));
                        NodeList returnCodeNodes = doc.getElementsByTagName("ReturnCode");
                        // item(0) is null when the element is absent. return_code then stays null,
                        // and onPostExecute shows the error.
                        if (returnCodeNodes.item(0) != null) {
                            System.out.println(returnCodeNodes.item(0).getTextContent());
                            return_code = returnCodeNodes.item(0).getTextContent();
                        }
                    } catch (ParserConfigurationException | SAXException | IOException e) {

                    }
                    // Any non-empty body counts as a completed call, even if parsing failed. A
                    // null return_code then routes onPostExecute to its error branch.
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
            if (result && res != null && return_code != null) {
                // "0" is the service's success code. Any other code gets a short toast instead.
                if (return_code.equals("0")) {
                    String xml = res;
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = null;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new StringReader(xml)));
                        NodeList availablePointsNodes = doc.getElementsByTagName("AvailablePoints");
                        System.out.println(availablePointsNodes.item(0).getTextContent());
                        // For example, <AvailablePoints>1200</AvailablePoints> shows "1200 Points"
                        // and stores "1200" as the order's loyalty point string.
                        txtErWalletPoints.setText(availablePointsNodes.item(0).getTextContent() + " Points");
                        if (getHelper().getOrder() != null) {
                            getHelper().getOrder().setErloyaltyPoint(availablePointsNodes.item(0).getTextContent());
                        }

                    } catch (ParserConfigurationException | SAXException | IOException e) {

                    }
                } else {
                    Toast.makeText(PaymentActivity.this, "Error in getting loyalty points", Toast.LENGTH_SHORT).show();
                }

            } else {
                ActivityHelper.showError(btnPay, "Error in getting loyalty points");
            }
        }
    }


    /**
     * Obtains the security token that later loyalty requests embed. On success it stores the token
     * in the activity's field and immediately requests the available points, so the balance lookup
     * is always the second step of the chain.
     */
    class GetTokenTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private String returnCode;
        private String res;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy httpInvoker = new HttpInvokerLoy();
            StringBuffer request = new StringBuffer();
            // The token request carries only the program's account credentials and program code,
            // with no user data.
            request.append("<Request>").append("<UserName>YOUR_USER_NAME</UserName>")
                    .append("<UserPassword>YOUR_PASSWORD</UserPassword>")
                    .append("<DevId>YOUR_DEV_ID</DevId>")
                    .append("<AppId>YOUR_APP_ID</AppId>")
                    .append("<ProgramCode>Bataclub</ProgramCode>")
                    .append("</Request>");

            try {
                String domain = "https://lpaaswebapi.easyrewardz.com/api/GenerateSecurityToken";
                res = httpInvoker.loadFromNetwork(PaymentActivity.this, request.toString(), domain);
                if (res != null && res.trim().length() > 0) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = null;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new StringReader(res)));
                        NodeList returnCodeNodes = doc.getElementsByTagName("ReturnCode");
                        // If ReturnCode is missing, item(0) is null and this line throws. The
                        // outer catch (Exception) turns that into a false result.
                        System.out.println(returnCodeNodes.item(0).getTextContent());
                        returnCode = returnCodeNodes.item(0).getTextContent();
                    } catch (ParserConfigurationException | SAXException | IOException e) {

                    }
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
            // The constant comes first in equals, so a null returnCode simply fails the test and
            // shows the token error.
            if (result && "0".equals(returnCode)) {

                String xml = res;
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = null;
                try {
                    builder = factory.newDocumentBuilder();
                    Document doc = builder.parse(new InputSource(new StringReader(xml)));
                    NodeList securityTokenNodes = doc.getElementsByTagName("SecurityToken");
                    // The token is assigned before getAvaliablePoints runs, so that request
                    // includes it.
                    token = securityTokenNodes.item(0).getTextContent();
                    getAvaliablePoints();
                } catch (ParserConfigurationException | SAXException | IOException e) {

                }
            } else {
                ActivityHelper.showError(btnPay, "Error in getting SecurityToken");
            }
        }
    }

    /**
     * Builds the request that releases points held by a redemption check. The check is identified
     * by the bill number GetEasyPointsRedemTask stored on the order. Today's date is formatted as
     * a two-digit day, an abbreviated month name and a four-digit year in the device's default
     * locale. It is called only from ConfirmOTPTask when the OTP is not accepted.
     */
    private void getReleaseRedemePoints() {
        final User user = getHelper().getUser(PaymentActivity.this);
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        String redemptionDate = format.format(currentTime);

        StringBuffer sb = new StringBuffer();
        sb.append("<Request>");
        sb.append("<EasyId>" + user.getMobile() + "</EasyId>");
        if (token != null) {
            sb.append("<SecurityToken>" + token + "</SecurityToken>");
        }
        // StoreCode is always "Website" in these loyalty requests.
        sb.append("<StoreCode>").append("Website").append("</StoreCode>");
        sb.append("<TransactionCode>").append(getHelper().getOrder().getBillNo()).append("</TransactionCode>");
        sb.append("<UserName>").append("api@store.example").append("</UserName>");
        sb.append("<TransactionDate>").append(redemptionDate).append("</TransactionDate>");
        sb.append("<CountryCode>").append("91").append("</CountryCode>").append("</Request>");

        String request = sb.toString();
        new GetReleaseRedemePointsTask(request).execute();
    }

    /**
     * Posts the release request and replaces res with ReturnMessage, so the service's own text is
     * shown. If that element is missing, res keeps the raw response body. Both return-code
     * branches show the same toast. Only a failed call or a missing ReturnCode shows the generic
     * release error.
     */
    class GetReleaseRedemePointsTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private String request;
        private String res;
        private String return_code;

        GetReleaseRedemePointsTask(String request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy httpInvoker = new HttpInvokerLoy();
            try {
                String domain = "https://lpaaswebapi.easyrewardz.com/api/ReleaseRedemptionPoints";
                res = httpInvoker.loadFromNetwork(PaymentActivity.this, this.request, domain);
                if (res != null && res.trim().length() > 0) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = null;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new StringReader(res)));
                        NodeList returnCodeNodes = doc.getElementsByTagName("ReturnCode");
                        if (returnCodeNodes.item(0) != null) {
                            System.out.println(returnCodeNodes.item(0).getTextContent());
                            return_code = returnCodeNodes.item(0).getTextContent();
                        }

                        NodeList returnMessageNodes = doc.getElementsByTagName("ReturnMessage");
                        if (returnMessageNodes.item(0) != null) {
                            System.out.println(returnMessageNodes.item(0).getTextContent());
                            // The full XML is not needed after ReturnCode is read, so res is
                            // reused for the message text.
                            res = returnMessageNodes.item(0).getTextContent();
                        }
                    } catch (ParserConfigurationException | SAXException | IOException e) {

                    }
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
            if (result && res != null && return_code != null) {
                if (return_code.equals("0")) {
                    Toast.makeText(PaymentActivity.this, res, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(PaymentActivity.this, res, Toast.LENGTH_SHORT).show();
                }
            } else {
                ActivityHelper.showError(btnPay, "Error in release loyalty points");
            }
        }
    }

    /**
     * Asks the loyalty service to check a redemption of the order's full loyalty balance against
     * the current net payable. EasyPoints is the AvailablePoints value stored by
     * GetAvaliablePointsTask, so the balance lookup must have finished first. TransactionCode is
     * sent empty, and RedemptionType "PD" and ActivityCode "Redeem1" are fixed values.
     */
    private void getEasyPointsRedem() {
        final User user = getHelper().getUser(PaymentActivity.this);
        final Order order = getHelper().getOrder();
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String redemptionDate = sdf.format(currentTime);

        StringBuffer sb = new StringBuffer();
        sb.append("<Request>");
        sb.append("<EasyId>" + user.getMobile() + "</EasyId>");
        if (token != null) {
            sb.append("<SecurityToken>" + token + "</SecurityToken>");
        }
        sb.append("<StoreCode>").append("Website").append("</StoreCode>");
        sb.append("<UserName>").append("api@store.example").append("</UserName>");
        sb.append("<TransactionCode>" + "" + "</TransactionCode>");
        sb.append("<EasyPoints>" + order.getErloyaltyPoint() + "</EasyPoints>");
        sb.append("<RedemptionDate>" + redemptionDate + "</RedemptionDate>");
        // Amount is the boxed net payable in its default string form, for example 1299.0.
        sb.append("<Amount>" + order.getNetPayable() + "</Amount>");
        sb.append("<RedemptionType>").append("PD").append("</RedemptionType>");
        sb.append("<ActivityCode>").append("Redeem1").append("</ActivityCode>");
        sb.append("</Request>");

        String request = sb.toString();
        new GetEasyPointsRedemTask(request).execute();
    }

    /**
     * On ReturnCode "0" it shows the OTP entry and writes the redemption results into the shared
     * order. BalanceToPay becomes the new net payable. CashWorthPoints, BillNo and
     * BillAmountPoints are stored for placeOrder and the OTP calls. Any other code shows
     * ReturnMessage as a toast.
     */
    class GetEasyPointsRedemTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private String request;
        private String res;
        private String return_code;
        /**
         * String form of BalanceToPay as read from the response.
         */
        private String balanceToPay;
        private String msg;

        GetEasyPointsRedemTask(String request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy httpInvoker = new HttpInvokerLoy();
            try {
                String domain = "https://lpaaswebapi.easyrewardz.com/api/CheckForEasyPointsRedemption";
                res = httpInvoker.loadFromNetwork(PaymentActivity.this, this.request, domain);
                if (res != null && res.trim().length() > 0) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = null;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new StringReader(res)));
                        NodeList returnCodeNodes = doc.getElementsByTagName("ReturnCode");
                        if (returnCodeNodes.item(0) != null) {
                            System.out.println(returnCodeNodes.item(0).getTextContent());
                            return_code = returnCodeNodes.item(0).getTextContent();
                        }


                        NodeList returnMessageNodes = doc.getElementsByTagName("ReturnMessage");
                        if (returnMessageNodes.item(0) != null) {
                            System.out.println(returnMessageNodes.item(0).getTextContent());
                            // The message goes to msg rather than into res, because onPostExecute
                            // still needs the full XML in res.
                            msg = returnMessageNodes.item(0).getTextContent();
                        }
                    } catch (ParserConfigurationException | SAXException | IOException e) {

                    }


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
            if (result && return_code != null) {
                if (return_code.equals("0")) {

                    // The OTP area is shown before parsing, so it appears even if a later element
                    // cannot be read.
                    layoutOtp.setVisibility(View.VISIBLE);

                    String xml = res;
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = null;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new StringReader(xml)));
                        NodeList balanceToPayNodes = doc.getElementsByTagName("BalanceToPay");
                        System.out.println(balanceToPayNodes.item(0).getTextContent());
                        balanceToPay = balanceToPayNodes.item(0).getTextContent();

                        // For example, a net payable of 1299.0 with BalanceToPay "999" leaves
                        // 999.0 as the new net payable. The pay label and the COD minimum check
                        // then use the reduced amount.
                        getHelper().getOrder().setNetPayable(Double.valueOf(balanceToPay));
                        // Page 0 is the COD tab. The pager may not have created it, so updateText
                        // runs only when the fragment exists, letting that tab show the reduced
                        // amount.
                        CODFragment codFragment = (CODFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + 0);
                        if (codFragment != null) {
                            codFragment.updateText();
                        }

                        NodeList cashWorthPointsNodes = doc.getElementsByTagName("CashWorthPoints");
                        System.out.println(cashWorthPointsNodes.item(0).getTextContent());
                        // Later sent as cashWorthPoints by placeOrder in place of the "0" default.
                        getHelper().getOrder().setCashWorthPoints(cashWorthPointsNodes.item(0).getTextContent());

                        NodeList billNoNodes = doc.getElementsByTagName("BillNo");
                        System.out.println(billNoNodes.item(0).getTextContent());
                        // BillNo becomes the TransactionCode for the confirm, resend and release
                        // requests.
                        getHelper().getOrder().setBillNo(billNoNodes.item(0).getTextContent());
                        NodeList billAmountPointsNodes = doc.getElementsByTagName("BillAmountPoints");
                        System.out.println(billAmountPointsNodes.item(0).getTextContent());
                        getHelper().getOrder().setBillAmountPoints(billAmountPointsNodes.item(0).getTextContent());


                    } catch (ParserConfigurationException | SAXException | IOException e) {

                    }


                } else {
                    Toast.makeText(PaymentActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                ActivityHelper.showError(btnPay, "Error in getting loyalty points");
            }
        }
    }

    /**
     * Sends the trimmed OTP together with the bill number from the redemption check and today's
     * date. An empty entry only shows a toast and sends nothing.
     */
    private void getConfirmOtp() {
        final User user = getHelper().getUser(PaymentActivity.this);
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String redemptionDate = sdf.format(currentTime);
        String otp = edtOtp.getText().toString().trim();


        if (otp != null && otp.length() > 0) {
            StringBuffer sb = new StringBuffer();
            sb.append("<Request>");
            sb.append("<EasyId>" + user.getMobile() + "</EasyId>");
            if (token != null) {
                sb.append("<SecurityToken>" + token + "</SecurityToken>");
            }
            sb.append("<StoreCode>").append("Website").append("</StoreCode>");
            sb.append("<TransactionCode>" + getHelper().getOrder().getBillNo() + "</TransactionCode>");
            sb.append("<SmsCode>" + otp + "</SmsCode>");
            sb.append("<UserName>").append("api@store.example").append("</UserName>");
            sb.append("<TransactionDate>").append(redemptionDate).append("</TransactionDate>");
            sb.append("<CountryCode>").append("91").append("</CountryCode>").append("</Request>");

            String request = sb.toString();
            new ConfirmOTPTask(request).execute();
        } else {
            Toast.makeText(this, "Please Enter OTP", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success it hides the OTP area and confirms with a toast. On any other code it shows the
     * service's message and calls getReleaseRedemePoints to release the points held under the same
     * bill number.
     */
    class ConfirmOTPTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private String request;
        private String res;
        private String return_code;

        ConfirmOTPTask(String request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy httpInvoker = new HttpInvokerLoy();
            try {
                String domain = "https://lpaaswebapi.easyrewardz.com/api/ConfirmOTP";
                res = httpInvoker.loadFromNetwork(PaymentActivity.this, this.request, domain);
                if (res != null && res.trim().length() > 0) {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = null;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new StringReader(res)));
                        NodeList returnCodeNodes = doc.getElementsByTagName("ReturnCode");
                        if (returnCodeNodes.item(0) != null) {
                            System.out.println(returnCodeNodes.item(0).getTextContent());
                            return_code = returnCodeNodes.item(0).getTextContent();
                        }


                        NodeList returnMessageNodes = doc.getElementsByTagName("ReturnMessage");
                        if (returnMessageNodes.item(0) != null) {
                            System.out.println(returnMessageNodes.item(0).getTextContent());
                            // As in the release task, res is reused for the ReturnMessage text
                            // once ReturnCode has been read.
                            res = returnMessageNodes.item(0).getTextContent();
                        }
                    } catch (ParserConfigurationException | SAXException | IOException e) {

                    }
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
            if (result && res != null && return_code != null) {
                if (return_code.equals("0")) {
                    layoutOtp.setVisibility(View.GONE);
                    Toast.makeText(PaymentActivity.this, "OTP verified successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PaymentActivity.this, res, Toast.LENGTH_SHORT).show();
                    getReleaseRedemePoints();
                }
            } else {
                ActivityHelper.showError(btnPay, "Error in verifying OTP");
            }
        }
    }

    /**
     * Asks for the OTP to be sent again for the bill from the redemption check. This request
     * carries no EasyId; the bill is identified by TransactionCode, and BillDate is today's date
     * in the same format as the other requests.
     */
    private void resendOtp() {
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        String billDate = format.format(currentTime);

        StringBuffer sb = new StringBuffer();
        sb.append("<Request>");
        if (token != null) {
            sb.append("<SecurityToken>" + token + "</SecurityToken>");
        }
        sb.append("<UserName>").append("api@store.example").append("</UserName>");
        sb.append("<TransactionCode>" + getHelper().getOrder().getBillNo() + "</TransactionCode>");
        sb.append("<StoreCode>").append("Website").append("</StoreCode>");
        sb.append("<BillDate>" + billDate + "</BillDate>");
        sb.append("<CountryCode>").append("91").append("</CountryCode>").append("</Request>");

        String request = sb.toString();
        new ResendOTPTask(request).execute();
    }

    /**
     * Shows the service's ReturnMessage as a toast whatever the return code is. Only a failed call
     * or a missing ReturnCode shows "Error in sending OTP".
     */
    class ResendOTPTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;
        private String request;
        private String res;
        private String return_code;

        ResendOTPTask(String request) {
            this.request = request;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PaymentActivity.this, "", "Loading...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpInvokerLoy httpInvoker = new HttpInvokerLoy();
            try {
                String domain = "https://lpaaswebapi.easyrewardz.com/api/ResendOTP";
                res = httpInvoker.loadFromNetwork(PaymentActivity.this, this.request, domain);
                if (res != null && res.trim().length() > 0) {

                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setExpandEntityReferences(false);
                    DocumentBuilder builder = null;
                    try {
                        builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(new InputSource(new StringReader(res)));
                        NodeList returnCodeNodes = doc.getElementsByTagName("ReturnCode");
                        if (returnCodeNodes.item(0) != null) {
                            System.out.println(returnCodeNodes.item(0).getTextContent());
                            return_code = returnCodeNodes.item(0).getTextContent();
                        }


                        NodeList returnMessageNodes = doc.getElementsByTagName("ReturnMessage");
                        if (returnMessageNodes.item(0) != null) {
                            System.out.println(returnMessageNodes.item(0).getTextContent());
                            // res is replaced with the message text, which both return-code
                            // branches in onPostExecute display.
                            res = returnMessageNodes.item(0).getTextContent();
                        }
                    } catch (ParserConfigurationException | SAXException | IOException e) {

                    }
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
            if (result && res != null && return_code != null) {

                if (return_code.equals("0")) {
                    Toast.makeText(PaymentActivity.this, res, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(PaymentActivity.this, res, Toast.LENGTH_SHORT).show();
                }

            } else {
                ActivityHelper.showError(btnPay, "Error in sending OTP");
            }
        }
    }

}
