/*
 * Offers a net banking bank for checkout. The payment is parsed back from its JSON argument in
 * onCreate. onCreateView fills a spinner with the sub-payments behind a "Select Bank" placeholder
 * at position 0, or shows the fallback option text when the list is empty or missing. The host
 * calls getPayment to confirm that the payment is usable and getPayId for the chosen bank's id.
 * getPayId requires onCreateView to have bound the spinner.
 */
package com.talrotor.bataapplication.fragment.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.gson.Gson;
import com.evnoza.common.model.Payment;
import com.evnoza.common.model.SubPayment;

import java.util.ArrayList;
import java.util.List;

public class NetBankingFragment extends Fragment implements View.OnClickListener {

    private Payment payment;

    private TextView txtPaymentOption;
    private LinearLayout layoutNetBanking;

    private Spinner spinnerNetBanking;

    public NetBankingFragment() {
    }

    /**
     * The payment goes into the arguments as JSON so recreation restores it. onCreate fails if the
     * fragment was built without these arguments.
     */
    public static Fragment newInstance(Payment payment) {
        NetBankingFragment fragment = new NetBankingFragment();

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
        View view = inflater.inflate(R.layout.fragment_net_banking, container, false);
        txtPaymentOption = view.findViewById(R.id.txt_payment_option);
        layoutNetBanking = view.findViewById(R.id.layout_net_banking);
        spinnerNetBanking = view.findViewById(R.id.spinner_net_banking);

        if (payment != null && payment.getSubPayments() != null && payment.getSubPayments().size() > 0) {
            layoutNetBanking.setVisibility(View.VISIBLE);
            txtPaymentOption.setVisibility(View.GONE);

            // A separate list keeps the placeholder out of the payment's own sub-payments.
            List<SubPayment> subPaymentList = new ArrayList<>();
            subPaymentList.addAll(payment.getSubPayments());

            // The placeholder has no pay id. Its position 0 is read as "no bank selected".
            SubPayment subPayment = new SubPayment();
            subPayment.setName("Select Bank");
            subPaymentList.add(0, subPayment);
            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, subPaymentList);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerNetBanking.setAdapter(arrayAdapter);
        } else {
            layoutNetBanking.setVisibility(View.GONE);
            txtPaymentOption.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {

    }

    public Payment getPayment() {
        // Adds a payment id requirement on top of the view's condition, so the spinner can show
        // while this returns null.
        if (payment != null && payment.getSubPayments() != null && payment.getSubPayments().size() > 0 && payment.getPaymentId() != null) {

            return this.payment;
        }
        return null;
    }

    public String getPayId() {

        // ArrayAdapter ids equal positions, so a value above zero means a bank past the
        // placeholder. An empty spinner with no adapter reports a negative invalid id and triggers
        // the error.
        if (spinnerNetBanking.getSelectedItemId() > 0) {
            return ((SubPayment) spinnerNetBanking.getSelectedItem()).getPayId();
        } else {
            ActivityHelper.showError(spinnerNetBanking, "Please select your bank");
        }
        // Returns null for no selection, after the error is displayed.
        return null;
    }

}
