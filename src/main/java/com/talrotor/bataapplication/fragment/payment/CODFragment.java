/*
 * Shows the cash-on-delivery step of checkout. The payment option travels as JSON in the fragment
 * arguments and is parsed back in onCreate. onCreateView binds the views, then updateText fills
 * them from the order and user held by the ApplicationHelper singleton. A random number is shown
 * as a confirmation code, and tapping the change label draws a new one. The host calls
 * hasPaymentMode and getPayment, and getPayment must run after onCreateView because it reads the
 * bound views.
 */
package com.talrotor.bataapplication.fragment.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrotor.bataapplication.R;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Payment;

import java.util.Random;

public class CODFragment extends Fragment implements View.OnClickListener, HelperInterface {

    private Payment payment;

    private TextView txtPaymentOption, txtOrderAmount, txtContactNumber, txtCode, txtChange;
    private LinearLayout layoutCOD;
    private EditText edtCode;
    private TextInputLayout inputCode;

    public CODFragment() {
    }

    /**
     * The payment is stored as JSON in the argument bundle, so it is restored when the system
     * recreates the fragment. Creating the fragment through the empty constructor leaves no
     * arguments, and onCreate would then fail on getArguments().
     */
    public static Fragment newInstance(Payment payment) {
        CODFragment fragment = new CODFragment();

        Bundle bundle = new Bundle();
        bundle.putString("payment", new Gson().toJson(payment));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payment = new Gson().fromJson(getArguments().getString("payment"), Payment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cod, container, false);
        txtPaymentOption = view.findViewById(R.id.txt_payment_option);
        txtOrderAmount = view.findViewById(R.id.txt_order_amount);
        txtContactNumber = view.findViewById(R.id.txt_contact_number);
        layoutCOD = view.findViewById(R.id.layout_COD);
        txtCode = view.findViewById(R.id.txt_code);
        txtChange = view.findViewById(R.id.txt_change);
        txtChange.setOnClickListener(this);
        edtCode = view.findViewById(R.id.edt_code);
        inputCode = view.findViewById(R.id.input_code);
        // Must come after every findViewById call above, because updateText writes to the bound
        // views.
        updateText();
        return view;
    }

    /**
     * Does nothing when the helper holds no order, so the views keep their layout defaults.
     */
    public void updateText() {

        Order order = getHelper().getOrder();

        if (order != null) {
            if (order.getCouponAmount() != null && order.getCouponCode() != null && order.getCouponCode().trim().length() > 0) {
                order.getCouponAmount().doubleValue();
            }
            if (order.getCreditPoint() != null) {
                order.getCreditPoint().longValue();
            }

            // The same check as hasPaymentMode. With a payment id, the COD block is shown and the
            // fallback option text is hidden. Otherwise the reverse happens.
            if (payment != null && payment.getPaymentId() != null) {
                layoutCOD.setVisibility(View.VISIBLE);
                txtPaymentOption.setVisibility(View.GONE);

                if (order.getNetPayable() != null) {

                    String text = "Total Payable Amount on Delivery : ₹" + order.getNetPayable();

                    text= text + " (Free Shipping)";

                    txtOrderAmount.setText(text);
                }

                if (getHelper().getUser(getActivity()).getMobile() != null) {
                    txtContactNumber.setText("Your contact number for COD Order Confirmation : " + getHelper().getUser(getActivity()).getMobile());
                }

                // A new code is drawn each time updateText runs, so text the user already typed no
                // longer matches.
                txtCode.setText(String.valueOf(getCaptcha()));

            } else {
                layoutCOD.setVisibility(View.GONE);
                txtPaymentOption.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns 0 through 9998 because the bound of nextInt is exclusive. The value is shown without
     * padding, so 7 appears as "7".
     */
    private int getCaptcha() {

        Random rnd = new Random();
        return rnd.nextInt(9999);
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    public boolean hasPaymentMode() {

        return payment != null && payment.getPaymentId() != null;
    }

    public Payment getPayment() {

        // Clears the previous message so that a corrected entry does not keep showing an old
        // error.
        inputCode.setError(null);
        if (payment != null && payment.getPaymentId() != null) {

            String code = edtCode.getText().toString();
            // trim is used only for the emptiness test. The comparison below uses the raw text, so
            // " 42" does not match a displayed "42".
            if (code != null && code.trim().length() > 0) {

                if (code.equals(txtCode.getText())) {

                    return this.payment;
                } else {
                    inputCode.setError("Invalid code");
                    inputCode.requestFocus();
                }
            } else {
                inputCode.setError("Please enter code");
                inputCode.requestFocus();
            }
        }
        // Reached in two cases: there is no payment id, and no error is set; or the code check
        // failed, and an error is shown on the input.
        return null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.txt_change:
                txtCode.setText(String.valueOf(getCaptcha()));
                break;
        }
    }
}
