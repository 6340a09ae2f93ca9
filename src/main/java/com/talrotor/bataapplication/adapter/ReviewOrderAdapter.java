/*
 * Shows the items of an order as cards for review. Each card has the name, offer price, an
 * optional MRP and discount, size, color, quantity, an image, and a flag shown when a GST discount
 * applies. The item list is given to the constructor and bound directly, with no method here to
 * replace it, so the rows reflect that list as held.
 */
package com.talrotor.bataapplication.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.evnoza.common.model.SubOrder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReviewOrderAdapter extends RecyclerView.Adapter<ReviewOrderAdapter.CustomViewHolder> {

    /**
     * Held by reference, not copied; getItemCount reports 0 when it is null.
     */
    private List<SubOrder> subOrders;
    private Activity activity;

    public ReviewOrderAdapter(List<SubOrder> subOrders, Activity activity) {
        this.subOrders = subOrders;
        this.activity = activity;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_review_order_row, parent, false);

        return new CustomViewHolder(v);
    }

    /**
     * Finds every row view once at inflation; the two GST fields are assigned in the constructor
     * even though they are declared after it.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgProduct;
        public TextView txtProductName;
        public TextView txtProductOfferPrice;
        public TextView txtProductMrp;
        public TextView txtProductDiscount;
        public TextView txtProductQuantity;
        public TextView txtProductSize;
        public TextView txtProductColor;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.img_product);
            txtProductName = itemView.findViewById(R.id.txt_product_name);
            txtProductOfferPrice = itemView.findViewById(R.id.txt_product_offer_price);
            txtProductMrp = itemView.findViewById(R.id.txt_product_mrp);
            txtProductDiscount = itemView.findViewById(R.id.txt_product_discount);
            txtProductQuantity = itemView.findViewById(R.id.txt_product_quantity);
            txtProductSize = itemView.findViewById(R.id.txt_product_size);
            txtProductColor = itemView.findViewById(R.id.txt_product_color);
            cardView = itemView.findViewById(R.id.card_view);
            txtProductGstPrice = itemView.findViewById(R.id.txt_product_gst_price);
            txtGstDiscount = itemView.findViewById(R.id.txt_gst_discount);
        }
        public TextView txtProductGstPrice;
        public TextView txtGstDiscount;

    }

    /**
     * Suppresses the lint warning for display text built by concatenation, as the labels and
     * prices below are.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        final SubOrder subOrder = subOrders.get(position);
        // Each text has an else branch because holders are recycled and would otherwise show the
        // previous item's values.
        if (subOrder.getProductName() != null) {
            customViewHolder.txtProductName.setText(subOrder.getProductName());
        } else {
            customViewHolder.txtProductName.setText("");
        }
        if (subOrder.getOfferPrice() != null) {
            // Only the offer price goes through ActivityHelper.getRoundString; the MRP below is
            // shown as stored.
            customViewHolder.txtProductOfferPrice.setText("\u20b9" + ActivityHelper.getRoundString(subOrder.getOfferPrice()));
        } else {
            customViewHolder.txtProductOfferPrice.setText("");
        }
        // MRP and discount show together only when the discount is above zero and an MRP is
        // present. For example, MRP 1299 with 30 percent shows 1299 after the escaped symbol and
        // "(-30%)".
        if (subOrder.getPercentageDiscount() != null && subOrder.getPercentageDiscount() > 0 && subOrder.getMrp() != null) {
            customViewHolder.txtProductMrp.setVisibility(View.VISIBLE);
            customViewHolder.txtProductDiscount.setVisibility(View.VISIBLE);
            customViewHolder.txtProductMrp.setText("\u20b9" + subOrder.getMrp());
            customViewHolder.txtProductDiscount.setText("(-" + subOrder.getPercentageDiscount() + "%)");
        } else {
            customViewHolder.txtProductMrp.setVisibility(View.GONE);
            customViewHolder.txtProductDiscount.setVisibility(View.GONE);
        }
        // Labels are added here, so a size of 8 shows as "Size : 8"; a missing value leaves the
        // field empty rather than showing the bare label.
        if (subOrder.getProductSize() != null) {
            customViewHolder.txtProductSize.setText("Size : " + subOrder.getProductSize());
        } else {
            customViewHolder.txtProductSize.setText("");
        }
        if (subOrder.getProductColor() != null) {
            customViewHolder.txtProductColor.setText("Color : " + subOrder.getProductColor());
        } else {
            customViewHolder.txtProductColor.setText("");
        }
        if (subOrder.getQuantity() != null) {
            customViewHolder.txtProductQuantity.setText("Quantity : " + subOrder.getQuantity());
        } else {
            customViewHolder.txtProductQuantity.setText("");
        }
        // A null or blank image path shows the placeholder without a network request.
        if (subOrder.getProductImage() != null && subOrder.getProductImage().trim().length() > 0) {
            Picasso.with(activity)
                    .load(subOrder.getProductImage())
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(customViewHolder.imgProduct);
        } else {
            customViewHolder.imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }
        // Only visibility is toggled, and the text comes from the row layout; a null or zero GST
        // discount hides it.
        if (subOrder.getGstDiscount() != null && subOrder.getGstDiscount() > 0) {
            customViewHolder.txtGstDiscount.setVisibility(View.VISIBLE);
        }else{
            customViewHolder.txtGstDiscount.setVisibility(View.GONE);
        }

        customViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return (null != subOrders ? subOrders.size() : 0);
    }
}
