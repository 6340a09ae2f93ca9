/*
 * Robolectric tests for ChooseAddressActivity, which shows a shipping list in the fragment tagged
 * address_list and then a billing list tagged billing_address_list, with the heading text
 * switching to "Billing Address" for the second step. bag() puts a SKU in the bag first and
 * order() reads the order being built, so asserts check the chosen address ids and texts stored
 * there. The helpers read the activity field, so after a recreate the field is replaced and the
 * same helpers reach the new screen's fragments.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: ChooseAddressActivity picks shipping and billing addresses, adding one on the way. */
public class CheckoutAddressTest extends CheckoutBase {

    /**
     * Set by each test and replaced after a recreate, since every helper looks views up through
     * it.
     */
    private ChooseAddressActivity activity;

    /**
     * Looks the fragment up by tag on each call, so a recreated or switched fragment is found
     * afresh.
     */
    private RecyclerView list(String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f.getView().findViewById(R.id.recycler_view);
    }

    /**
     * Waits for the row because the lists load after the screen opens, then ticks that row's
     * select box.
     */
    private void pick(String tag, String text) {
        waitUntil(text + " listed", () -> row(list(tag), text) != null);
        row(list(tag), text).findViewById(R.id.chk_select_address).performClick();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void addsAddressAndStoresShippingAndBillingOnTheOrder() throws Exception {
        bag("SKU304-BLUE-10");
        activity = launch(ChooseAddressActivity.class);
        waitUntil("saved address", () -> row(list("address_list"), "Asha Rao") != null);

        // Continuing with nothing selected is refused with a message instead of moving on.
        activity.findViewById(R.id.btn_continue).performClick();
        waitUntil("nothing picked", () -> texts(activity.getWindow().getDecorView()).contains("Please select shipping address"));

        activity.findViewById(R.id.txt_add_address).performClick();
        waitUntil("the form", () -> activity.findViewById(R.id.edt_first_name) != null);
        type(R.id.edt_first_name, "Ravi");
        type(R.id.edt_last_name, "Kumar");
        type(R.id.edt_address1, "7 Janpath");
        type(R.id.edt_address2, "Block B");
        type(R.id.edt_mobile, "9811122233");
        type(R.id.edt_pincode, "110001");
        // City is filled from a pincode lookup; saving before it arrives would leave the city
        // empty.
        waitUntil("pincode looked up", () -> text(activity, R.id.edt_city).length() > 0);
        activity.findViewById(R.id.btn_save).performClick();
        // The backend now holds two addresses for U1001, and the new one at index 1 should become
        // the shipping id.
        waitUntil("saved on the stand-in", () -> stubs.shop().addresses("U1001").size() == 2);
        String added = stubs.shop().addresses("U1001").get(1).addressId;

        pick("address_list", "Ravi Kumar");
        activity.findViewById(R.id.btn_continue).performClick();
        // The heading change marks the move to the billing step.
        waitUntil("billing list", () -> "Billing Address".equals(text(activity, R.id.txt_shipping_address)));
        pick("billing_address_list", "Asha Rao");
        activity.findViewById(R.id.btn_continue).performClick();

        Intent next = nextStarted(activity);
        assertEquals(ReviewOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(added, order().getShippingAddressId());
        assertEquals("Ravi", order().getAddress().getFirstName());
        // The shipping text joins the address lines and the looked-up city with commas.
        assertTrue(order().getShippingAddress().contains("7 Janpath, Block B, New Delhi"));
        assertEquals("A1001", order().getBillingAddressId());
        // The billing text starts with the name, a newline, then the first address line.
        assertTrue(order().getBillingAddress().startsWith("Asha Rao\n12 MG Road"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedOnTheBillingStepStaysThere() throws Exception {
        bag("SKU304-BLUE-10");
        ActivityController<ChooseAddressActivity> controller = Robolectric.buildActivity(ChooseAddressActivity.class).setup();
        activity = controller.get();
        pick("address_list", "Asha Rao");
        activity.findViewById(R.id.btn_continue).performClick();
        waitUntil("billing list", () -> "Billing Address".equals(text(activity, R.id.txt_shipping_address)));
        // Recreated on the billing step, the screen must come back on that step, so the billing
        // list is found and the heading still reads billing.
        activity = controller.recreate().get();
        pick("billing_address_list", "Asha Rao");
        activity.findViewById(R.id.btn_continue).performClick();

        assertEquals(ReviewOrderActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("A1001", order().getShippingAddressId());
        assertEquals("A1001", order().getBillingAddressId());
        assertEquals("Billing Address", text(activity, R.id.txt_shipping_address));
    }

    @Test
    public void sameAsShippingFillsBothAtOnce() throws Exception {
        bag("SKU304-BLUE-10");
        activity = launch(ChooseAddressActivity.class);
        pick("address_list", "Asha Rao");
        // The same-address box copies shipping to billing, so one continue goes straight to order
        // review with both ids equal.
        activity.findViewById(R.id.chk_same_shipping_billing).performClick();
        activity.findViewById(R.id.btn_continue).performClick();

        assertEquals(ReviewOrderActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("A1001", order().getShippingAddressId());
        assertEquals("A1001", order().getBillingAddressId());
    }
}
