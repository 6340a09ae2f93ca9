/*
 * Binds products into card rows in one of two modes, fixed at construction: a full product list,
 * or an alternate row style used when isProductList is false. In list mode, swap sorts the
 * incoming products by the sort code read from ProductListActivity and manages an empty-state
 * message. In the other mode, swap only copies the products. Each bound row shows a name, an offer
 * price, an optional MRP with discount, the product image and optional brand and highlighter
 * logos. Tapping the card opens ProductDetailActivity with the product as JSON.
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

import com.talrotor.bataapplication.ProductDetailActivity;
import com.talrotor.bataapplication.ProductListActivity;
import com.talrotor.bataapplication.R;
import com.google.gson.Gson;
import com.evnoza.common.helper.FilterHelper;
import com.evnoza.common.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.CustomViewHolder> {
    /**
     * Holds the copy that rows are bound from. swap clears and refills it, and the sort helpers
     * are given this list rather than the caller's.
     */
    private List<Product> products = new ArrayList<>();

    private Activity activity;
    private TextView txtEmpty;
    /**
     * True selects the product-list layout, sorting and empty-text handling. False selects the
     * alternate row layout with none of these.
     */
    private boolean isProductList;

    public ProductAdapter(Activity ctx, TextView txtEmpty, boolean isProductList) {
        this.activity = ctx;
        this.txtEmpty = txtEmpty;
        this.isProductList = isProductList;
    }

    public void swap(List<Product> modelList) {
        products.clear();
        if (isProductList) {
            if (modelList != null && modelList.size() > 0) {
                products.addAll(modelList);
                // Sort codes are 0 for price high to low, 1 for price low to high, 2 for highest
                // discount and 3 for latest. Any other value keeps the order received. The code is
                // read on every swap, so changing it on the activity takes effect at the next
                // swap. The cast requires the activity to be a ProductListActivity in list mode.
                int sort = ((ProductListActivity) activity).sort;
                if (sort == 0) {
                    FilterHelper.sortByPriceHighToLow(products);
                } else if (sort == 1) {
                    FilterHelper.sortByPriceLowToHigh(products);
                } else if (sort == 2) {
                    FilterHelper.sortByHighestDiscount(products);
                } else if (sort == 3) {
                    FilterHelper.sortByLatest(products);
                }
                // txtEmpty may be null, so every use of it is guarded.
                if(txtEmpty != null) {
                    txtEmpty.setVisibility(View.INVISIBLE);
                }
            } else {
                if(txtEmpty != null) {
                    // The empty message is set from the empty_styles string each time, replacing
                    // any text the view held.
                    txtEmpty.setText(activity.getResources().getString(R.string.empty_styles));
                    txtEmpty.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Outside list mode, an empty or null list simply leaves no rows and shows no message.
            if (modelList != null && modelList.size() > 0) {
                products.addAll(modelList);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen by mode, not by viewType. Both layouts must contain every id the
        // holder looks up.
        if (isProductList) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_product_row, parent, false);
            return new CustomViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_product_ymal_row, parent, false);
            return new CustomViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final Product product = products.get(position);

        if (product.getProductName() != null) {
            holder.txtProductName.setText(product.getProductName());
        } else {
            holder.txtProductName.setText("");
        }

        if (product.getOfferPrice() != null) {
            holder.txtProductOfferPrice.setText("\u20B9" + product.getOfferPrice());
        } else {
            holder.txtProductOfferPrice.setText("");
        }

        // MRP and discount appear together only when the discount is above zero and an MRP exists.
        // For example, a discount of 20 and an MRP of 1999 show "₹1999" and "(-20%)". Otherwise
        // both are hidden.
        if (product.getPercentageDiscount() != null && product.getPercentageDiscount() > 0 && product.getMrp() != null) {
            holder.txtProductMrp.setVisibility(View.VISIBLE);
            holder.txtProductDiscount.setVisibility(View.VISIBLE);
            holder.txtProductMrp.setText("\u20B9" + product.getMrp());
            holder.txtProductDiscount.setText("(-" + product.getPercentageDiscount() + "%)");
        } else {
            holder.txtProductMrp.setVisibility(View.GONE);
            holder.txtProductDiscount.setVisibility(View.GONE);
        }

        if (product.getProductImage() != null && product.getProductImage().trim().length() > 0) {
            Picasso.with(activity).load(product.getProductImage())
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(holder.imgProduct);
        } else {
            holder.imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }

        // Logos load with no placeholder and are hidden when their path is null or blank, so a
        // reused row drops a previous product's logo.
        if (product.getBrandLogo() != null && product.getBrandLogo().trim().length() > 0) {
            holder.imgBrandLogo.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(product.getBrandLogo()).into(holder.imgBrandLogo);
        } else {
            holder.imgBrandLogo.setVisibility(View.GONE);
        }

        if (product.getHighlighterLogo() != null && product.getHighlighterLogo().trim().length() > 0) {
            holder.imgHighlighter.setVisibility(View.VISIBLE);
            Picasso.with(activity).load(product.getHighlighterLogo()).into(holder.imgHighlighter);
        } else {
            holder.imgHighlighter.setVisibility(View.GONE);
        }

        // The click handler captures this product, serializes it with Gson and passes it under the
        // "product" extra.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                intent.putExtra("product", new Gson().toJson(product));
                activity.startActivity(intent);
            }
        });

        holder.imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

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

        public CustomViewHolder(View v) {
            super(v);
            this.imgProduct = v.findViewById(R.id.img_product);
            this.imgFavorite = v.findViewById(R.id.img_favorite);
            this.txtProductName = v.findViewById(R.id.txt_product_name);
            this.txtProductOfferPrice = v.findViewById(R.id.txt_product_offer_price);
            this.txtProductMrp = v.findViewById(R.id.txt_product_mrp);
            this.txtProductDiscount = v.findViewById(R.id.txt_product_discount);
            this.cardView = v.findViewById(R.id.card_view);
            this.imgBrandLogo = v.findViewById(R.id.img_brand_logo);
            this.imgHighlighter = v.findViewById(R.id.img_highlighter);
        }
    }
}
