/*
 * Shows the user's orders as rows with id, date, amount, status and payment mode. Each row has two
 * buttons that open the order detail and tracking screens. swap replaces the rows and toggles the
 * empty-state text that the screen passed in. On binding, each text field gets either a labelled
 * value or an empty string, so a reused row never keeps a previous order's text. Both buttons pass
 * the whole order to the next screen as a JSON string under the "order" extra.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.OrderDetailActivity;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.TrackOrderActivity;
import com.google.gson.Gson;
import com.evnoza.common.model.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.CustomViewHolder> {
    /**
     * Refilled in place by swap and never reassigned, so getItemCount always sees a list.
     */
    private List<Order> orders = new ArrayList<>();

    private Activity activity;
    private TextView txtEmpty;

    public OrderAdapter(Activity ctx, TextView txtEmpty) {
        this.activity = ctx;
        this.txtEmpty = txtEmpty;
    }

    public void swap(List<Order> modelList) {
        orders.clear();
        // A null or empty list clears the rows and shows the empty text. Otherwise the text is
        // hidden but keeps its layout space.
        if (modelList != null && modelList.size() > 0) {
            orders.addAll(modelList);
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_order_row, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Order order = orders.get(position);
        // A null entry skips all text binding and click handlers for that row.
        if (order != null) {
            if (order.getOrderId() != null) {
                holder.txtOrderId.setText("Order ID : " + order.getOrderId());
            } else {
                holder.txtOrderId.setText("");
            }

            if (order.getOrderDate() != null) {
                holder.txtOrderDate.setText(order.getOrderDate());
            } else {
                holder.txtOrderDate.setText("");
            }

            if (order.getOrderAmount() != null) {
                // The amount follows the rupee sign with no number formatting, so 499 shows as "
                // Amount : ₹499". The leading space is part of the label.
                holder.txtOrderAmount.setText(" Amount : \u20B9" + order.getOrderAmount());
            } else {
                holder.txtOrderAmount.setText("");
            }

            if (order.getOrderStatus() != null) {
                holder.txtOrderStatus.setText("Order Status : " + order.getOrderStatus());
            } else {
                holder.txtOrderStatus.setText("");
            }

            if (order.getPaymentMode() != null) {
                holder.txtPaymentMode.setText("Payment Mode : " + order.getPaymentMode());
            } else {
                holder.txtPaymentMode.setText("");
            }

            // The listener captures this row's order, so a tap serializes the order that was bound
            // at this time. The "option" extra set to "orderDetail" is sent only with the detail
            // request.
            holder.btnViewDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(new Intent(activity, OrderDetailActivity.class)
                            .putExtra("order", new Gson().toJson(order))
                            .putExtra("option", "orderDetail"));
                }
            });

            // Tracking receives the same JSON order, but no "option" extra.
            holder.btnTrackOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(new Intent(activity, TrackOrderActivity.class)
                            .putExtra("order", new Gson().toJson(order)));
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return orders != null ? orders.size() : 0;
    }

    /**
     * Holds the views of one order row. Every id must exist in layout_order_row, or findViewById
     * leaves that field null.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public Button btnViewDetails;
        public Button btnTrackOrder;
        public TextView txtOrderId;
        public TextView txtOrderDate;
        public TextView txtOrderStatus;
        public TextView txtOrderAmount;
        public TextView txtPaymentMode;
        public CardView cardView;

        public CustomViewHolder(View v) {
            super(v);
            this.btnViewDetails = v.findViewById(R.id.btn_view_detail);
            this.btnTrackOrder = v.findViewById(R.id.btn_track_order);
            this.txtOrderId = v.findViewById(R.id.txt_order_id);
            this.txtOrderDate = v.findViewById(R.id.txt_order_date);
            this.txtOrderStatus = v.findViewById(R.id.txt_order_status);
            this.txtOrderAmount = v.findViewById(R.id.txt_order_amount);
            this.txtPaymentMode = v.findViewById(R.id.txt_payment_mode);
            this.cardView = v.findViewById(R.id.card_view);
        }
    }
}
