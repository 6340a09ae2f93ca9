/*
 * Shows the child categories of one parent category as rows, each with a name and an image, and
 * opens the product list for a tapped category. The owning screen passes in the parent once, at
 * construction. It feeds rows through swap, which replaces the whole list and redraws it. On a
 * tap, the parent's id is copied onto the tapped category, and the category is handed on as JSON,
 * so the next screen gets both the category and the parent it came from.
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

import com.talrotor.bataapplication.ProductListActivity;
import com.talrotor.bataapplication.R;
import com.google.gson.Gson;
import com.evnoza.common.model.Category;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EntityAdapter extends RecyclerView.Adapter<EntityAdapter.CustomViewHolder> {
    /**
     * Owned by the adapter and refilled in place by swap. It is only assigned here, so it is never
     * null.
     */
    private List<Category> categories = new ArrayList<>();

    private Category parent;
    private Activity activity;

    public EntityAdapter(Activity ctx, Category parent) {
        this.activity = ctx;
        this.parent = parent;
    }

    public void swap(List<Category> modelList) {
        categories.clear();
        categories.addAll(modelList);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_entity_row, parent, false);
        return new CustomViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Category category = categories.get(position);

        if (category.getCategoryName() != null) {
            holder.txtEntityName.setText(category.getCategoryName());
        }

        // A null or whitespace-only image path is not handed to Picasso. The placeholder is set
        // directly instead, so a reused row does not keep another category's image.
        if (category.getCategoryImage() != null && category.getCategoryImage().trim().length() > 0) {
            Picasso.with(activity).load(category.getCategoryImage())
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(holder.imgEntity);
        } else {
            holder.imgEntity.setImageResource(R.drawable.img_placeholder_square);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startProductList(category);
            }
        });
    }

    private void startProductList(Category category) {
        Intent intent = new Intent(activity, ProductListActivity.class);
        // This writes the parent id into the Category object held in the list itself, before
        // serializing. The JSON under "category" therefore carries it, and the listed object keeps
        // it too.
        category.setParentId(parent.getCategoryId());
        intent.putExtra("category", new Gson().toJson(category));
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgEntity;
        public TextView txtEntityName;
        public CardView cardView;

        public CustomViewHolder(View v) {
            super(v);
            this.imgEntity = v.findViewById(R.id.img_entity);
            this.txtEntityName = v.findViewById(R.id.txt_entity_name);
            this.cardView = v.findViewById(R.id.card_view);
        }
    }
}
