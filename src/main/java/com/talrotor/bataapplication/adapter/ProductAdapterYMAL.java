/*
 * Shows a list of products as cards in a RecyclerView, each with name, offer price, an optional
 * MRP and discount, and up to three remote images. The owning Activity calls swap to replace the
 * rows, and the adapter copies them into its own list. RecyclerView then calls onCreateViewHolder
 * and onBindViewHolder for each visible row. Tapping a card passes the whole product as JSON to
 * the detail screen, while the favorite icon only shows a toast.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.ProductDetailActivity;
import com.talrotor.bataapplication.R;
import com.google.gson.Gson;
import com.evnoza.common.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapterYMAL extends RecyclerView.Adapter<ProductAdapterYMAL.CustomViewHolder> {

    /**
     * Owned by the adapter: swap copies elements into it, so later changes to the caller's list do
     * not show until swap is called again.
     */
    private List<Product> products = new ArrayList<Product>();
    /**
     * Serves as the Context for Picasso and toasts, and as the Activity that starts the detail
     * screen.
     */
    private Activity activity;

    public ProductAdapterYMAL(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces all rows; a null or empty argument leaves the adapter with no rows rather than
     * failing.
     */
    public void swap(final List<Product> products) {
        this.products.clear();
        if (products != null && products.size() > 0) {
            this.products.addAll(products);
        }
        // notifyDataSetChanged rebinds every visible row, since no per-item change is tracked
        // here.
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_product_ymal_row, parent, false);

        return new CustomViewHolder(v);
    }

    /**
     * Caches a row's child views once per inflated layout, so binding does no repeated
     * findViewById lookups.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgProduct;
        public ImageView imgFavorite;
        public TextView txtProductName;
        public TextView txtProductOfferPrice;
        public TextView txtProductMrp;
        public TextView txtProductDiscount;
        public CardView cardView;
        public ImageView imgBrandLogo;
        public ImageView imgHighlighter;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.img_product);
            imgFavorite = itemView.findViewById(R.id.img_favorite);
            txtProductName = itemView.findViewById(R.id.txt_product_name);
            txtProductOfferPrice = itemView.findViewById(R.id.txt_product_offer_price);
            txtProductMrp = itemView.findViewById(R.id.txt_product_mrp);
            txtProductDiscount = itemView.findViewById(R.id.txt_product_discount);
            cardView = itemView.findViewById(R.id.card_view);
            imgBrandLogo = itemView.findViewById(R.id.img_brand_logo);
            imgHighlighter = itemView.findViewById(R.id.img_highlighter);
        }
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        final Product product = products.get(position);
        // Every field is set in both branches because holders are recycled; without the else, a
        // row would keep the previous product's text.
        if (product.getProductName() != null) {
            customViewHolder.txtProductName.setText(product.getProductName());
        } else {
            customViewHolder.txtProductName.setText("");
        }
        if (product.getOfferPrice() != null) {
            customViewHolder.txtProductOfferPrice.setText("\u20b9" + product.getOfferPrice());
        } else {
            customViewHolder.txtProductOfferPrice.setText("");
        }
        // MRP and discount appear only together, when the discount is above zero and an MRP
        // exists. For example, MRP 999 with 20 percent shows 999 after the escaped symbol and
        // "(-20%)", while a discount of 0 hides both.
        if(product.getPercentageDiscount()!=null && product.getPercentageDiscount()>0 && product.getMrp() != null) {
            customViewHolder.txtProductMrp.setVisibility(View.VISIBLE);
            customViewHolder.txtProductDiscount.setVisibility(View.VISIBLE);
            customViewHolder.txtProductMrp.setText("\u20b9" + product.getMrp());
            customViewHolder.txtProductDiscount.setText("(-" + product.getPercentageDiscount() + "%)");
        }else{
            customViewHolder.txtProductMrp.setVisibility(View.GONE);
            customViewHolder.txtProductDiscount.setVisibility(View.GONE);
        }

        // A null or whitespace-only path shows the placeholder directly instead of asking Picasso
        // to load it; otherwise the placeholder shows until the download finishes.
        if (product.getProductImage() != null && product.getProductImage().trim().length() > 0) {
            Picasso.with(activity)
                    .load(product.getProductImage())
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(customViewHolder.imgProduct);
        } else {
            customViewHolder.imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }
        // Visibility is reset in both branches, so a recycled row that hid the logo shows it again
        // for a product that has one.
        if (product.getBrandLogo() != null && product.getBrandLogo().trim().length() > 0) {
            customViewHolder.imgBrandLogo.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(product.getBrandLogo())
                    .into(customViewHolder.imgBrandLogo);

        } else {
            customViewHolder.imgBrandLogo.setVisibility(View.GONE);
        }

        if (product.getHighlighterLogo() != null && product.getHighlighterLogo().trim().length() > 0) {
            customViewHolder.imgHighlighter.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(product.getHighlighterLogo())
                    .into(customViewHolder.imgHighlighter);

        } else {
            customViewHolder.imgHighlighter.setVisibility(View.GONE);
        }
        // Setting a new listener replaces the old one, so a recycled card always opens the product
        // bound last; the product travels as a Gson JSON string under the "product" key.
        customViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(activity, ProductDetailActivity.class);
                in.putExtra("product", new Gson().toJson(product));
                activity.startActivity(in);

            }
        });

        customViewHolder.imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity,"add to wish list", Toast.LENGTH_SHORT).show();

            }
        });

    }

    @Override
    public int getItemCount() {
        return (null != products ? products.size() : 0);
    }
}
