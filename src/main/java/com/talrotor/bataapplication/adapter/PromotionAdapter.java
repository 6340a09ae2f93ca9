/*
 * Shows promotion banners as ViewPager pages, one per Promotion in the list given at construction.
 * Tapping a banner turns the promotion into a Category and opens the product list with that
 * category as JSON, so promotions reuse the category listing screen.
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
import com.evnoza.common.model.Promotion;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PromotionAdapter extends PagerAdapter {

    /**
     * Held by reference, not copied; getCount reads its size on every call.
     */
    private List<Promotion> promotions;
    private Activity activity;
    private LayoutInflater layoutInflater;

    public PromotionAdapter(Activity activity, List<Promotion> promotions) {
        this.promotions = promotions;
        this.activity = activity;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = layoutInflater.inflate(R.layout.layout_promotion_row, container, false);
        final Promotion promotion = promotions.get(position);
        ImageView imgPromotion = view.findViewById(R.id.img_promotion);
        if (promotion.getPromotionImage() != null) {
            Picasso.with(activity)
                    .load(promotion.getPromotionImage())
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(imgPromotion);

        } else {
            imgPromotion.setImageResource(R.drawable.img_placeholder_square);
        }
        imgPromotion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Category category = new Category();
                // The id placed in the category depends on the promotion type: "E" uses the entity
                // id, "B" the brand id, and "C" or any other type the category id. For example, a
                // type "B" promotion with brand id 12 and category id 4 yields category id 12 and
                // parent id 4.
                if (promotion.getPromotionType().equals("E")) {
                    category.setCategoryId(promotion.getEntityId());
                } else if (promotion.getPromotionType().equals("C")) {
                    category.setCategoryId(promotion.getCategoryId());
                } else if (promotion.getPromotionType().equals("B")) {
                    category.setCategoryId(promotion.getBrandId());
                } else {
                    category.setCategoryId(promotion.getCategoryId());
                }
                // The parent id is the promotion's category id for every type, and the type is
                // copied unchanged, so the receiver gets both ids and the original type.
                category.setParentId(promotion.getCategoryId());
                category.setCategoryName("promotion");
                category.setCategoryType(promotion.getPromotionType());

                startProductList(category);
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * Serializes the category with Gson under the "category" key and starts the list Activity from
     * the adapter's Activity.
     */
    private void startProductList(Category category) {
        Intent intent = new Intent(activity, ProductListActivity.class);
        intent.putExtra("category", new Gson().toJson(category));
        activity.startActivity(intent);
    }


    @Override
    public int getCount() {
        return promotions.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
