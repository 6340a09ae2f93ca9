/*
 * Binds a list of notifications into card rows, each with a title, time stamp, message, an
 * optional promo code and an optional image. The owning screen supplies an empty-state TextView
 * and calls swap with fresh data. swap replaces the rows, shows that text when the list is null or
 * empty, and hides it otherwise. The optional parts are shown or hidden on every bind, because row
 * views are reused across positions.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.R;
import com.evnoza.common.fcm.Notification;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.CustomViewHolder> {
    /**
     * Refilled in place by swap and never reassigned.
     */
    private List<Notification> notifications = new ArrayList<>();

    private Activity activity;
    private TextView txtEmpty;

    public NotificationAdapter(Activity ctx, TextView txtEmpty) {
        this.activity = ctx;
        this.txtEmpty = txtEmpty;
    }

    public void swap(List<Notification> modelList) {
        notifications.clear();
        // INVISIBLE rather than GONE keeps the empty text's space in the layout while the list is
        // shown.
        if (modelList != null && modelList.size() > 0) {
            notifications.addAll(modelList);
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_notification_row, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Notification notification = notifications.get(position);

        if (notification.getTitle() != null) {
            holder.txtTitle.setText(notification.getTitle());
        }

        if (notification.getTimeStamp() != null) {
            // The time stamp is shown exactly as the text it arrives in; no formatting is applied
            // here.
            holder.txtTimeStamp.setText(notification.getTimeStamp());
        }

        if (notification.getMessage() != null) {
            holder.txtMessage1.setText(notification.getMessage());
        }

        // A promo code is shown only when it has non-blank text, prefixed with "CODE : ", so
        // "SAVE10" reads "CODE : SAVE10". Null or whitespace-only codes hide the line.
        if (notification.getPromoCode() != null && notification.getPromoCode().trim().length() > 0) {
            holder.txtMessage2.setVisibility(View.VISIBLE);
            holder.txtMessage2.setText("CODE : " + notification.getPromoCode());
        } else {
            holder.txtMessage2.setVisibility(View.GONE);
        }

        // A null or blank image path hides the image view entirely, which also removes its space
        // from the card.
        if (notification.getImage() != null && notification.getImage().trim().length() > 0) {
            holder.imgPromotion.setVisibility(View.VISIBLE);
            // Picasso loads the image resized to 700 by 350 pixels and shows the rectangular
            // placeholder until it arrives.
            Picasso.with(activity)
                    .load(notification.getImage())
                    .resize(700, 350)
                    .placeholder(R.drawable.img_placeholder_rect)
                    .into(holder.imgPromotion);
        } else {
            holder.imgPromotion.setVisibility(View.GONE);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications != null ? notifications.size() : 0;
    }

    /**
     * Holds the views of one notification row. They are looked up once when the row is inflated,
     * so binding needs no further lookups.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgPromotion;
        public ImageView imgNotification;
        public TextView txtTitle;
        public TextView txtTimeStamp;
        public TextView txtMessage1;
        public TextView txtMessage2;
        public CardView cardView;

        public CustomViewHolder(View v) {
            super(v);
            this.imgPromotion = v.findViewById(R.id.img_promotion);
            this.imgNotification = v.findViewById(R.id.img_notification);
            this.txtTitle = v.findViewById(R.id.txt_title);
            this.txtTimeStamp = v.findViewById(R.id.txt_time_stamp);
            this.txtMessage1 = v.findViewById(R.id.txt_message1);
            this.txtMessage2 = v.findViewById(R.id.txt_message2);
            this.cardView = v.findViewById(R.id.card_view);
        }
    }
}
