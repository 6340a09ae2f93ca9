/*
 * Binds a list of SubOrder items to wish-list rows, showing name, offer price, an optional MRP
 * with discount, and a product image. Tapping a row's overflow icon opens a popup menu, and either
 * choice sets an action and the current user id on that SubOrder and starts ProcessSuborderTask.
 * The task shows a blocking progress dialog and sends the SubOrder as JSON to the
 * "ProcessSubOrder" API on a worker thread. It parses the reply into an Order, then, back on the
 * main thread, stores it in the shared ApplicationHelper and refreshes the fragment and the
 * hosting CartActivity.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.CartActivity;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.fragment.cart.WishListFragment;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.CustomViewHolder> implements HelperInterface {

    /**
     * Held by reference from the caller, so items changed by the menu actions are the caller's
     * objects; a null list gives zero rows.
     */
    private List<SubOrder> subOrders;
    /**
     * Used as the context for image loading, the popup, the dialog, toasts and the network call,
     * and cast to CartActivity after a successful update, so it must be a CartActivity.
     */
    private Activity activity;
    private WishListFragment wishListFragment;


    public WishListAdapter(List<SubOrder> subOrders, Activity activity, WishListFragment wishListFragment) {
        this.subOrders = subOrders;
        this.activity = activity;
        this.wishListFragment = wishListFragment;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still gives the row correct layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wish_list_row, parent, false);

        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        final SubOrder subOrder = subOrders.get(position);
        // A null name leaves the text the recycled row last showed, since nothing is written in
        // that case.
        if (subOrder.getProductName() != null) {
            holder.txtProductName.setText(subOrder.getProductName());
        }
        if (subOrder.getOfferPrice() != null) {
            holder.txtProductOfferPrice.setText("₹" + subOrder.getOfferPrice());
        }
        // Both views are shown only for a positive discount with a known MRP, e.g. 20 and 1000
        // give "₹1000" and "(-20%)"; otherwise both are hidden so a recycled row does not keep old
        // values.
        if (subOrder.getPercentageDiscount() != null && subOrder.getPercentageDiscount() > 0 && subOrder.getMrp() != null) {
            holder.txtProductMrp.setVisibility(View.VISIBLE);
            holder.txtProductDiscount.setVisibility(View.VISIBLE);
            holder.txtProductMrp.setText("₹" + subOrder.getMrp());
            holder.txtProductDiscount.setText("(-" + subOrder.getPercentageDiscount() + "%)");
        } else {
            holder.txtProductMrp.setVisibility(View.GONE);
            holder.txtProductDiscount.setVisibility(View.GONE);
        }

        // A null or whitespace-only URL skips Picasso and sets the placeholder directly; for real
        // URLs the same placeholder shows while loading.
        if (subOrder.getProductImage() != null && subOrder.getProductImage().trim().length() > 0) {
            Picasso.with(activity).load(subOrder.getProductImage())
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(holder.imgProduct);
        } else {
            holder.imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        // The SubOrder captured here is the one bound at this position when the row was bound.
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogManageOrder(subOrder, view);

            }
        });


    }

    private void showDialogManageOrder(final SubOrder subOrder, View view) {


        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.wish_list, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {


                switch (menuItem.getItemId()) {

                    case R.id.action_move_to_bag:
                        // This mutates the list's own SubOrder, so the action and user id stay set
                        // on it after the request.
                        subOrder.setAction("MOVE_TO_CART");
                        subOrder.setUserId(getHelper().getUser(activity).getUserId());
                        new ProcessSuborderTask(subOrder).execute();
                        break;


                    case R.id.action_remove:
                        subOrder.setAction("DELETE");
                        subOrder.setUserId(getHelper().getUser(activity).getUserId());
                        new ProcessSuborderTask(subOrder).execute();
                        break;

                }


                // Returning true consumes the click, including for ids not matched above.
                return true;

            }
        });
        popupMenu.show();
    }

    @Override
    public int getItemCount() {

        return subOrders != null ? subOrders.size() : 0;
    }

    @Override
    public ApplicationHelper getHelper() {
        // Single shared instance; onPostExecute stores the updated order in this same helper.
        return ApplicationHelper.getInstance();
    }

    /**
     * Looks up the row's child views once per inflated row so binding only sets values.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {


        public ImageView imgProduct, imgMore;
        public TextView txtProductName, txtProductMrp, txtProductOfferPrice, txtProductDiscount;

        public CardView cardView;

        public CustomViewHolder(View view) {
            super(view);
            imgProduct = view.findViewById(R.id.img_product);
            imgMore = view.findViewById(R.id.img_more);
            txtProductName = view.findViewById(R.id.txt_product_name);
            txtProductOfferPrice = view.findViewById(R.id.txt_product_offer_price);
            txtProductMrp = view.findViewById(R.id.txt_product_mrp);
            txtProductDiscount = view.findViewById(R.id.txt_product_discount);
            cardView = view.findViewById(R.id.card_view);

        }
    }


    /**
     * Non-static inner class so it can reach the adapter's activity, fragment and helper.
     */
    private class ProcessSuborderTask extends AsyncTask<Void, Void, Boolean> {


        private SubOrder subOrder;
        /**
         * Set only in doInBackground when a response arrives; AsyncTask makes it visible to
         * onPostExecute.
         */
        private Order order;
        private ProgressDialog progressDialog;


        public ProcessSuborderTask(SubOrder subOrder) {
            this.subOrder = subOrder;
        }

        @Override
        protected void onPreExecute() {

            // Indeterminate and not cancelable, so the user cannot dismiss it while the request
            // runs; onPostExecute always cancels it.
            progressDialog = ProgressDialog.show(activity, "", "Updating cart...",
                    true, false);
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... params) {


            Common reqCommon = new Common();
            Gson gson = new Gson();

            // The whole SubOrder is serialized, including the action and user id set just before
            // the task started.
            reqCommon.setRequest(gson.toJson(subOrder));
            reqCommon.setApiName("ProcessSubOrder");
            HttpInvoker httpInvoker = new HttpInvoker();
            Common response = null;
            try {
                // A null response or an IOException both end in false with order left null.
                response = httpInvoker.loadFromNetwork(activity, reqCommon);
                if (response != null) {
                    order = gson.fromJson(response.getResponse(), Order.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }


        @Override
        protected void onPostExecute(Boolean flag) {

            progressDialog.cancel();
            // An order with a sub-order list counts as success; an order without one but with a
            // status shows that status; anything else shows the generic error.
            if (flag != null && order != null && order.getSubOrders() != null) {

                // Stored before the fragment and activity refresh, so anything reading the helper
                // during the refresh sees the new order.
                getHelper().setOrder(order);
                wishListFragment.updateWishListView();
                ((CartActivity) activity).updateCart();

                Toast.makeText(activity, "Cart/Wish List successfully updated!!", Toast.LENGTH_SHORT).show();

            } else if (order != null && order.getStatus() != null) {


                Toast.makeText(activity, order.getStatus(), Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(activity, "Error in updating Cart/Wish List try again!!", Toast.LENGTH_SHORT).show();
            }


        }
    }


}
