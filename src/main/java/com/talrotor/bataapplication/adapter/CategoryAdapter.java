/*
 * Shows categories as image cards in a RecyclerView and opens CategoryActivity for the tapped one,
 * passing the category as JSON under the "category" extra. The list starts empty and is filled or
 * replaced through swap.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.CategoryActivity;
import com.talrotor.bataapplication.R;
import com.google.gson.Gson;
import com.evnoza.common.model.Category;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CustomViewHolder> {

    /**
     * Created by the adapter and never null. swap copies items into it, so later changes to the
     * caller's list don't reach the adapter.
     */
    private List<Category> categories;
    private Activity activity;

    public CategoryAdapter(Activity activity) {
        categories = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * Clears the current items, copies in the given list and redraws every row. The argument must
     * not be null, because addAll is called on it.
     */
    public void swap(List<Category> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_category_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Category category = categories.get(position);

        if (category.getCategoryName() != null) {
            holder.txtCategoryName.setText(category.getCategoryName());
        } else {
            // A null name clears the text, so a recycled row never keeps an earlier category's
            // name.
            holder.txtCategoryName.setText("");
        }

        if (category.getCategoryImage() != null && category.getCategoryImage().trim().length() > 0) {
            // The image is scaled to 200 by 100 pixels and shows the rectangular placeholder while
            // loading.
            Picasso.with(activity).load(category.getCategoryImage()).resize(200, 100).placeholder(R.drawable.img_placeholder_rect)
                    .into(holder.imgCategory);
        } else {
            // Cancelling any pending load for this reused view stops an earlier row's image from
            // landing on it after the placeholder is set.
            Picasso.with(activity).cancelRequest(holder.imgCategory);
            holder.imgCategory.setImageResource(R.drawable.img_placeholder_rect);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole category is serialized to JSON so that CategoryActivity can rebuild it
                // from the extra.
                activity.startActivity(new Intent(activity, CategoryActivity.class)
                        .putExtra("category", new Gson().toJson(category)));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (categories != null) ? categories.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgCategory;
        public TextView txtCategoryName;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imgCategory = itemView.findViewById(R.id.img_category);
            txtCategoryName = itemView.findViewById(R.id.txt_category_name);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }
}
