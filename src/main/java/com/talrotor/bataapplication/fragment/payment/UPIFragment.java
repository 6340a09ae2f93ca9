/*
 * Shows the UPI option for checkout. The payment is parsed back from its JSON argument in
 * onCreate. onCreateView shows the UPI layout when the payment has sub-payments, and the fallback
 * option text otherwise. The host calls getPayment, which returns the payment only when
 * sub-payments and a payment id are both present. No selection is read from this view.
 */
package com.talrotor.bataapplication.fragment.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrotor.bataapplication.R;
import com.google.gson.Gson;
import com.evnoza.common.model.Payment;

public class UPIFragment extends Fragment implements View.OnClickListener {

    private Payment payment;

    private TextView txtPaymentOption;
    private LinearLayout layoutUPI;

    public UPIFragment() {
    }

    /**
     * Stores the payment as JSON in the arguments so it is restored if the fragment is recreated.
     * Without these arguments, onCreate fails.
     */
    public static Fragment newInstance(Payment payment) {
        UPIFragment fragment = new UPIFragment();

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
        View view = inflater.inflate(R.layout.fragment_upi, container, false);
        txtPaymentOption = view.findViewById(R.id.txt_payment_option);
        layoutUPI = view.findViewById(R.id.layout_upi);

        // Visibility depends only on sub-payments, not on the payment id.
        if (payment != null && payment.getSubPayments() != null && payment.getSubPayments().size() > 0) {
            layoutUPI.setVisibility(View.VISIBLE);
            txtPaymentOption.setVisibility(View.GONE);
        } else {
            layoutUPI.setVisibility(View.GONE);
            txtPaymentOption.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {

    }

    public Payment getPayment() {
        // Stricter than the visibility check above, so the UPI layout may be visible while this
        // still returns null.
        if (payment != null && payment.getSubPayments() != null && payment.getSubPayments().size() > 0 && payment.getPaymentId() != null) {

            return this.payment;
        }
        return null;
    }
    
}
