/*
 * Lists testimonials as rows of user name and feedback text. swap replaces the contents with a
 * copy of the given list. It shows the supplied empty label when that list is null or empty, and
 * hides it otherwise. Binding writes both texts into the recycled row.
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
import com.evnoza.common.model.Testimonial;

import java.util.ArrayList;
import java.util.List;

public class TestimonialAdapter extends RecyclerView.Adapter<TestimonialAdapter.CustomViewHolder> {
    private Activity activity;
    private List<Testimonial> testimonials = new ArrayList<>();
    /**
     * The label belongs to the screen; the adapter only switches its visibility.
     */
    private TextView txtEmpty;

    public TestimonialAdapter(Activity activity, TextView txtEmpty) {
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * INVISIBLE rather than GONE, so the hidden empty label keeps its space in the layout. Null or
     * empty input leaves zero rows.
     */
    public void swap(List<Testimonial> testimonials) {
        this.testimonials.clear();
        if (testimonials != null && testimonials.size() > 0) {
            this.testimonials.addAll(testimonials);
            this.txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            this.txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_testimonial_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final Testimonial testimonial = this.testimonials.get(position);
        // A null name or feedback clears the recycled row's earlier text.
        if (testimonial.getUserName() != null) {
            holder.txtUserName.setText(testimonial.getUserName());
        } else {
            holder.txtUserName.setText("");
        }

        if (testimonial.getFeedback() != null) {
            holder.txtFeedback.setText(testimonial.getFeedback());
        } else {
            holder.txtFeedback.setText("");
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }



    @Override
    public int getItemCount() {
        // testimonials is set once at declaration, so the size branch always runs.
        return (null != testimonials ? testimonials.size() : 0);
    }

    /**
     * Looks up the row's views once when the row is inflated, so each bind only sets text on the
     * stored references.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtUserName, txtFeedback;
        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);
            this.txtUserName = view.findViewById(R.id.txt_user_name);
            this.txtFeedback = view.findViewById(R.id.txt_feedback);
            this.cardView = view.findViewById(R.id.card_view);
        }
    }
}
