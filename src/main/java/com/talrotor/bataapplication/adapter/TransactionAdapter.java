/*
 * Shows a loyalty transaction history, with the amount, points issued and redeemed, order number
 * and billing time on each row. swap copies in the given transactions and switches a supplied
 * empty label. Binding turns each field into a labelled line, or clears that line when the field
 * is null, so recycled rows never show stale text. Rows have no click handling.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.loyalty.Transaction;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.CustomViewHolder> {
    private Activity activity;
    private List<Transaction> transactions = new ArrayList<>();
    private TextView txtEmpty;

    public TransactionAdapter(Activity activity, TextView txtEmpty) {
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * GONE takes the empty label out of the layout entirely while rows exist. Null or empty input
     * shows the label and leaves zero rows.
     */
    public void swap(List<Transaction> transactions) {
        this.transactions.clear();
        if (transactions != null && transactions.size() > 0) {
            this.transactions.addAll(transactions);
            this.txtEmpty.setVisibility(View.GONE);
        } else {
            this.txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_transaction_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final Transaction transaction = this.transactions.get(position);
        // Null fields clear the recycled row's earlier text.
        if (transaction.getAmount() != null) {
            // The amount is appended in its string form with no rounding or currency formatting
            // beyond the rupee sign.
            holder.txtOrderAmount.setText("Amount : ₹" + transaction.getAmount());
        } else {
            holder.txtOrderAmount.setText("");
        }

        // Only the issued and redeemed values are null-checked; getPoints itself must return an
        // object for every transaction.
        if (transaction.getPoints().getIssued() != null) {
            holder.txtPointsIssued.setText("Points Issued : " + transaction.getPoints().getIssued());
        } else {
            holder.txtPointsIssued.setText("");
        }

        if (transaction.getPoints().getRedeemed() != null) {
            holder.txtPointRedeemed.setText("Points Redeemed : " + transaction.getPoints().getRedeemed());
        } else {
            holder.txtPointRedeemed.setText("");
        }

        if (transaction.getNumber() != null) {
            holder.txtOrderId.setText("Order ID : " + transaction.getNumber());
        } else {
            holder.txtOrderId.setText("");
        }

        // The billing time is shown exactly as received, with no date parsing.
        if (transaction.getBilling_time() != null) {
            holder.txtDate.setText(transaction.getBilling_time());
        } else {
            holder.txtDate.setText("");
        }
    }



    @Override
    public int getItemCount() {
        // transactions is set once at declaration, so the size branch always runs.
        return (null != transactions ? transactions.size() : 0);
    }

    /**
     * Looks up the row's views once at inflation, so each bind only sets text on the stored
     * references.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtOrderAmount, txtDate, txtPointsIssued, txtPointRedeemed, txtOrderId ;
        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);
            this.txtOrderAmount = view.findViewById(R.id.txt_order_amount);
            this.txtDate = view.findViewById(R.id.txt_date);
            this.txtPointsIssued = view.findViewById(R.id.txt_point_issued);
            this.txtPointRedeemed = view.findViewById(R.id.txt_point_redeemed);
            this.txtOrderId = view.findViewById(R.id.txt_order_id);
            this.cardView = view.findViewById(R.id.card_view);
        }
    }
}
