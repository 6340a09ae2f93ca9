/*
 * Pages through a product's gallery images in a ViewPager, building one page view per gallery
 * entry on demand. Tapping an image opens the full gallery screen with the whole PilDetail as JSON
 * and the tapped index, so that screen can open at the same image.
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

import com.talrotor.bataapplication.ProductGalleryActivity;
import com.talrotor.bataapplication.R;
import com.google.gson.Gson;
import com.evnoza.common.model.Gallery;
import com.evnoza.common.model.PilDetail;
import com.squareup.picasso.Picasso;

public class ProductGalleryAdapter extends PagerAdapter {

    private PilDetail pilDetail;
    private Activity activity;
    private LayoutInflater layoutInflater;

    public ProductGalleryAdapter(Activity activity, PilDetail pilDetail) {
        this.pilDetail = pilDetail;
        this.activity = activity;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The page adds its own view to the container and returns that view as the page key;
     * destroyItem and isViewFromObject both rely on this key being the view itself.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = layoutInflater.inflate(R.layout.layout_product_gallery_row, container, false);
        final Gallery gallery = pilDetail.getGalleries().get(position);
        ImageView imgProduct = view.findViewById(R.id.img_product);
        // Only a null image falls back to the placeholder; any other value is handed to Picasso.
        if (gallery.getImage() != null) {
            Picasso.with(activity)
                    .load(gallery.getImage())
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(imgProduct);

        } else {
            imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }
        imgProduct.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(activity, ProductGalleryActivity.class);
                intent.putExtra("pil_detail", new Gson().toJson(pilDetail));
                // position is final so the listener can send this page's index, for example 2 for
                // the third image.
                intent.putExtra("position", position);
                activity.startActivity(intent);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // Read on each call, so the page count follows the galleries list of the PilDetail given
        // at construction.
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
