/*
 * Drives the partner registration form through its success path and its refusals against the shop
 * backend in `stubs`. Every form is filled through `fill`, which sets name, email and mobile from
 * its arguments but always sets city and state to fixed values, and is then submitted.
 * `assertRefused` checks for a field error and for no dialog, while `successDialog` skips the
 * progress dialog so only the result dialog counts. The second test depends on order: the first
 * registration must be stored before a second form reuses its mobile, so the duplicate check has a
 * partner to match.
 */
package com.talrotor.bataapplication;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: BecomeAPartnerActivity sends the form and shows the success dialog; its checks refuse bad input. */
public class ClubPartnerTest extends ShopTestBase {

    @Test
    public void formIsSentAndSuccessShown() {
        // City is not an argument of `fill`; it comes from the fixed value there, which the stored
        // partner's city assertion below relies on.
        BecomeAPartnerActivity activity = fill(launch(BecomeAPartnerActivity.class), "Vikram Shah", "vikram@shop.example", "9988776655");
        activity.findViewById(R.id.btn_submit).performClick();
        waitUntil("the success dialog", () -> successDialog() != null);
        AlertDialog dialog = successDialog();
        assertEquals("Partner Registered Successfully", shadowOf(dialog).getTitle().toString());
        // Exactly one stored partner shows that one submit made one registration.
        assertEquals(1, stubs.shop().partners().size());
        assertEquals("9988776655", stubs.shop().partners().get(0).mobile);
        assertEquals("Pune", stubs.shop().partners().get(0).city);
        // Pressing the dialog's positive button is what closes the form, so `isFinishing` turns
        // true only after it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the form closed", activity::isFinishing);
    }

    @Test
    public void checksRefuseBadInputAndServerRefusalIsToasted() {
        BecomeAPartnerActivity activity = launch(BecomeAPartnerActivity.class);
        // All three refusals reuse one activity, and `fill` overwrites every field, so only the
        // field under test is bad each time; a single space counts as no name, and the nine-digit
        // mobile is refused where ten digits pass.
        assertRefused(fill(activity, " ", "a@b.example", "9988776655"), R.id.input_name, R.string.please_specify_your_name);
        assertRefused(fill(activity, "Vikram", "vikram at shop", "9988776655"), R.id.input_email, R.string.please_enter_a_valid_email_id);
        assertRefused(fill(activity, "Vikram", "vikram@shop.example", "998877665"), R.id.input_mobile, R.string.please_enter_valid_mobile_no);
        // None of the refused forms reached the backend, so its partner list is still empty.
        assertTrue(stubs.shop().partners().isEmpty());

        // a second form with a registered partner's mobile: the backend's message is toasted
        fill(activity, "Vikram", "vikram@shop.example", "9988776655").findViewById(R.id.btn_submit).performClick();
        // The first registration must be stored before the second form is sent, or the same mobile
        // would not be found as already registered.
        waitUntil("the first registration", () -> successDialog() != null);
        BecomeAPartnerActivity again = fill(launch(BecomeAPartnerActivity.class), "Other", "other@shop.example", "9988776655");
        again.findViewById(R.id.btn_submit).performClick();
        waitUntil("the refusal", () -> "partner already registered".equals(ShadowToast.getTextOfLatestToast()));
        // The refused duplicate adds nothing, so the count stays at one.
        assertEquals(1, stubs.shop().partners().size());
    }

    /** The latest dialog unless it is the progress dialog of the request. */
    private static AlertDialog successDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // `android.app.ProgressDialog` extends `AlertDialog`, so without this check the request's
        // progress dialog would be taken for the result.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    private void assertRefused(BecomeAPartnerActivity activity, int input, int message) {
        activity.findViewById(R.id.btn_submit).performClick();
        // If the field carries no error, `getError` returns null and `toString` throws, so a
        // missing error also fails the test.
        assertEquals(activity.getString(message), ((TextInputLayout) activity.findViewById(input)).getError().toString());
        // No dialog at all means the request never started.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static BecomeAPartnerActivity fill(BecomeAPartnerActivity activity, String name, String email, String mobile) {
        ((EditText) activity.findViewById(R.id.edt_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.edt_city)).setText("Pune");
        ((EditText) activity.findViewById(R.id.edt_state)).setText("Maharashtra");
        return activity;
    }
}
