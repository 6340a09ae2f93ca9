/*
 * Checks the apply-voucher dialog on the bag page, which sends the code as RedeemCoupon. On
 * success it puts the discount into the bag totals and the coupon id into ApplicationHelper's
 * order. voucher opens the dialog from its card, types the code and submits it, and returns the
 * dialog so its field error can be read. Outcomes are then matched through toasts and page text
 * using BagCartTest's helpers. The cases cover success, refusals on the device, refusals from the
 * backend, an unreadable reply or missing total, and a check that ends after the bag screen is
 * gone.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.evnoza.common.helper.ApplicationHelper;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.talrotor.bataapplication.BagCartTest.open;
import static com.talrotor.bataapplication.BagCartTest.pageText;
import static com.talrotor.bataapplication.BagCartTest.serverLine;
import static com.talrotor.bataapplication.BagCartTest.shows;
import static com.talrotor.bataapplication.BagCartTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the apply-voucher dialog on the bag (RedeemCoupon). */
@Config(qualifiers = "w411dp-h1600dp")
public class BagVoucherTest extends ShopTestBase {

    private static AppCompatDialog voucher(CartActivity activity, String code) {
        activity.findViewById(R.id.card_apply_voucher).performClick();
        // The latest dialog is the one the card click just opened.
        AppCompatDialog dialog = (AppCompatDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_coupon)).setText(code);
        dialog.findViewById(R.id.btn_submit).performClick();
        return dialog;
    }

    @Test
    public void validCodeLowersTheTotals() throws IOException {
        signIn();
        serverLine("SKU104-GREY-5", "N");
        CartActivity activity = open(CartActivity.class, "cart");
        voucher(activity, "WELCOME100");
        toast("the voucher", "Coupon successfully applied!!");
        // The 1499 sub total less the WELCOME100 discount of 100 leaves 1399 payable.
        shows(activity, 0, "Sub Total : \u20B91499.0|Shipping Charges : \u20B90.0"
                + "|Promo Discount (WELCOME100) : \u20B9100.0|Total Payable : \u20B91399.0");
        assertEquals("CPN100", ApplicationHelper.getInstance().getOrder().getCouponId());
        assertTrue(stubs.shop().calls.contains("RedeemCoupon"));
    }

    @Test
    public void refusedCodesLeaveTheTotals() throws IOException {
        signIn();
        serverLine("SKU101-BLACK-5", "N");
        CartActivity discounted = open(CartActivity.class, "cart");
        AppCompatDialog dialog = voucher(discounted, " ");
        // A blank code gets an error on the field, and the dialog stays open.
        assertEquals("Please enter coupon code", String.valueOf(((TextInputLayout) dialog.findViewById(R.id.input_coupon)).getError()));
        assertTrue(dialog.isShowing());
        // only lines with their own discount: nothing the code may apply to, refused before any call
        voucher(discounted, "WELCOME100");
        assertEquals("Sorry, GC/DC code provided can't be applied on this checkout.", ShadowToast.getTextOfLatestToast());
        assertFalse(stubs.shop().calls.contains("RedeemCoupon"));

        // Adding the undiscounted Healthstep line gives codes something to apply to, so the next
        // codes reach the backend; the bag is now 1599 + 1499 = 3098.
        serverLine("SKU104-GREY-5", "N");
        CartActivity activity = open(CartActivity.class, "cart");
        voucher(activity, "SUMMER50");
        toast("the expired code", "Coupon has expired.");
        voucher(activity, "NOSUCHCODE");
        toast("the unknown code", "Invalid Coupon");
        shows(activity, 0, "Total Payable : \u20B93098.0");
        // Neither the expired nor the unknown code changed the 3098 total or added a Promo row.
        assertFalse(pageText(activity, 0).contains("Promo"));
    }

    @Test
    public void unreadableReplyOrUnknownTotalRefusesTheCode() throws IOException {
        signIn();
        serverLine("SKU104-GREY-5", "N");
        CartActivity activity = open(CartActivity.class, "cart");
        // RedeemCoupon is listed in garbledResponse only for the first attempt and is cleared at
        // the next step.
        stubs.shop().garbledResponse.add("RedeemCoupon");
        voucher(activity, "WELCOME100");
        toast("the unreadable reply", "Invalid coupon");
        stubs.shop().garbledResponse.clear();
        // With the order's net payable null the code is refused with the same "Invalid coupon"
        // text (lowercase c), unlike the "Invalid Coupon" of an unknown code.
        ApplicationHelper.getInstance().getOrder().setNetPayable(null);
        voucher(activity, "WELCOME100");
        toast("the unknown total", "Invalid coupon");
        // Neither refusal stored a coupon id.
        assertNull(ApplicationHelper.getInstance().getOrder().getCouponId());
    }

    @Test
    public void codeCheckEndingAfterTheBagClosedIsDropped() throws IOException {
        signIn();
        serverLine("SKU104-GREY-5", "N");
        // The activity is built through a controller so it can be paused, stopped and destroyed
        // while the code check may still be running.
        ActivityController<CartActivity> bag = Robolectric.buildActivity(CartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CartActivity.class).putExtra("option", "cart")).setup().visible();
        waitUntil("the pages", () -> bag.get().findViewById(R.id.txt_your_wishlist) != null);
        voucher(bag.get(), "WELCOME100");
        // The bag is destroyed right after submitting, before the check has had a chance to end.
        bag.pause().stop().destroy();
        AtomicBoolean ended = new AtomicBoolean();
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in order, so this marker runs
        // only after work queued on it earlier has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ended.set(true));
        waitUntil("the code check to end", ended::get);
        // Idling the main looper delivers any result the finished check posted; the coupon id
        // still being null shows that result was dropped.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ApplicationHelper.getInstance().getOrder().getCouponId());
    }
}
