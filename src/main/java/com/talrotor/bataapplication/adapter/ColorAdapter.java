/*
 * Shows a product's colour swatches in a RecyclerView and tracks which one is selected. Tapping an
 * unselected swatch marks it selected by name, clears the others, redraws, and tells the host
 * ProductDetailActivity to refresh its sizes for that colour. getSelectedColor reads the current
 * choice back.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.ProductDetailActivity;
import com.talrotor.bataapplication.R;
import com.evnoza.common.model.Color;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.CustomViewHolder> {

    private List<Color> colors;
    private Activity activity;

    public ColorAdapter(Activity activity) {
        colors = new ArrayList<>();
        this.activity = activity;
    }

    public void swap(List<Color> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_color_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Color color = colors.get(position);

        // A selected swatch gets the highlight background. Resource 0 removes the background, so a
        // recycled row loses an earlier highlight.
        if (color.getSelected()) {
            holder.layoutColor.setBackgroundResource(R.drawable.selected_background);
        } else {
            holder.layoutColor.setBackgroundResource(0);
        }
        if (color.getColorCode() != null) {
            // The swatch's background must be a GradientDrawable, and the colour code must be a
            // format Color.parseColor accepts, such as #RRGGBB, or the cast or the parse throws.
            GradientDrawable drawable = (GradientDrawable) holder.txtColor.getBackground();
            drawable.setColor(android.graphics.Color.parseColor(color.getColorCode()));
        }

        holder.layoutColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the swatch that is already selected does nothing.
                if (!color.getSelected()) {
                    setSelected(color);
                }
            }
        });
    }

    /**
     * Matches by colour name, so every entry with the tapped name becomes selected and all others
     * are cleared. The host activity must be a ProductDetailActivity for the size refresh.
     */
    private void setSelected(Color color) {
        for (Color item : colors) {
            if (item.getColorName().equals(color.getColorName())) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
        notifyDataSetChanged();
        ((ProductDetailActivity) activity).updateSizeView(color.getColorName());
    }

    /**
     * Returns the name of the first selected colour in list order, or null when none is selected.
     */
    public String getSelectedColor() {
        for (Color color : colors) {
            if (color.getSelected()) {
                return color.getColorName();
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (colors != null) ? colors.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public TextView txtColor;
        public LinearLayout layoutColor;

        public CustomViewHolder(View itemView) {
            super(itemView);
            txtColor = itemView.findViewById(R.id.txt_color);
            layoutColor = itemView.findViewById(R.id.layout_color);
        }
    }
}
