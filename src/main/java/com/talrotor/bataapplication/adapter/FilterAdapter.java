/*
 * Lists the values of one filter kind (size, brand, color or price) as check boxes and toggles the
 * selection held by FilterActivity. The constructor uses the option string to pick which of that
 * activity's selection lists to work on. It keeps a reference to that same list, so every tap
 * edits the activity's selection directly. swap loads the values and shows the empty-state text
 * when none arrive. Each tap then updates the list, asks the activity to refresh its count and
 * rebinds all rows so the boxes match.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.FilterActivity;
import com.talrotor.bataapplication.R;
import com.evnoza.common.model.FilterValue;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.CustomViewHolder> {
    private List<FilterValue> filterValues = new ArrayList<>();
    /**
     * This is the activity's own selection list for this option, shared rather than copied. Adds
     * and removes made here are seen by FilterActivity.
     */
    private List<String> filters;

    private String option;
    private Activity activity;
    private TextView txtEmpty;

    public FilterAdapter(Activity activity, TextView txtEmpty, String option) {
        this.activity = activity;
        this.txtEmpty = txtEmpty;
        this.option = option;
        // Only the four option strings below pick a list, and matching is exact and
        // case-sensitive.
        if (option.equals("size")) {
            this.filters = ((FilterActivity) activity).sizes;
        } else if (option.equals("brand")) {
            this.filters = ((FilterActivity) activity).brands;
        } else if (option.equals("color")) {
            this.filters = ((FilterActivity) activity).colors;
        } else if (option.equals("price")) {
            this.filters = ((FilterActivity) activity).prices;
        }
    }

    public void swap(List<FilterValue> modelList) {
        filterValues.clear();
        if (modelList != null && modelList.size() > 0) {
            filterValues.addAll(modelList);
            txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_filter_row, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final FilterValue filterValue = filterValues.get(position);

        if (filterValue.getFilterValue() != null) {
            holder.txtFilter.setText(filterValue.getFilterValue());
            // Both check states are set because holders are reused. A value already in the
            // selection list shows as checked.
            if (filters.contains(filterValue.getFilterValue())) {
                holder.chkFilter.setChecked(true);
            } else {
                holder.chkFilter.setChecked(false);
            }
        }

        // For colors, the filter id is a color string for Color.parseColor, such as "#FF0000", and
        // it is shown as a swatch behind the code view. All other options hide the swatch.
        if (option.equals("color") && filterValue.getFilterId() != null) {
            holder.txtFilterCode.setVisibility(View.VISIBLE);
            holder.txtFilterCode.setBackgroundColor(Color.parseColor(filterValue.getFilterId()));
        } else {
            holder.txtFilterCode.setVisibility(View.GONE);
        }

        holder.chkFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the value: one already selected is removed, otherwise it is added. A
                // full redraw follows so that every check box reflects the updated list.
                if (filters.contains(filterValue.getFilterValue())) {
                    filters.remove(filterValue.getFilterValue());
                } else {
                    filters.add(filterValue.getFilterValue());
                }
                ((FilterActivity) activity).updateFilterCount();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return filterValues != null ? filterValues.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtFilter;
        public TextView txtFilterCode;
        public CheckBox chkFilter;

        public CustomViewHolder(View v) {
            super(v);
            this.txtFilter = v.findViewById(R.id.txt_filter);
            this.txtFilterCode = v.findViewById(R.id.txt_filter_code);
            this.chkFilter = v.findViewById(R.id.chk_filter);
        }
    }
}
