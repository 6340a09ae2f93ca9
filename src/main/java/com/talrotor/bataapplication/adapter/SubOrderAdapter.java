/*
 * Shows each line of an order with its price, discount, quantity and image, and lets the user
 * cancel, refund or return it. swap loads the SubOrder list. Binding fills the row, shows a status
 * view for lines flagged as cancelled or refunded, and wires three buttons. Cancel and refund go
 * through a confirmation dialog and then UpdateSubOrderTask, which sends the new status off the
 * main thread and, on success, asks OrderDetailActivity to reload. Return starts
 * ReturnOrderActivity for a result, so the host must be an OrderDetailActivity.
 */
package com.talrotor.bataapplication.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotor.bataapplication.OrderDetailActivity;
import com.talrotor.bataapplication.R;
import com.talrotor.bataapplication.ReturnOrderActivity;
import com.talrotor.bataapplication.helper.ActivityHelper;
import com.google.gson.Gson;
import com.evnoza.common.constant.AppConstants;
import com.evnoza.common.constant.ServiceUrls;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.evnoza.common.util.HttpInvoker;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubOrderAdapter extends RecyclerView.Adapter<SubOrderAdapter.CustomViewHolder> {
    private Activity activity;
    private List<SubOrder> subOrders = new ArrayList<>();

    public SubOrderAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null or empty input clears the list to zero rows; this list has no empty label.
     */
    public void swap(List<SubOrder> subOrders) {
        this.subOrders.clear();
        if (subOrders != null && subOrders.size() > 0)
            this.subOrders.addAll(subOrders);
        notifyDataSetChanged();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_sub_order_row, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final SubOrder subOrder = this.subOrders.get(position);
        if (subOrder.getProductName() != null) {
            holder.txtProductName.setText(subOrder.getProductName());
        }
        // A null field leaves the recycled row's earlier text. The offer price goes through
        // ActivityHelper.getRoundString, while the MRP below is printed as it is.
        if (subOrder.getOfferPrice() != null) {
            holder.txtProductOfferPrice.setText("₹" + ActivityHelper.getRoundString(subOrder.getOfferPrice()));
        }

        // MRP and discount show only together, and only with a positive percentage and a known
        // MRP. For example, 20 off an MRP of 999 shows "₹999" and "(-20%)". Otherwise both are
        // GONE, so they take no space.
        if (subOrder.getPercentageDiscount() != null && subOrder.getPercentageDiscount() > 0 && subOrder.getMrp() != null) {
            holder.txtProductMrp.setVisibility(View.VISIBLE);
            holder.txtProductDiscount.setVisibility(View.VISIBLE);

            holder.txtProductMrp.setText("₹" + subOrder.getMrp());
            holder.txtProductDiscount.setText("(-" + subOrder.getPercentageDiscount() + "%)");
        } else {
            holder.txtProductMrp.setVisibility(View.GONE);
            holder.txtProductDiscount.setVisibility(View.GONE);
        }

        if (subOrder.getSubOrderId() != null) {
            holder.txtSubOrderId.setText("Sub Order ID : " + subOrder.getSubOrderId());
        }
        if (subOrder.getQuantity() != null) {
            holder.txtProductQuantity.setText("Quantity : " + subOrder.getQuantity());
        }

        // A blank or whitespace-only URL skips Picasso and sets the placeholder directly; for a
        // real URL, Picasso shows the same placeholder until the image arrives.
        if (subOrder.getProductImage() != null && subOrder.getProductImage().trim().length() > 0)
            Picasso.with(activity)
                    .load(subOrder.getProductImage())
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(holder.imgProduct);
        else
            holder.imgProduct.setImageResource(R.drawable.img_placeholder_square);


        holder.btnReturnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ReturnOrderActivity.class);
                // The whole line travels as JSON under "suborder"; the outcome returns to the
                // host's onActivityResult with REQUEST_RETURN_ORDER.
                intent.putExtra("suborder", new Gson().toJson(subOrder));
                activity.startActivityForResult(intent, OrderDetailActivity.REQUEST_RETURN_ORDER);
            }
        });

        // viewSubOrder shows if either flag equals "Y". The comparison is case-sensitive, so "y",
        // any other value or null hides it.
        if((subOrder.getIsCancel()!= null && subOrder.getIsCancel().equals("Y")) || (subOrder.getIsRefund() != null && subOrder.getIsRefund().equals("Y"))){
            holder.viewSubOrder.setVisibility(View.VISIBLE);
        } else {
            holder.viewSubOrder.setVisibility(View.GONE);
        }

        // The GST label shows only for a positive discount; null, zero and negative values hide
        // it.
        if(subOrder.getGstDiscount() != null && subOrder.getGstDiscount() > 0){
            holder.txtGstDiscount.setVisibility(View.VISIBLE);
        } else {
            holder.txtGstDiscount.setVisibility(View.GONE);
        }


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The cancel and refund buttons differ only in the dialog text and the status constant the
        // task sends.
        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogCancelOrder(subOrder);
            }
        });

        holder.btnRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogRefundOrder(subOrder);
            }
        });

    }

    /**
     * "Yes" runs a new UpdateSubOrderTask with STATUS_REFUND_ORDER, and "No" only dismisses the
     * dialog. A fresh task is built each time because an AsyncTask instance can execute just once.
     */
    private void showDialogRefundOrder(final SubOrder subOrder) {
        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
        builder.setTitle("Refund order");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("Do you really want to refund this order?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new UpdateSubOrderTask(subOrder, AppConstants.STATUS_REFUND_ORDER).execute();
                    }
                })
                .setNegativeButton("No",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
    }

    /**
     * Same flow as the refund dialog, sending STATUS_CANCEL_ORDER instead.
     */
    private void showDialogCancelOrder(final SubOrder subOrder) {
        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
        builder.setTitle("Cancel order");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("Do you really want to cancel this order?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new UpdateSubOrderTask(subOrder, AppConstants.STATUS_CANCEL_ORDER).execute();
                    }
                })
                .setNegativeButton("No",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
    }

    /**
     * Sends one line with the new status to "UpdateSuborder". On success the order detail screen
     * reloads the order, so the line's new state shows.
     */
    private class UpdateSubOrderTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * order_input is the request built in the constructor; order holds the parsed reply and
         * stays null until doInBackground gets a response.
         */
        private Order order_input, order;
        private ProgressDialog progressDialog;

        /**
         * Builds the request on the main thread from the current user's id, the target status and
         * a one-element list holding only this line, so one sub-order is updated per call.
         */
        public UpdateSubOrderTask(SubOrder subOrder, String status) {
            order_input = new Order();
            order_input.setUserId(ApplicationHelper.getInstance().getUser(activity).getUserId());
            order_input.setOrderStatus(status);
            order_input.setSubOrders(Collections.singletonList(subOrder));
        }

        @Override
        protected void onPreExecute() {
            // An indeterminate, non-cancelable dialog blocks the screen until onPostExecute closes
            // it.
            progressDialog = ProgressDialog.show(activity, "", "Updating order...", true, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The request is the Order serialised to JSON inside a Common envelope that names the
            // update-sub-order service.
            Common common = new Common();
            common.setApiName(ServiceUrls.SERVICE_UPDATE_SUB_ORDER_STATUS);
            common.setRequest(new Gson().toJson(order_input));
            HttpInvoker httpInvoker = new HttpInvoker();
            try {
                Common commonResponse = httpInvoker.loadFromNetwork(activity, common);
                // Any non-null reply returns true, including a refusal, and onPostExecute tells
                // the two apart. An IOException or a null reply returns false with order still
                // null.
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
            // Runs on the main thread, so it can close the dialog and show toasts.
            progressDialog.cancel();
            // A refusal comes back as an order with only its status text set.
            if (status && order != null && order.getOrderStatus() != null) {
                Toast.makeText(activity, "Order successfully updated!!", Toast.LENGTH_SHORT).show();
                ((OrderDetailActivity) activity).updateOrderDetail();
            } else if (order != null && order.getStatus() != null) {
                Toast.makeText(activity, order.getStatus(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Error in updating order try again!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getItemCount() {
        // subOrders is set once at declaration, so the size branch always runs.
        return (null != subOrders ? subOrders.size() : 0);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgProduct;
        public TextView txtProductName, txtProductOfferPrice, txtProductMrp, txtProductDiscount, txtProductQuantity, txtSubOrderId, txtGstDiscount, txtProductGstPrice;
        public CardView cardView;
        public Button btnCancel, btnRefund, btnReturnOrder;
        public View viewSubOrder, viewReturnOrder;

        public CustomViewHolder(View view) {
            super(view);
            this.imgProduct = view.findViewById(R.id.img_product);
            this.txtProductName = view.findViewById(R.id.txt_product_name);
            this.txtProductOfferPrice = view.findViewById(R.id.txt_product_offer_price);
            this.txtProductMrp = view.findViewById(R.id.txt_product_mrp);
            this.txtProductDiscount = view.findViewById(R.id.txt_product_discount);
            this.txtProductQuantity = view.findViewById(R.id.txt_product_quantity);
            this.txtSubOrderId = view.findViewById(R.id.txt_suborder_id);
            this.btnCancel = view.findViewById(R.id.btn_cancel_order);
            this.btnRefund = view.findViewById(R.id.btn_refund_order);
            this.viewSubOrder = view.findViewById(R.id.view_suborder);
            this.cardView = view.findViewById(R.id.card_view);
            this.viewReturnOrder = view.findViewById(R.id.view_return_order);
            this.btnReturnOrder = view.findViewById(R.id.btn_return_order);
            this.txtGstDiscount = view.findViewById(R.id.txt_gst_discount);
            this.txtProductGstPrice = view.findViewById(R.id.txt_product_gst_price);

        }
    }
}
