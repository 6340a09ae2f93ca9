/*
 * Shows the order held by the shared ApplicationHelper as a shopping cart. updateCartView reads
 * that order on every call, fills the item list through CartAdapter and sets the sub total,
 * shipping, saving, promo, GST and net payable lines, hiding rows whose values are missing or
 * zero. Taps lead to checkout (through sign-in when logged out), to the wishlist page of
 * CartActivity, or to a voucher dialog. The dialog builds a Coupon from the order and starts
 * ApplyCouponTask, which posts it to the RedeemCoupon API off the main thread. On a valid reply
 * the task writes the server's coupon and totals into the shared order and calls updateCartView
 * again.
 */
package com.talrotor.bataapplication.fragment.cart;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.CartActivity;
import com.talrotor.bataapplication.ChooseAddressActivity;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.SignInActivity;
import com.talrotor.bataapplication.adapter.CartAdapter;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Coupon;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.NetworkUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the checkout button, the wishlist button and the voucher
 * card. It also implements HelperInterface, so every read of the order goes through getHelper().
 */
public class CartFragment extends Fragment implements View.OnClickListener, HelperInterface {
    private CartAdapter cartAdapter;

    private CardView cardTotal, cardApplyVoucher, cardExtraCoupon, cardClubMember;
    private RecyclerView recyclerView;
    private TextView txtYourOrder, txtSubTotal, txtShippingCharges,
            txtSavedAmount, txtPromoDiscount, txtGstDiscount, txtNetPayable;
    private Button btnContinueToCheckout, btnAddFromWishlist;
    /**
     * Holds the last coupon task started, so onDestroy can cancel it; each submit overwrites it,
     * so only the most recent task is reachable here.
     */
    private ApplyCouponTask applyCouponTask;

    /**
     * Takes no arguments because the fragment reads all its data from ApplicationHelper rather
     * than from a Bundle.
     */
    public static Fragment newInstance() {
        return new CartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        txtGstDiscount = view.findViewById(R.id.txt_gst_discount);
        txtYourOrder = view.findViewById(R.id.txt_your_order);
        txtSubTotal = view.findViewById(R.id.txt_sub_total);
        txtShippingCharges = view.findViewById(R.id.txt_shipping_charges);
        txtNetPayable = view.findViewById(R.id.txt_net_payable);
        txtSavedAmount = view.findViewById(R.id.txt_saved_amount);
        txtPromoDiscount = view.findViewById(R.id.txt_promo_discount);
        cardTotal = view.findViewById(R.id.card_total);
        cardApplyVoucher = view.findViewById(R.id.card_apply_voucher);
        cardExtraCoupon = view.findViewById(R.id.card_extra_coupon);
        cardClubMember = view.findViewById(R.id.card_club_member);

        // Only the voucher card handles taps; the other cards are only shown or hidden by
        // updateCartView.
        cardApplyVoucher.setOnClickListener(this);

        btnContinueToCheckout = view.findViewById(R.id.btn_continue_to_checkout);
        btnContinueToCheckout.setOnClickListener(this);

        btnAddFromWishlist = view.findViewById(R.id.btn_add_from_whislist);
        btnAddFromWishlist.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setNestedScrollingEnabled(true);
        } else {
            recyclerView.setNestedScrollingEnabled(false);
        }

        // Must run after every view above is bound, since updateCartView uses all of them at once.
        updateCartView();

        return view;
    }

    @Override
    public void onDestroy() {
        // A coupon check still running is dropped with its dialog, so its result never reaches a
        // fragment whose activity is gone.
        if (applyCouponTask != null) {
            applyCouponTask.cancel(true);
            applyCouponTask.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Rereads the shared order on each call, so it can follow any change to that order, as
     * ApplyCouponTask does. With a null order only the heading, button text, visibility and an
     * empty adapter are set, and the total text views keep whatever they showed before.
     */
    public void updateCartView() {
        Order order = getHelper().getOrder();
        // A cart counts as non-empty only with at least one sub-order; a null order, a null list
        // and an empty list all take the empty-bag branch.
        if (order != null && order.getSubOrders() != null && order.getSubOrders().size() > 0) {
            txtYourOrder.setText("Your Order");
            btnContinueToCheckout.setText("Continue to Checkout");
            recyclerView.setVisibility(View.VISIBLE);
            cardApplyVoucher.setVisibility(View.VISIBLE);
            cardTotal.setVisibility(View.VISIBLE);
        } else {
            txtYourOrder.setText("Your Shopping Bag is Empty");
            btnContinueToCheckout.setText("Start Shopping");
            recyclerView.setVisibility(View.GONE);
            cardApplyVoucher.setVisibility(View.GONE);
            cardTotal.setVisibility(View.GONE);
            // The empty adapter replaces any earlier one so old rows disappear; when the order is
            // non-null the block below sets the adapter again.
            cartAdapter = new CartAdapter(new ArrayList<SubOrder>(), getActivity(), CartFragment.this);
            recyclerView.setAdapter(cartAdapter);
            cartAdapter.notifyDataSetChanged();
        }

        if (order != null) {

            // Each money line falls back to a zero text when its value is null, so a partly filled
            // order still renders.
            if (order.getTotalPayable() != null) {
                txtSubTotal.setText("Sub Total : \u20B9" + order.getTotalPayable());
            } else {
                txtSubTotal.setText("Sub Total : \u20B90.0");
            }

            if (order.getShippingCharges() != null) {
                txtShippingCharges.setText("Shipping Charges : \u20B9" + order.getShippingCharges());
            } else {
                txtShippingCharges.setText("Shipping Charges : \u20B90.0");
            }

            // Saved amount and GST discount rows appear only when the value is above zero; a value
            // of 0.0 hides the row just as null does.
            if (order.getSavedAmount() != null && order.getSavedAmount() > 0) {
                txtSavedAmount.setVisibility(View.VISIBLE);
                txtSavedAmount.setText("You Saved : \u20B9" + order.getSavedAmount());
            } else {
                txtSavedAmount.setVisibility(View.GONE);
                txtSavedAmount.setText("You Saved : \u20B90.0");
            }

            // The promo row needs both an amount and a non-blank code, e.g. code "  " with amount
            // 50.0 keeps the row hidden.
            if (order.getCouponAmount() != null && order.getCouponCode() != null && order.getCouponCode().trim().length() > 0) {
                txtPromoDiscount.setVisibility(View.VISIBLE);
                txtPromoDiscount.setText("Promo Discount (" + order.getCouponCode() + ") : \u20B9" + order.getCouponAmount());
            } else {
                txtPromoDiscount.setVisibility(View.GONE);
                txtPromoDiscount.setText("Promo Discount : \u20B90.0");
            }

            if (order.getGstDiscount() != null && order.getGstDiscount() > 0) {
                txtGstDiscount.setVisibility(View.VISIBLE);
                // The percentage in this label is fixed text, not a value read from the order.
                txtGstDiscount.setText("GST Discount (" + "11.02" + "%) : \u20B9" + order.getGstDiscount());
            } else {
                txtGstDiscount.setVisibility(View.GONE);
                txtGstDiscount.setText("GST Discount : \u20B90.0");
            }

            if (order.getNetPayable() != null) {
                txtNetPayable.setText("Total Payable : \u20B9" + order.getNetPayable());
            } else {
                txtNetPayable.setText("Total Payable : \u20B90.0");
            }

            // Repeats the emptiness test from the top so the adapter and the extra-coupon card
            // match the item count.
            if (order.getSubOrders() != null && order.getSubOrders().size() > 0) {
                cartAdapter = new CartAdapter(order.getSubOrders(), getActivity(), CartFragment.this);
                recyclerView.setAdapter(cartAdapter);
                cardExtraCoupon.setVisibility(View.VISIBLE);
                cartAdapter.notifyDataSetChanged();
            } else {
                cartAdapter = new CartAdapter(new ArrayList<SubOrder>(), getActivity(), CartFragment.this);
                recyclerView.setAdapter(cartAdapter);
                cartAdapter.notifyDataSetChanged();
                cardExtraCoupon.setVisibility(View.GONE);
            }

            // The club-member card is hidden whenever an order exists.
            cardClubMember.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_continue_to_checkout:
                Order order = getHelper().getOrder();
                // With items, a logged-in user goes to address selection and a logged-out one to
                // sign-in tagged with option "checkout". Both paths finish the host activity, so
                // Back does not return to the cart. With an empty cart the button reads Start
                // Shopping and only finishes the activity.
                if (order != null && order.getSubOrders() != null && order.getSubOrders().size() > 0) {
                    if (getHelper().getAppDetails().getLogin(getActivity())) {
                        startActivity(new Intent(getActivity(), ChooseAddressActivity.class));
                        getActivity().finish();
                    } else {
                        startActivity(new Intent(getActivity(), SignInActivity.class).putExtra("option", "checkout"));
                        getActivity().finish();
                    }
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.btn_add_from_whislist:
                ((CartActivity) getActivity()).setCurrentItem(1,true);
                break;
            case R.id.card_apply_voucher:
                if (getHelper().getAppDetails().getLogin(getActivity())) {
                    // Only a non-null order is checked here, not whether it holds any items.
                    if (getHelper().getOrder() != null) {
                        applyCoupon(getHelper().getOrder());
                    } else {
                        Toast toast = Toast.makeText(getActivity(), "It seems that your cart is empty. " +
                                "Please check your cart and try again.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    // The snackbar's Login action opens sign-in with an empty option rather than
                    // "checkout", and unlike checkout it leaves this activity running.
                    Snackbar.make(txtYourOrder, "To do this you need to login first.", Snackbar.LENGTH_LONG)
                            .setAction("Login", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(getActivity(), SignInActivity.class).putExtra("option", ""));
                                }
                            }).show();
                }
                break;
        }
    }

    /**
     * Opens a voucher dialog prefilled with the order's current coupon code. A submit checks the
     * input, builds a Coupon and starts ApplyCouponTask. The dialog closes before the reply
     * arrives, so the result shows only as a toast and a redrawn cart.
     */
    private void applyCoupon(final Order order) {
        final AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle(R.string.apply_voucher);
        dialog.setContentView(R.layout.fragment_dialog_apply_coupon);

        final EditText edtCoupon = dialog.findViewById(R.id.edt_coupon);
        if (order.getCouponCode() != null) {
            edtCoupon.setText(order.getCouponCode());
        }

        final TextInputLayout inputCoupon = dialog.findViewById(R.id.input_coupon);

        Button btnSubmit = dialog.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputCoupon.setError(null);
                String code = edtCoupon.getText().toString();
                Double discountTotal = 0.00;
                // Subtotal of items that carry no percentage discount; see getNonDiscountCartValue
                // for how it is summed.
                Double gstApplicableAmount = getNonDiscountCartValue(order);
                if (code != null && code.trim().length() > 0) {
                    // A code is sent only if some undiscounted items exist or the order's loyalty
                    // flag equals "Y". For example, a cart where every item has a percentage
                    // discount sums to 0.0, and without the flag it is refused with a toast.
                    if (gstApplicableAmount > 0 || (order.getUbiisloyaltyuser() != null && order.getUbiisloyaltyuser().equals("Y"))) {
                        Coupon coupon = new Coupon();
                        coupon.setUserId(getHelper().getUser(getActivity()).getUserId());
                        // Loyalty orders send the full order amount; other orders send only the
                        // undiscounted subtotal, which leaves discounted items out of the coupon
                        // base.
                        if (order.getUbiisloyaltyuser() != null && order.getUbiisloyaltyuser().equals("Y")) {
                            coupon.setOrderAmount(order.getOrderAmount());
                        } else {
                            coupon.setOrderAmount(gstApplicableAmount);
                        }
                        coupon.setTotalPayable(order.getTotalPayable());
                        coupon.setSource("android");
                        coupon.setCouponCode(code);
                        // Loyalty points are always sent as zero from this screen.
                        coupon.setLoyaltyPoint(0.00);
                        // Without a connection no task starts, and applyCouponTask keeps its
                        // previous value.
                        if (NetworkUtil.checkNetworkConnection(getActivity())) {
                            applyCouponTask = new ApplyCouponTask(coupon);
                            applyCouponTask.execute();
                        } else {
                            ActivityHelper.showErrorNoConnection(txtYourOrder, getActivity());
                        }
                        dialog.dismiss();
                    } else {
                        dialog.dismiss();
                        Toast toast = Toast.makeText(getActivity(), "Sorry, GC/DC code provided can't be applied on this checkout.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    // Blank or whitespace-only input keeps the dialog open with an inline error
                    // instead of dismissing it.
                    inputCoupon.setError("Please enter coupon code");
                    inputCoupon.requestFocus();
                }
            }
        });

        dialog.show();
    }

    /**
     * Adds offerPrice times quantity for each item whose percentageDiscount is null or not above
     * zero; items with a null offer price add nothing. For example, items (offer 500, qty 2, no
     * discount), (offer 300, qty 1, 10 off) and (offer 200, qty 3, discount 0) give 1000 + 600 =
     * 1600.0. A null or empty item list returns 0.0.
     */
    public Double getNonDiscountCartValue(Order order) {
        Double amount = 0.00;
        List<SubOrder> subOrders = order.getSubOrders();
        if (subOrders != null && !subOrders.isEmpty()) {
            for (SubOrder subOrder : subOrders) {
                if ((subOrder.getPercentageDiscount() != null && subOrder.getPercentageDiscount() > 0)) {
                    // items already discounted are not counted
                } else{
                    if (subOrder.getOfferPrice() != null) {
                        amount = amount + (subOrder.getOfferPrice() * subOrder.getQuantity());
                    }
                }
            }
        }
        return amount;
    }

    @Override
    public ApplicationHelper getHelper() {
        // Returns the process-wide singleton, so every call sees and changes the same order
        // object.
        return ApplicationHelper.getInstance();
    }

    /**
     * Sends one RedeemCoupon request for the coupon given at construction. An AsyncTask can run
     * only once, so each submit creates a new instance.
     */
    private class ApplyCouponTask extends AsyncTask<Void, Void, Boolean> {
        private Coupon coupon, redeemedCoupon;
        private ProgressDialog progressDialog;

        public ApplyCouponTask(Coupon coupon) {
            this.coupon = coupon;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user waits until onPostExecute cancels it
            // or onDestroy dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "", "Checking coupon code...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Common common = new Common();
            common.setApiName("RedeemCoupon");
            // The coupon travels as JSON in the request field of a Common envelope, and the
            // reply's response field is parsed back into a Coupon.
            common.setRequest(new Gson().toJson(coupon));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                common = httpInvoker.loadFromNetwork(getActivity(), common);
                // true only means a response arrived and was parsed. The coupon itself is judged
                // in onPostExecute. A null result, an IOException or an unreadable reply gives false.
                if (common != null) {
                    redeemedCoupon = new Gson().fromJson(common.getResponse(), Coupon.class);
                    return true;
                }
            } catch (IOException | JsonSyntaxException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The spinner is closed first, before any outcome is handled.
            progressDialog.cancel();
            // Success needs a parsed reply with coupon id, amount and status, and the status must
            // equal "Valid Coupon" exactly; any other non-blank status is shown as the toast
            // below.
            if (result && redeemedCoupon != null && redeemedCoupon.getCouponId() != null &&
                    redeemedCoupon.getCouponAmount() != null && redeemedCoupon.getStatus() != null &&
                    redeemedCoupon.getStatus().equals("Valid Coupon")) {
                // If the shared order was cleared while the request ran, a valid coupon is dropped
                // with no message.
                if (getHelper().getOrder() != null) {
                    // A coupon worth more than the current net payable, or any coupon while the net
                    // payable is unknown, is refused. Otherwise the
                    // server's totals replace the local ones: net payable comes from totalPayable,
                    // and total payable comes from orderAmount.
                    if (getHelper().getOrder().getNetPayable() != null && redeemedCoupon.getCouponAmount() <= getHelper().getOrder().getNetPayable()) {
                        getHelper().getOrder().setCouponCode(redeemedCoupon.getCouponCode());
                        getHelper().getOrder().setCouponAmount(redeemedCoupon.getCouponAmount());
                        getHelper().getOrder().setCouponId(redeemedCoupon.getCouponId());
                        // Example: a reply with totalPayable 1300 and orderAmount 1500 sets net
                        // payable to 1300 and total payable to 1500, which then display as Total
                        // Payable and Sub Total.
                        getHelper().getOrder().setNetPayable(redeemedCoupon.getTotalPayable());
                        getHelper().getOrder().setTotalPayable(redeemedCoupon.getOrderAmount());

                        // A null GST discount in the reply leaves the order's earlier value in
                        // place.
                        if(redeemedCoupon.getGstDiscount() !=null){
                            getHelper().getOrder().setGstDiscount(redeemedCoupon.getGstDiscount());
                        }
                       // Redraws from the updated shared order so the new totals and the promo row
                       // appear.
                       updateCartView();
                        Toast toast = Toast.makeText(getActivity(), "Coupon successfully applied!!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getActivity(), "Invalid coupon", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            } else if (redeemedCoupon != null && redeemedCoupon.getStatus() != null && redeemedCoupon.getStatus().trim().length() > 0) {
                Toast toast = Toast.makeText(getActivity(), redeemedCoupon.getStatus(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // Used when nothing was parsed or the reply carried no usable status.
                Toast toast = Toast.makeText(getActivity(), "Invalid coupon", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
}
