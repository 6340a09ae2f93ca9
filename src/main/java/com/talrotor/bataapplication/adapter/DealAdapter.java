/*
 * Feeds promotion images to a ViewPager, one inflated page per deal. Tapping a deal builds a
 * Category for it that opens ProductListActivity. Pages are added to the container in
 * instantiateItem and removed in destroyItem. The page view itself is the key object, which
 * isViewFromObject compares by identity.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.talrotor.bataapplication.ProductListActivity;
import com.talrotor.bataapplication.R;
import com.google.gson.Gson;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Deals;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DealAdapter extends PagerAdapter {

    /**
     * Held by reference as passed in. getCount reads its size directly, so it must not be null.
     */
    private List<Deals> dealsList;
    private Activity activity;
    private LayoutInflater layoutInflater;

    public DealAdapter(Activity activity, List<Deals> dealsList) {
        this.dealsList = dealsList;
        this.activity = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.layout_promotion_row, container, false);
        final Deals deal = dealsList.get(position);
        ImageView imgPromotion = view.findViewById(R.id.img_promotion);

        // A null image URL shows the square placeholder without calling Picasso.
        if (deal.getDealImage() != null) {
            Picasso.with(activity).load(deal.getDealImage()).placeholder(R.drawable.img_placeholder_square).into(imgPromotion);
        } else {
            imgPromotion.setImageResource(R.drawable.img_placeholder_square);
        }

        imgPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Category category = new Category();
                // Only type "C" puts the deal's category id into categoryId; any other type gets
                // an empty id. The deal's id always goes into parentId, the name is fixed to
                // "Deals" and the type is copied. The deal type must be non-null.
                if (deal.getCategoryType().equals("C")) {
                    category.setCategoryId(deal.getCategoryId());
                } else {
                    category.setCategoryId("");
                }
                category.setParentId(deal.getCategoryId());
                category.setCategoryName("Deals");
                category.setCategoryType(deal.getCategoryType());
                startProductList(category);
            }
        });

        // The page must be added to the container here; the pager shows only views added in this
        // method.
        container.addView(view);
        return view;
    }

    private void startProductList(final Category category) {
        Intent intent = new Intent(activity, ProductListActivity.class);
        intent.putExtra("category", new Gson().toJson(category));
        activity.startActivity(intent);
    }


    @Override
    public int getCount() {
        return dealsList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned as its key.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
