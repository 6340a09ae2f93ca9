package com.talrotor.bataapplication.payment;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog shared by the payment screen's page callbacks. Showing while one shows only
 * changes its message, and cancelling with none shown does nothing.
 */
public class LoadingDialog {

    private static ProgressDialog progressDialog;

    public static void showLoadingDialog(Context context, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public static void cancelLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        progressDialog = null;
    }
}
