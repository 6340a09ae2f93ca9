/*
 * Shows the cart's sub-orders as RecyclerView rows and lets the user change a quantity, move an
 * item to the wish list or remove it from each row's popup menu. For a logged-in user, each change
 * is sent as a sub-order carrying an action string through ProcessSuborderTask. That task posts it
 * to the ProcessSubOrder API off the main thread and, on success, stores the returned order in the
 * shared ApplicationHelper, then asks the cart fragment and the host activity to refresh. For a
 * guest, changes go to OrderHelper locally and updateCart redraws the list and the fragment. The
 * host activity must be a CartActivity, because the task casts it to one.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.CartActivity;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.SignInActivity;
import com.talrotor.bataapplication.fragment.cart.CartFragment;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.helper.OrderHelper;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CustomViewHolder> implements HelperInterface {

    /**
     * Held by reference as passed in. Every bind and getItemCount read it directly, and a null
     * list gives zero rows.
     */
    private List<SubOrder> subOrders;
    private Activity activity;
    /**
     * Told to refresh its cart view after every successful server change and every local guest
     * change.
     */
    private CartFragment cartFragment;

    public CartAdapter(List<SubOrder> subOrders, Activity activity, CartFragment cartFragment) {
        this.subOrders = subOrders;
        this.activity = activity;
        this.cartFragment = cartFragment;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_cart_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // Declared final so the menu listener below acts on this row's sub-order. Each rebind
        // replaces the listener when the holder is reused.
        final SubOrder subOrder = subOrders.get(position);

        // Each text is set only when its value is non-null, so a null value leaves the view with
        // whatever text it already had.
        if (subOrder.getProductName() != null) {
            holder.txtProductName.setText(subOrder.getProductName());
        }
        if (subOrder.getOfferPrice() != null) {
            // The offer price is rounded through ActivityHelper.getRoundString and prefixed with
            // the rupee sign. The MRP below is shown as stored, without rounding.
            holder.txtProductOfferPrice.setText("\u20b9" + ActivityHelper.getRoundString(subOrder.getOfferPrice()));
        }
        // MRP and discount appear only when the discount is above zero and an MRP exists. A 0.0
        // discount or a null MRP hides both, and the else branch resets visibility on recycled
        // rows.
        if (subOrder.getPercentageDiscount() != null && subOrder.getPercentageDiscount() > 0.0 && subOrder.getMrp() != null) {
            holder.txtProductMrp.setVisibility(View.VISIBLE);
            holder.txtProductDiscount.setVisibility(View.VISIBLE);
            holder.txtProductMrp.setText("\u20b9" + subOrder.getMrp());
            holder.txtProductDiscount.setText("(-" + subOrder.getPercentageDiscount() + "%" + ")");
        } else {
            holder.txtProductMrp.setVisibility(View.GONE);
            holder.txtProductDiscount.setVisibility(View.GONE);
        }
        if (subOrder.getProductSize() != null) {
            holder.txtProductSize.setText("Size : " + subOrder.getProductSize());
        }
        if (subOrder.getProductColor() != null) {
            holder.txtProductColor.setText("Color : " + subOrder.getProductColor());
        }
        if (subOrder.getQuantity() != null) {
            holder.txtProductQuantity.setText("Quantity : " + subOrder.getQuantity());
        }

        // A blank or whitespace-only URL skips Picasso and shows the square placeholder directly.
        if (subOrder.getProductImage() != null && subOrder.getProductImage().trim().length() > 0) {
            Picasso.with(activity).load(subOrder.getProductImage()).placeholder(R.drawable.img_placeholder_square).into(holder.imgProduct);
        } else {
            holder.imgProduct.setImageResource(R.drawable.img_placeholder_square);
        }

        // The GST label appears only for a positive GST discount and is hidden again otherwise, so
        // a recycled row doesn't keep it.
        if (subOrder.getGstDiscount() != null && subOrder.getGstDiscount() > 0) {
            holder.txtGstDiscount.setVisibility(View.VISIBLE);
        } else {
            holder.txtGstDiscount.setVisibility(View.GONE);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The overflow icon opens the manage menu anchored to the icon itself.
        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDialogManageOrder(subOrder, v);
            }
        });
    }

    /**
     * Change quantity works for everyone. Save for later needs a login, and for a guest it shows a
     * Snackbar whose Login action opens SignInActivity. Remove goes to the server when logged in;
     * for a guest it deletes the item from the local cart by SKU code and redraws at once. The
     * server paths set the action and user id on the row's own sub-order object before sending it.
     */
    private void showDialogManageOrder(final SubOrder subOrder, final View view) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.cart, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_change_quantity:
                        showDialogChangeQuantity(subOrder);
                        break;
                    case R.id.action_save_for_later:
                        if (getHelper().getAppDetails().getLogin(activity)) {
                            subOrder.setAction("MOVE_TO_WISH_LIST");
                            subOrder.setUserId(getHelper().getUser(activity).getUserId());
                            new ProcessSuborderTask(subOrder).execute();
                        } else {
                            Snackbar snackbar = Snackbar.make(view, "To do this you need to login first.", Snackbar.LENGTH_LONG);
                            snackbar.setAction("Login", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.startActivity(new Intent(activity, SignInActivity.class).putExtra("option", ""));
                                }
                            }).show();

                        }
                        break;
                    case R.id.action_remove:
                        if (getHelper().getAppDetails().getLogin(activity)) {
                            subOrder.setAction("DELETE");
                            subOrder.setUserId(getHelper().getUser(activity).getUserId());
                            new ProcessSuborderTask(subOrder).execute();
                        } else {
                            OrderHelper.removeProductFromCart(subOrder.getPilSkuCode());
                            updateCart();
                        }
                        break;
                }
                // Returning true marks every click as handled, including any id not matched by the
                // switch.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * The picker runs from 1 up to the item's max purchase quantity, or up to 2 when that is null.
     * No value is set, so it opens at the minimum of 1 rather than at the current quantity.
     */
    private void showDialogChangeQuantity(final SubOrder subOrder) {

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_number_picker, null);
        final NumberPicker numberPicker = view.findViewById(R.id.number_picker);
        numberPicker.setMinValue(1);
        if (subOrder.getMaxPurchaseQty() != null) {
            // intValue narrows the long max quantity to the int the picker takes.
            numberPicker.setMaxValue(subOrder.getMaxPurchaseQty().intValue());
        } else {
            numberPicker.setMaxValue(2);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle("Select Quantity")
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A logged-in user gets a fresh SubOrder with the identifying and display
                        // fields copied and action UPDATE, so the row's own object stays unchanged
                        // until the server answers. A guest's quantity is updated in the local
                        // cart through OrderHelper and the list is redrawn.
                        if (getHelper().getAppDetails().getLogin(activity)) {
                            SubOrder subOrderNew = new SubOrder();
                            subOrderNew.setUserId(getHelper().getUser(activity).getUserId());
                            subOrderNew.setSclRfNum(subOrder.getSclRfNum());
                            subOrderNew.setPilSkuCode(subOrder.getPilSkuCode());
                            subOrderNew.setEanNo(subOrder.getEanNo());
                            subOrderNew.setBatchNo(subOrder.getBatchNo());
                            subOrderNew.setSellerId(subOrder.getSellerId());
                            subOrderNew.setMaxPurchaseQty(subOrder.getMaxPurchaseQty());
                            subOrderNew.setProductId(subOrder.getProductId());
                            subOrderNew.setProductName(subOrder.getProductName());
                            subOrderNew.setProductSize(subOrder.getProductSize());
                            subOrderNew.setProductColor(subOrder.getProductColor());
                            subOrderNew.setOfferPrice(subOrder.getOfferPrice());
                            subOrderNew.setPercentageDiscount(subOrder.getPercentageDiscount());
                            subOrderNew.setMrp(subOrder.getMrp());
                            // The picker value is widened to long, so picking 3 sends a quantity
                            // of 3.
                            subOrderNew.setQuantity((long) numberPicker.getValue());
                            subOrderNew.setAction("UPDATE");
                            new ProcessSuborderTask(subOrderNew).execute();
                        } else {
                            OrderHelper.updateProductQuantity(subOrder, (long) numberPicker.getValue());
                            updateCart();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        alertDialog.show();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (subOrders != null) ? subOrders.size() : 0;
    }

    @Override
    public ApplicationHelper getHelper() {
        return ApplicationHelper.getInstance();
    }

    /**
     * Holds the views found once per inflated row, so binding doesn't search the layout on every
     * rebind.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        public ImageView imgProduct;
        public ImageView imgMore;
        public TextView txtProductName;
        public TextView txtProductOfferPrice;
        public TextView txtProductMrp;
        public TextView txtProductDiscount;
        public TextView txtProductSize;
        public TextView txtProductColor;
        public TextView txtProductQuantity;
        public TextView txtGstDiscount;
        public TextView txtProductGstPrice;
        public CardView cardView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            imgProduct = itemView.findViewById(R.id.img_product);
            txtProductName = itemView.findViewById(R.id.txt_product_name);
            txtProductOfferPrice = itemView.findViewById(R.id.txt_product_offer_price);
            txtProductMrp = itemView.findViewById(R.id.txt_product_mrp);
            txtProductDiscount = itemView.findViewById(R.id.txt_product_discount);
            txtProductQuantity = itemView.findViewById(R.id.txt_product_quantity);
            txtProductSize = itemView.findViewById(R.id.txt_product_size);
            txtProductColor = itemView.findViewById(R.id.txt_product_color);
            txtGstDiscount = itemView.findViewById(R.id.txt_gst_discount);
            txtProductGstPrice = itemView.findViewById(R.id.txt_product_gst_price);
            imgMore = itemView.findViewById(R.id.img_more);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }

    /**
     * Sends one sub-order to the ProcessSubOrder API in the background and applies the returned
     * order on the main thread. A progress dialog covers the call from onPreExecute until
     * onPostExecute.
     */
    private class ProcessSuborderTask extends AsyncTask<Void, Void, Boolean> {

        private SubOrder subOrder;
        private Order order;
        private ProgressDialog progressDialog;

        public ProcessSuborderTask(SubOrder subOrder) {
            this.subOrder = subOrder;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and can't be cancelled, so the user can't start another
            // cart change while this one runs.
            progressDialog = ProgressDialog.show(activity, "", "Updating cart...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The sub-order is serialized to JSON and placed in a Common envelope, together with
            // the name of the API to call.
            Common common = new Common();
            common.setRequest(new Gson().toJson(subOrder));
            common.setApiName("ProcessSubOrder");
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common commonResponse;
                commonResponse = httpInvoker.loadFromNetwork(activity, common);
                // Any non-null response counts as success and is parsed into an Order. An
                // IOException or a null response returns false and leaves order null.
                if (commonResponse != null) {
                    order = new Gson().fromJson(commonResponse.getResponse(), Order.class);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {

            progressDialog.cancel();
            // Success needs a parsed order with a sub-order list: it replaces the shared order,
            // refreshes the cart fragment and updates the host's wish list. An order without
            // sub-orders but with a status shows that status as the message; anything else shows
            // the generic error.
            if (status != null && order != null && order.getSubOrders() != null) {
                getHelper().setOrder(order);
                cartFragment.updateCartView();
                ((CartActivity) activity).updateWishList();
                Toast.makeText(activity, "Cart/Wish List successfully updated!!", Toast.LENGTH_SHORT).show();
            } else if (order != null && order.getStatus() != null) {
                Toast.makeText(activity, order.getStatus(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Error in updating Cart/Wish List try again!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Refresh used only on the guest path: redraws every row from the current list, then refreshes
     * the fragment's cart view.
     */
    private void updateCart() {
        notifyDataSetChanged();
        cartFragment.updateCartView();
    }
}
