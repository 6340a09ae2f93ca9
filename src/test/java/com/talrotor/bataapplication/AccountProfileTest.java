/*
 * Robolectric tests for the account screen. Each test calls open(), which signs in, seeds an empty
 * cached Order and waits for both loyalty balances, so every check runs against a loaded profile.
 * The tests click views by id, then read one of three things: the intent the shadow activity
 * recorded next, the latest shown dialog, or the state held by the ApplicationHelper singleton.
 * The first test also checks that log out clears the login flag, the cached user and the cached
 * order.
 */
package com.talrotor.bataapplication;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Order;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My account: MyAccountActivity with ProfileFragment, its cards, dialogs and log out. */
public class AccountProfileTest extends ShopTestBase {

    /**
     * Sign in comes before launch so the profile has a user to show and load balances for.
     */
    private MyAccountActivity open() {
        signIn();
        // The profile writes the wallet points it loads into the cached order, as the first test
        // asserts, so an Order is set before launch for it to write into.
        ApplicationHelper.getInstance().setOrder(new Order());
        MyAccountActivity a = launch(MyAccountActivity.class);
        // The balances arrive after launch, so the helper polls until both views show their
        // formatted values; reading earlier would see unfilled fields.
        waitUntil("both loyalty balances", () -> text(a, R.id.txt_credit_points).equals("400 Points")
                && text(a, R.id.txt_er_wallet_points).equals("500 Points"));
        return a;
    }

    @Test
    public void profileShowsTheUserAndPointsAndLogOutSignsOut() {
        MyAccountActivity a = open();
        // The wallet balance shown as 500 Points is stored in the order as the bare number string.
        assertEquals("500", ApplicationHelper.getInstance().getOrder().getErloyaltyPoint());
        // texts gathers every string under the profile frame; containsAll ignores order and extra
        // strings, so only the presence of these values is checked.
        assertTrue(texts(a.findViewById(R.id.frame_my_account)).containsAll(Arrays.asList(
                "Asha Rao", "Female", "15/08/1990", "user@shop.example", "9876543210")));
        // The credit balance is shown a second time in this view.
        assertEquals("400 Points", text(a, R.id.txt_credit_points1));

        // One click is expected to show a toast, finish the activity and clear three separate
        // pieces of state, each checked below.
        a.findViewById(R.id.btn_log_out).performClick();
        assertEquals("Logout successfully!!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertFalse(ApplicationHelper.getInstance().getAppDetails().getLogin(a));
        assertNull(ApplicationHelper.getInstance().getUser(a));
        assertNull(ApplicationHelper.getInstance().getOrder());
    }

    @Test
    public void eachCardOpensItsScreen() {
        MyAccountActivity a = open();
        // Each row is a view id, the expected activity class and the expected "option" extra; null
        // works because getStringExtra returns null for a missing key. Two different views lead to
        // the credits screen.
        Object[][] cards = {{R.id.card_my_address, MyAddressActivity.class, null},
                {R.id.card_bata_credit, MyCreditsActivity.class, null}, {R.id.img_credits, MyCreditsActivity.class, null},
                {R.id.card_my_orders, MyOrdersActivity.class, null}, {R.id.card_my_wish_list, CartActivity.class, "wishlist"},
                {R.id.card_wallet, WalletActivity.class, "card_wallet"}, {R.id.card_er_wallet, WalletActivity.class, "card_er_wallet"},
                {R.id.txt_contact_us, ContactUsActivity.class, null}, {R.id.txt_support, AboutUsActivity.class, null}};
        for (Object[] card : cards) {
            // getNextStartedActivity removes the recorded intent, so each loop step sees only the
            // launch its own click caused.
            a.findViewById((Integer) card[0]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) card[1]).getName(), next.getComponent().getClassName());
            assertEquals(card[2], next.getStringExtra("option"));
        }
        a.findViewById(R.id.txt_rate_this_app).performClick();
        // The market URI is built from the running package name.
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        a.findViewById(R.id.img_share).performClick();
        // Share starts a chooser; the send intent sits inside it under EXTRA_INTENT, and only its
        // text is checked for the store path.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + a.getPackageName()));
    }

    @Test
    public void subscriptionAndTrackOrderDialogs() {
        MyAccountActivity a = open();
        a.findViewById(R.id.card_my_subscriptions).performClick();
        Dialog subs = ShadowDialog.getLatestDialog();
        assertEquals("Subscribed", ((android.widget.TextView) subs.findViewById(R.id.txt_subs_notification)).getText().toString());
        assertEquals("Un-Subscribed", ((android.widget.TextView) subs.findViewById(R.id.txt_product_avail)).getText().toString());
        // Edit closes the dialog and adds the edit form under the tag edit_profile; the fragment
        // shows up later, so the test waits instead of checking at once.
        subs.findViewById(R.id.btn_edit).performClick();
        waitUntil("the edit form", () -> a.getSupportFragmentManager().findFragmentByTag("edit_profile") != null);
        assertFalse(subs.isShowing());
        // Return from the edit form before using the account cards again.
        a.onBack();

        a.findViewById(R.id.card_track_order).performClick();
        Dialog track = ShadowDialog.getLatestDialog();
        // An empty order id sets the field error and starts no activity.
        track.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter order Id", ((TextInputLayout) track.findViewById(R.id.input_order_id)).getError().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        ((EditText) track.findViewById(R.id.edt_order_id)).setText("O5001");
        // With an id, the dialog opens order details in track mode and passes the order as a JSON
        // string holding the typed id.
        track.findViewById(R.id.btn_submit).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("trackOrder", next.getStringExtra("option"));
        assertTrue(next.getStringExtra("order").contains("\"orderId\":\"O5001\""));
        assertNotNull(a);
    }
}
