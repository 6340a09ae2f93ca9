/*
 * Lists stores by address and hands a tapped store back to the store locator screen. swap replaces
 * the contents with a copy of the given stores and refreshes all rows. Binding writes the address
 * into the row and attaches a listener that calls StoreLocatorActivity.loadStore, so the adapter
 * works only when created with that activity.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.StoreLocatorActivity;
import com.evnoza.common.model.Store;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.CustomViewHolder> {
    private Activity activity;
    private List<Store> stores = new ArrayList<>();

    public StoreAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * There is no empty-state handling here, and addAll requires a non-null list.
     */
    public void swap(List<Store> stores) {
        this.stores.clear();
        this.stores.addAll(stores);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_store_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final Store store = this.stores.get(position);
        // A null address leaves the recycled row's previous text in place.
        if (store.getAddress() != null) {
            holder.txtStoreName.setText(store.getAddress());
        }
        // The listener captures the store bound at this position; rebinding a recycled row
        // replaces it with a listener for the new store.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StoreLocatorActivity)activity).loadStore(store);
            }
        });
    }



    @Override
    public int getItemCount() {
        return (null != stores ? stores.size() : 0);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public TextView txtStoreName;
        public ImageView imgHasMore;
        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);
            this.txtStoreName = view.findViewById(R.id.txt_store_name);
            this.imgHasMore = view.findViewById(R.id.img_has_more);
            this.cardView = view.findViewById(R.id.card_view);
        }
    }
}
