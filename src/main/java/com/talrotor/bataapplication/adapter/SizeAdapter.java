/*
 * Renders a product's size options as a single-choice picker and reports the choice to the product
 * detail screen. swap loads the PilDetail list. Binding highlights each entry whose selected flag
 * is set, shows "standard" as "ST" and greys out sizes with no stock. Tapping an in-stock,
 * unselected size runs setSelected, which moves the flag, redraws all rows and calls
 * ProductDetailActivity.updatePilDetailView, so the adapter must be hosted by that activity.
 * getSelectedPilDetail lets the screen read the current choice.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.ProductDetailActivity;
import com.talrotor.bataapplication.R;
import com.evnoza.common.model.PilDetail;

import java.util.ArrayList;
import java.util.List;

public class SizeAdapter extends RecyclerView.Adapter<SizeAdapter.CustomViewHolder> {
    private Activity activity;
    private List<PilDetail> pilDetails = new ArrayList<>();

    public SizeAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces the contents with a copy of the given entries; the starting selection is whatever
     * selected flags those entries already carry.
     */
    public void swap(List<PilDetail> pilDetails) {
        this.pilDetails.clear();
        this.pilDetails.addAll(pilDetails);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_size_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final PilDetail pilDetail = this.pilDetails.get(position);
        if (pilDetail.getSelected()) {
            holder.layoutSize.setBackgroundResource(R.drawable.selected_background);
        } else {
            // Resource 0 removes a highlight that a recycled row may still carry.
            holder.layoutSize.setBackgroundResource(0);
        }
        if (pilDetail.getSize() != null) {
            // The match ignores case, so "Standard" and "STANDARD" also show as "ST".
            if (pilDetail.getSize().equalsIgnoreCase("standard")) {
                holder.txtSize.setText("ST");
            } else {
                holder.txtSize.setText(pilDetail.getSize());
            }
        }

        // A null stock counts as out of stock, the same as zero or a negative count.
        if (pilDetail.getStockQuantity() != null && pilDetail.getStockQuantity() > 0) {
            holder.txtSize.setTextColor(activity.getResources().getColor(R.color.color_black));
        } else {
            holder.txtSize.setTextColor(activity.getResources().getColor(R.color.color_gray));
        }

        holder.layoutSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on out-of-stock sizes and on the already selected size do nothing, so
                // neither the refresh nor the screen callback runs.
                if (pilDetail.getStockQuantity() != null && pilDetail.getStockQuantity() > 0) {
                    if (!pilDetail.getSelected()) {
                        setSelected(pilDetail);
                    }
                }
            }
        });
    }

    private void setSelected(PilDetail pilDetail) {
        for (PilDetail detail : pilDetails) {
            // Matching is by pil id rather than object identity. Example: ids A, B, C and a tap on
            // B leave B true and A and C false; entries that share an id all end up selected.
            if(detail.getPilId().equals(pilDetail.getPilId())){
                detail.setSelected(true);
            } else {
                detail.setSelected(false);
            }
        }

        // A full refresh redraws both the old and the new highlighted rows; the cast that follows
        // requires the host activity to be a ProductDetailActivity.
        notifyDataSetChanged();
        ((ProductDetailActivity) activity).updatePilDetailView(pilDetail);
    }

    /**
     * Returns the first flagged entry in list order, or null when none is selected.
     */
    public PilDetail getSelectedPilDetail(){
        for(PilDetail detail : pilDetails){
            if(detail.getSelected())
                return detail;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return (null != pilDetails ? pilDetails.size() : 0);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtSize;
        public LinearLayout layoutSize;

        public CustomViewHolder(View view) {
            super(view);
            this.txtSize = view.findViewById(R.id.txt_size);
            this.layoutSize = view.findViewById(R.id.layout_size);
        }
    }
}
