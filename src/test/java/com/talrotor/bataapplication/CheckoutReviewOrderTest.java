/*
 * Tests ReviewOrderActivity on a one-line bag: open fills the bag, sets the shipping address text,
 * waits for the 400-point balance and taps it to show the redeem box. One test takes a wrong and
 * then the right validation code from the loyalty stub through to applied points and the move to
 * PaymentActivity; the others check the sub-total when the total payable is missing, the points
 * rules, and that a reused adapter row keeps nothing of its earlier line.
 */
package com.talrotor.bataapplication;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.model.SubOrder;
import com.google.android.material.textfield.TextInputLayout;
import com.talrotor.bataapplication.adapter.ReviewOrderAdapter;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 7: ReviewOrderActivity shows the order and redeems Capillary points with a validation code. */
public class CheckoutReviewOrderTest extends CheckoutBase {

    private static final String MOBILE = "9876543210";
    private ReviewOrderActivity activity;

    private void open() throws Exception {
        bag("SKU304-BLUE-10");
        // Set before launch, so the screen shows this text as the shipping address.
        order().setShippingAddress("Asha Rao\n12 MG Road, Bengaluru");
        activity = launch(ReviewOrderActivity.class);
        waitUntil("the balance", () -> text(activity, R.id.txt_credit_points).equals("400 Points - redeem"));
        // Tapping the balance opens the redeem box that submit fills.
        activity.findViewById(R.id.txt_credit_points).performClick();
    }

    private void submit(String points) {
        ((EditText) activity.findViewById(R.id.edt_loyalty)).setText(points);
        activity.findViewById(R.id.txt_submit).performClick();
    }

    private String error() {
        CharSequence e = ((TextInputLayout) activity.findViewById(R.id.input_loyalty)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Like CheckoutBase.shown, but bound to this test's activity.
     */
    private boolean shown(String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void redeemsPointsWithTheCodeSent() throws Exception {
        open();
        assertTrue(shown("Asha Rao\n12 MG Road, Bengaluru"));
        assertTrue(shown("Sub Total : ₹699.0"));
        assertTrue(shown("Total Payable : ₹749.0"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_loyalty).getVisibility());

        submit("100");
        waitUntil("the code box", () -> activity.findViewById(R.id.layout_otp).getVisibility() == View.VISIBLE);
        EditText code = activity.findViewById(R.id.edt_otp);
        // Picks a code sure to differ from the sent one: 111111 when it is 000000, else 000000.
        code.setText("000000".equals(stubs.capillary().lastCode(MOBILE)) ? "111111" : "000000");
        activity.findViewById(R.id.txt_apply).performClick();
        waitUntil("wrong code refused", () -> shown("Invalid validation code"));
        // A refused code leaves the order with no credit points.
        assertNull(order().getCreditPoint());

        code.setText(stubs.capillary().lastCode(MOBILE));
        activity.findViewById(R.id.txt_apply).performClick();
        waitUntil("points applied", () -> shown("Credit Points Used : 100"));
        // The applied code stores 100 points and the code on the order and takes them from the 400
        // balance, leaving 300.
        assertEquals(Long.valueOf(100), order().getCreditPoint());
        assertEquals(code.getText().toString(), order().getCreditOTP());
        assertEquals(300, stubs.capillary().points(MOBILE));
        waitUntil("new balance", () -> text(activity, R.id.txt_credit_points).equals("300 Points - redeem"));

        activity.findViewById(R.id.btn_proceed_to_payments).performClick();
        assertEquals(PaymentActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void subTotalWithoutTotalPayableShowsZero() throws Exception {
        bag("SKU304-BLUE-10");
        // With totalPayable null the sub-total line falls back to 0.0.
        order().setTotalPayable(null);
        activity = launch(ReviewOrderActivity.class);
        assertTrue(shown("Sub Total : ₹0.0"));
    }

    @Test
    public void refusesPointsOutsideTheRules() throws Exception {
        open();
        submit("");
        assertEquals("Please enter points", error());
        submit("49");
        assertEquals("Redeem at least 50 points", error());
        // 750 is more than the 749 total payable shown for this bag.
        submit("750");
        assertEquals("Redeemed points should be less than order amount", error());
        // 401 is one above the 400 balance.
        submit("401");
        assertEquals("Check your loyalty balance", error());
        // None of the refused amounts asks the loyalty stub for a code.
        assertNull(stubs.capillary().lastCode(MOBILE));
    }

    @Test
    public void recycledRowDropsTheEarlierLine() throws Exception {
        open();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A separate adapter over the first bag line and an empty SubOrder, so position 1 binds a
        // line with no data.
        ReviewOrderAdapter adapter = new ReviewOrderAdapter(Arrays.asList(order().getSubOrders().get(0), new SubOrder()), activity);
        ReviewOrderAdapter.CustomViewHolder fresh = adapter.onCreateViewHolder(list, 0);
        ReviewOrderAdapter.CustomViewHolder row = adapter.onCreateViewHolder(list, 0);
        // fresh only ever shows the empty line; row shows the real line and then the empty one,
        // and must end with the same texts, so nothing from its first bind may remain.
        adapter.onBindViewHolder(fresh, 1);
        adapter.onBindViewHolder(row, 0);
        assertTrue(texts(row.itemView).contains("Quantity : 1"));
        adapter.onBindViewHolder(row, 1);
        assertEquals(texts(fresh.itemView), texts(row.itemView));
    }
}
