/*
 * Shows brand logos in a RecyclerView for one category. Tapping a logo opens ProductListActivity
 * for that brand. swap replaces the data. The click builds a Category from the constructor's
 * category id and the brand, and sends it as JSON along with the brand id.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.ProductListActivity;
import com.talrotor.bataapplication.R;
import com.google.gson.Gson;
import com.evnoza.common.model.Brand;
import com.evnoza.common.model.Category;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.CustomViewHolder> {

    private List<Brand> brands = new ArrayList<>();
    private Activity activity;

    /**
     * The same category id is sent with every brand tapped in this adapter.
     */
    private String categoryId;

    public BrandAdapter(Activity activity, String categoryId) {
        this.activity = activity;
        this.categoryId = categoryId;
    }

    /**
     * The list must be non-null, since addAll throws on null. Unlike AddressAdapter, there is no
     * empty-state handling.
     */
    public void swap(List<Brand> list) {
        brands.clear();
        brands.addAll(list);
        notifyDataSetChanged();
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgBrand;

        public CardView cardView;

        public CustomViewHolder(View v) {
            super(v);
            imgBrand = v.findViewById(R.id.img_brand);
            cardView = v.findViewById(R.id.card_view);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_brand_row, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Brand brand = brands.get(position);
        // Picasso shows the placeholder while loading; a null or blank logo URL gets the
        // placeholder directly.
        if (brand.getBrandLogo() != null && brand.getBrandLogo().trim().length() > 0) {
            Picasso.with(activity).load(brand.getBrandLogo()).placeholder(R.drawable.img_placeholder_square).into(holder.imgBrand);
        } else {
            holder.imgBrand.setImageResource(R.drawable.img_placeholder_square);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProductList(brand);
            }
        });
    }

    /**
     * Builds the Category locally. Category id "12" and brand "Acme" give type "B", name "Acme"
     * and id "12", sent as the "category" JSON extra, plus a separate "brandId" extra.
     */
    private void startProductList(Brand brand) {
        Intent intent = new Intent(activity, ProductListActivity.class);
        Category category = new Category();
        category.setCategoryId(categoryId);
        category.setCategoryType("B");
        category.setCategoryName(brand.getBrandName());
        intent.putExtra("category", new Gson().toJson(category));
        intent.putExtra("brandId", brand.getBrandId());
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Guards against a null list; the field is set when it is declared.
        return brands != null ? brands.size() : 0;
    }
}
