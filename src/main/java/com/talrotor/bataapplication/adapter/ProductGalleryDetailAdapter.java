/*
 * Shows a product's zoom images as ViewPager pages, one per gallery entry of the given PilDetail.
 * Each page follows the PagerAdapter lifecycle: instantiateItem inflates a view, adds it and
 * returns it as the key, destroyItem removes it, and isViewFromObject matches by identity.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.talrotor.bataapplication.R;
import com.evnoza.common.model.Gallery;
import com.evnoza.common.model.PilDetail;
import com.squareup.picasso.Picasso;

public class ProductGalleryDetailAdapter extends PagerAdapter {

    private PilDetail pilDetail;
    private Activity activity;
    private LayoutInflater layoutInflater;

    public ProductGalleryDetailAdapter(Activity activity, PilDetail pilDetail) {
        this.pilDetail = pilDetail;
        this.activity = activity;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = layoutInflater.inflate(R.layout.layout_product_gallery_detail_row, container, false);
        final Gallery gallery = pilDetail.getGalleries().get(position);
        ImageView imgProduct = view.findViewById(R.id.img_product);
        // Loads the zoom image rather than the regular image; a null value shows the placeholder
        // without a network request.
        if (gallery.getZoomImage() != null) {
            Picasso.with(activity)
                    .load(gallery.getZoomImage())
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(imgProduct);

        } else {
            imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }
        imgProduct.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // The count is read from the galleries list on every call, so that list must be present
        // whenever the pager asks.
        return pilDetail.getGalleries().size();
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
