/*
 * Shows a product's gallery images in a full-screen pager. onCreate parses the "pil_detail" JSON
 * extra and binds a ProductGalleryDetailAdapter and a CircleIndicator to the ViewPager, opening at
 * the "position" extra (0 by default). The close and arrow images are wired only when parsing
 * produced a PilDetail. onClick then closes the screen or moves one page.
 */
package com.talrotor.bataapplication;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.talrotor.bataapplication.adapter.ProductGalleryDetailAdapter;
import com.google.gson.Gson;
import com.evnoza.common.model.PilDetail;
import com.evnoza.common.view.CircleIndicator;

public class ProductGalleryActivity extends AppCompatActivity implements View.OnClickListener{

    private ViewPager viewPagerProductGallery;
    private PilDetail pilDetail;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_gallery);
        position = getIntent().getIntExtra("position",0);
        String pilDetailString = getIntent().getStringExtra("pil_detail");
        Gson gson = new Gson();
        pilDetail =  gson.fromJson(pilDetailString, PilDetail.class);
        if(pilDetail!= null){
            CircleIndicator indicator =findViewById(R.id.indicator_promotion);
            viewPagerProductGallery = findViewById(R.id.viewpager_product_gallery);
            ProductGalleryDetailAdapter productGalleryDetailAdapter = new ProductGalleryDetailAdapter(this, pilDetail);
            viewPagerProductGallery.setAdapter(productGalleryDetailAdapter);
            indicator.setViewPager(viewPagerProductGallery);
            viewPagerProductGallery.setCurrentItem(position);

            ImageView imgClose = findViewById(R.id.img_close);
            imgClose.setOnClickListener(this);

            ImageView imgLeft = findViewById(R.id.img_left);
            imgLeft.setOnClickListener(this);

            ImageView imgRight = findViewById(R.id.img_right);
            imgRight.setOnClickListener(this);


        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The click handlers are registered only after the pager is set up, so it is already there
        // when this runs.
        int pos = viewPagerProductGallery.getCurrentItem();
        switch (id){
            case R.id.img_close:
                finish();
                break;
            case R.id.img_left:
                // The left arrow stops at the first page, index 0.
                if( pos > 0)
                    viewPagerProductGallery.setCurrentItem(pos - 1);
                break;
            case R.id.img_right:
                // The right arrow moves on while pos is below the size of the galleries list from
                // the parsed PilDetail.
                if(pos < pilDetail.getGalleries().size())
                    viewPagerProductGallery.setCurrentItem(pos + 1);
                break;
        }
    }
}
