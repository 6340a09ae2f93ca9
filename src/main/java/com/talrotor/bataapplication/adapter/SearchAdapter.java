/*
 * Shows a list of search strings as tappable rows and opens a product list for the one tapped. The
 * owning screen passes results to swap, which replaces the whole list, switches a supplied
 * empty-state label and refreshes every row. Binding then fills each row's text and attaches its
 * click listener. A click packs the search text into a Category as JSON, starts the product list
 * screen with it and finishes the hosting activity.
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

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.CustomViewHolder> {
    private Activity activity;
    private List<String> searches = new ArrayList<>();
    /**
     * Label shown when swap receives nothing; the adapter only changes its visibility, and the
     * caller owns its text and placement.
     */
    private TextView txtEmpty;

    public SearchAdapter(Activity activity, TextView txtEmpty) {
        this.activity = activity;
        this.txtEmpty = txtEmpty;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen until swap runs again. Null or empty input leaves zero rows and shows the label;
     * INVISIBLE keeps the label's layout space.
     */
    public void swap(List<String> searches) {
        this.searches.clear();
        if (searches != null && searches.size() > 0) {
            this.searches.addAll(searches);
            this.txtEmpty.setVisibility(View.INVISIBLE);
        } else {
            this.txtEmpty.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final String search = this.searches.get(position);
        // A null entry keeps whatever text the recycled row last showed.
        if (search != null) {
            holder.txtSearchName.setText(search);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProductListActivity.class);
                // Empty id and type "S", with the search text sent as the category name under the
                // "category" extra.
                Category category = new Category();
                category.setCategoryId("");
                category.setCategoryType("S");
                category.setCategoryName(search);
                intent.putExtra("category", new Gson().toJson(category));
                activity.startActivity(intent);
                // Finishing here takes the search screen off the back stack, so back from the
                // product list skips it.
                activity.finish();
            }
        });
    }



    @Override
    public int getItemCount() {
        // searches is set once at declaration and never reassigned, so the size branch always
        // runs.
        return (null != searches ? searches.size() : 0);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtSearchName;
        public ImageView imgHasMore;
        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);
            this.txtSearchName = view.findViewById(R.id.txt_search_name);
            this.imgHasMore = view.findViewById(R.id.img_has_more);
            this.cardView = view.findViewById(R.id.card_view);
        }
    }
}
