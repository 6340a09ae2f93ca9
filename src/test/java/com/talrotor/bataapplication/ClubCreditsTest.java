/*
 * Tests MyCreditsActivity for a club member and a non-member. A signed-in member sees the balance,
 * name, mobile and two transactions; launchAsNonMember gives the user a mobile the club stub does
 * not know, which makes the activity show a register dialog, found by registerDialog. Registering
 * checks the number, creates the customer at the stub with the user id as external id, and OK on
 * the success alert reloads the account for the number registered. The last test checks that a
 * reused transaction row keeps nothing from an earlier bind.
 */
package com.talrotor.bataapplication;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.User;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.talrotor.bataapplication.adapter.TransactionAdapter;
import com.talrotor.bataapplication.loyalty.Transaction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: MyCreditsActivity shows the member's points, name and transactions, or registers a non-member. */
public class ClubCreditsTest extends ShopTestBase {

    @Test
    public void memberSeesPointsNameAndTransactions() {
        signIn();
        MyCreditsActivity credits = launch(MyCreditsActivity.class);
        // The list fills only after the loyalty reply, so the test waits on the adapter count
        // before reading the header texts.
        waitUntil("the transactions", () -> ((RecyclerView) credits.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);
        assertEquals("400 Points", text(credits, R.id.txt_credit_points));
        assertEquals("Asha Rao", text(credits, R.id.txt_user_name));
        assertEquals("Mobile : 9876543210", text(credits, R.id.txt_mobile));
        // Rows are laid out after the adapter has data, so their texts are awaited as well.
        waitUntil("the rows on screen", () -> texts(credits.findViewById(R.id.recycler_view)).contains("Order ID : BL100587"));
        assertTrue(texts(credits.findViewById(R.id.recycler_view)).contains("Points Redeemed : 50"));
    }

    @Test
    public void nonMemberRegistersThroughTheDialogAndReloads() {
        MyCreditsActivity credits = launchAsNonMember();
        Dialog register = registerDialog();
        EditText mobile = register.findViewById(R.id.edt_mobile);
        // The mobile field is prefilled with the signed-in user's mobile.
        assertEquals("9123456780", mobile.getText().toString());

        // A five-digit number is refused: the field shows its error, the dialog stays open and no
        // member is created.
        mobile.setText("91234");
        register.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter valid mobile number",
                ((TextInputLayout) register.findViewById(R.id.input_mobile)).getError().toString());
        assertTrue(register.isShowing());
        assertFalse(stubs.capillary().isMember("91234"));

        mobile.setText("9123456780");
        register.findViewById(R.id.btn_submit).performClick();
        Dialog[] done = new Dialog[1];
        // The lambda stores the latest dialog in the one-element array, as it cannot assign a
        // local; the wait ends once that dialog is an AlertDialog, the success message.
        waitUntil("the registration", () -> (done[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog);
        assertTrue(texts(done[0].getWindow().getDecorView()).contains("Successfully registered to Bata Club."));
        // The new club customer is linked to the app user through external_id U1001.
        assertEquals("U1001", stubs.capillary().customer("9123456780").get("external_id"));
        ((AlertDialog) done[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK reloads the account; the new member starts at 0 points and keeps the user's name.
        waitUntil("the reloaded account", () -> text(credits, R.id.txt_credit_points).equals("0 Points"));
        assertEquals("Asha Rao", text(credits, R.id.txt_user_name));
    }

    @Test
    public void registeringAnotherMobileReloadsThatMember() {
        MyCreditsActivity credits = launchAsNonMember();
        Dialog register = registerDialog();
        ((EditText) register.findViewById(R.id.edt_mobile)).setText("9111111111");
        register.findViewById(R.id.btn_submit).performClick();
        Dialog[] dialog = new Dialog[1];
        waitUntil("the registration", () -> (dialog[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog);
        ((AlertDialog) dialog[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the reloaded account", () -> text(credits, R.id.txt_mobile).equals("Mobile : 9111111111"));
        assertEquals("0 Points", text(credits, R.id.txt_credit_points));
    }

    @Test
    public void recycledRowDropsTheEarlierTransaction() {
        signIn();
        MyCreditsActivity credits = launch(MyCreditsActivity.class);
        RecyclerView list = credits.findViewById(R.id.recycler_view);
        waitUntil("the transactions", () -> list.getAdapter().getItemCount() == 2);
        TransactionAdapter adapter = (TransactionAdapter) list.getAdapter();
        // Swaps in a full transaction and one with only an empty points object, so the second
        // binds with every field missing.
        adapter.swap(Arrays.asList(new Gson().fromJson("{number:'BL1',amount:'999',billing_time:'2024-01-05',"
                + "points:{issued:'10',redeemed:'50'}}", Transaction.class), new Gson().fromJson("{points:{}}", Transaction.class)));
        TransactionAdapter.CustomViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        // Binding the empty transaction into the row that held the full one must leave no text at
        // all.
        adapter.onBindViewHolder(row, 1);
        assertEquals(Collections.emptyList(), texts(row.itemView));
    }

    /** Signs in the known user under a mobile number the club does not know, and opens the credits. */
    private MyCreditsActivity launchAsNonMember() {
        User user = signIn();
        // The changed user is stored through setUser so the activity reads the unknown mobile.
        user.setMobile("9123456780");
        ApplicationHelper.getInstance().setUser(RuntimeEnvironment.getApplication(), user);
        return launch(MyCreditsActivity.class);
    }

    private Dialog registerDialog() {
        Dialog[] register = new Dialog[1];
        // Waits for a showing dialog that holds the mobile field, so no other dialog is taken for
        // the register dialog.
        waitUntil("the register dialog", () -> (register[0] = ShadowDialog.getLatestDialog()) != null
                && register[0].isShowing() && register[0].findViewById(R.id.edt_mobile) != null);
        return register[0];
    }
}
