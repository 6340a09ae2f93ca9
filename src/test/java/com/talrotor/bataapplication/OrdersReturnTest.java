/*
 * Tests returning an order line. openReturn places a one-product order, opens its detail from a
 * hand-built intent, presses the line's return button and launches the ReturnOrderActivity that
 * the detail started for a result. On the form, a pincode triggers an asynchronous
 * GetPincodeAddressDetail lookup that fills the city, and submitting sends UpdateSuborder to the
 * stub shop.
 */
package com.talrotor.bataapplication;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.model.Order;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: return a line from the order detail, with its reason and a new pick-up address. */
public class OrdersReturnTest extends ShopTestBase {

    /**
     * Set by openReturn so a test can check the shop's order after submitting and pass the
     * return's result back to the detail.
     */
    private ShopBackend.Order order;
    private OrderDetailActivity detail;

    private ReturnOrderActivity openReturn() throws Exception {
        signIn();
        order = placeOrder(new Order(), "P101");
        detail = launch(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order", new Gson().toJson(order)).putExtra("option", "orderDetail"));
        RecyclerView lines = detail.findViewById(R.id.recycler_view);
        waitUntil("the line", () -> lines.getChildCount() == 1);
        lines.getChildAt(0).findViewById(R.id.btn_return_order).performClick();
        // The detail starts the return for a result, so the intent is read from Robolectric's
        // for-result queue rather than through nextStarted.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        return launch(ReturnOrderActivity.class, started.intent);
    }

    @Test
    public void returnSendsReasonAndPickupAddressAndTheDetailShowsIt() throws Exception {
        ReturnOrderActivity screen = openReturn();
        // The order number field is prefilled with the line's sub-order id, the order id plus -1.
        assertEquals(order.orderId + "-1", text(screen, R.id.edt_order_no));
        ((CheckBox) screen.findViewById(R.id.chk_new_address)).setChecked(true);
        ((EditText) screen.findViewById(R.id.edt_address_to_pickup)).setText("4 Park Street");
        ((EditText) screen.findViewById(R.id.edt_pincode)).setText("110001");
        // The city comes from the pincode lookup, so the form is only complete once this wait
        // passes.
        waitUntil("the pincode's city", () -> text(screen, R.id.edt_city).equals("New Delhi"));
        ((Spinner) screen.findViewById(R.id.spinner_reason)).setSelection(1);
        screen.findViewById(R.id.btn_submit).performClick();
        waitUntil("the return", screen::isFinishing);

        assertEquals("Return request submitted", ShadowToast.getTextOfLatestToast());
        // Reads the shop's order object taken before the return, so these checks expect the shop
        // to update that same object.
        ShopBackend.Line line = order.subOrders.get(0);
        assertEquals("Return requested", line.subOrderStatus);
        assertEquals("Size does not fit", line.returnReason);
        // The pick-up address joins street, city, state and pincode with commas.
        assertEquals("4 Park Street, New Delhi, Delhi, 110001", line.pickupAddress);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric doesn't deliver results, so the OK result is handed to the detail, which
        // must reload the order and show the new status.
        shadowOf(detail).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
        waitUntil("the reloaded order", () -> text(detail, R.id.txt_order_status).equals("Order Status : Return requested"));
    }

    @Test
    public void noReasonOrNoAddressIsRefusedAndAnUnknownPincodeFound() throws Exception {
        ReturnOrderActivity screen = openReturn();
        screen.findViewById(R.id.btn_submit).performClick();
        // With no reason chosen, the reason toast comes before any address check.
        assertEquals(screen.getString(R.string.please_select_reason), ShadowToast.getTextOfLatestToast());

        ((Spinner) screen.findViewById(R.id.spinner_reason)).setSelection(2);
        ((CheckBox) screen.findViewById(R.id.chk_new_address)).setChecked(true);
        // A reason plus a new address with an empty street is refused with the address toast.
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter Pick-up Address", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edt_pincode)).setText("999999");
        // An unknown pincode shows the address error, and neither refused submit may have reached
        // UpdateSuborder, so the line's status stays null.
        waitUntil("the lookup", () -> stubs.shop().calls.contains("GetPincodeAddressDetail")
                && texts(screen.getWindow().getDecorView()).contains("Error in loading address"));
        assertFalse(stubs.shop().calls.contains("UpdateSuborder"));
        assertEquals(null, order.subOrders.get(0).subOrderStatus);
    }

    @Test
    public void anUnreadableReplyIsAnErrorAndCancelLeaves() throws Exception {
        ReturnOrderActivity screen = openReturn();
        // With both replies unreadable, the pincode lookup shows its error and the submit shows
        // the return error toast while the screen stays open.
        stubs.shop().garbledResponse.add("GetPincodeAddressDetail");
        stubs.shop().garbledResponse.add("UpdateSuborder");
        ((CheckBox) screen.findViewById(R.id.chk_new_address)).setChecked(true);
        ((EditText) screen.findViewById(R.id.edt_address_to_pickup)).setText("4 Park Street");
        ((EditText) screen.findViewById(R.id.edt_pincode)).setText("110001");
        waitUntil("the lookup's error", () -> texts(screen.getWindow().getDecorView()).contains("Error in loading address"));
        ((Spinner) screen.findViewById(R.id.spinner_reason)).setSelection(1);
        screen.findViewById(R.id.btn_submit).performClick();
        waitUntil("the return's error", () -> "Error in returning order try again!!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // Cancel closes the screen even after a failed submit.
        screen.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());
    }
}
