/*
 * Checks PaymentActivity on its own, without an address or order placement: open fills the bag and
 * waits for the 500-point balance, redeem taps redeem and checks the held points and lowered net
 * payable, and verify types a code and taps verify. The tests cover the tab titles, resend and a
 * confirmed redemption, release on a wrong code, an empty cart, a failing payment-options call
 * with the loyalty host then down, and the checks of the wallet points box.
 */
package com.talrotor.bataapplication;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Job 8: PaymentActivity's modes, the Easyrewardz balance and redemption, and the wallet points box. */
public class CheckoutPaymentTest extends CheckoutBase {

    private static final String MOBILE = "9876543210";
    /**
     * Set by open or by the test itself; every helper reads it, so it must be set first.
     */
    private PaymentActivity activity;

    private void open() throws Exception {
        bag("SKU101-BLACK-5");
        activity = launch(PaymentActivity.class);
        waitUntil("the balance", () -> text(activity, R.id.txt_er_wallet_points).equals("500 Points"));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void toast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void redeem() {
        click(R.id.btn_redeam);
        waitUntil("the code box", () -> activity.findViewById(R.id.layout_otp).getVisibility() == View.VISIBLE);
        // Redeeming the whole 500-point balance lowers the net payable to 1099.0 and holds the 500
        // points at the loyalty stub until a code settles the bill.
        assertEquals(Double.valueOf(1099.0), order().getNetPayable());
        assertEquals("500", order().getCashWorthPoints());
        assertEquals(500, stubs.easyRewardz().heldPoints(MOBILE));
    }

    private void verify(String code) {
        ((EditText) activity.findViewById(R.id.edt_otp)).setText(code);
        click(R.id.btn_verify);
    }

    @Test
    public void showsModesAndRedeemsPointsWithTheCode() throws Exception {
        open();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("COD", "UPI/QR CODE", "NET BANKING", "CREDIT CARD", "DEBIT CARD", "WALLETS"), titles);

        redeem();
        click(R.id.btn_resend);
        toast("OTP resent to registered mobile number");
        // The stub's last code for the mobile is the right one; verifying it moves the bill to
        // CONFIRMED.
        verify(stubs.easyRewardz().lastCode(MOBILE));
        toast("OTP verified successfully");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_otp).getVisibility());
        assertEquals("CONFIRMED", stubs.easyRewardz().billStatus(order().getBillNo()));
    }

    @Test
    public void wrongCodeReleasesThePoints() throws Exception {
        open();
        redeem();
        // An empty code is refused on the client with a toast.
        verify("");
        toast("Please Enter OTP");
        String code = stubs.easyRewardz().lastCode(MOBILE);
        // Picks a code sure to differ from the one sent: 111111 when the sent code is 000000, else
        // 000000.
        verify(code.equals("000000") ? "111111" : "000000");
        toast("500 points released");
        assertEquals("RELEASED", stubs.easyRewardz().billStatus(order().getBillNo()));
        assertEquals(0, stubs.easyRewardz().heldPoints(MOBILE));
    }

    @Test
    public void emptyCartStillShowsTheBalance() {
        signIn();
        activity = launch(PaymentActivity.class);
        waitUntil("the balance", () -> text(activity, R.id.txt_er_wallet_points).equals("500 Points"));
    }

    @Test
    public void redeemsWithoutTabsAndReportsAnUnreadableReply() throws Exception {
        // GetPaymentOption fails, so the tabs never load; redeeming must still work without them.
        stubs.shop().failing.add("GetPaymentOption");
        open();
        redeem();
        // The loyalty host goes down only after redeeming, so verifying gets no readable reply and
        // shows the error text.
        stubs.down.add("lpaaswebapi.easyrewardz.com");
        verify("123456");
        waitUntil("the error", () -> shown(activity, "Error in verifying OTP"));
    }

    @Test
    public void walletPointsBoxChecksTheTypedPoints() throws Exception {
        open();
        click(R.id.txt_wallet_points_available);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_wallet).getVisibility());
        TextInputLayout input = activity.findViewById(R.id.input_wallet);
        // Each pair is typed points and the expected error, in order: empty, 30 under the 50
        // minimum, 1600 above the order amount, 250 the balance message, and 150 which passes with
        // no error.
        String[][] cases = {{"", "Please enter points"}, {"30", "Redeem at least 50 points"},
                {"1600", "Redeemed points should be less than order amount"}, {"250", "Check your loyalty balance"}, {"150", null}};
        for (String[] c : cases) {
            ((EditText) activity.findViewById(R.id.edt_wallet_points_used)).setText(c[0]);
            click(R.id.txt_submit);
            // getError is null when the input passes, so null in a case stands for no error.
            assertEquals(c[1], input.getError() == null ? null : input.getError().toString());
        }
    }
}
