/*
 * Checks forgot-password from the log-in form and change-password from the profile, both against
 * the shop backend. Forgot-password refuses an unknown address. For a known address, it closes the
 * sign-in screen, shows a toast and records one reset mail. Change-password rejects a new password
 * that is too short before any call, and the backend rejects a wrong old password. After a real
 * change, only the new password logs in.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Forgot password (from the log-in form) and change password (from the profile). */
public class AccountPasswordTest extends ShopTestBase {

    /**
     * Waits until the fragment with this tag exists and has a view, then returns that view; the
     * tag also serves as the wait's label.
     */
    private static View shown(androidx.fragment.app.FragmentActivity a, String tag) {
        waitUntil(tag, () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void send(View form, String email) {
        ((EditText) form.findViewById(R.id.edt_email)).setText(email);
        form.findViewById(R.id.btn_send_link).performClick();
    }

    @Test
    public void forgotPasswordSendsTheMailForAKnownAddressOnly() {
        // Opened with the option account, the sign-in screen finishes once the reset mail is sent,
        // and the test uses that as its signal.
        SignInActivity a = launch(SignInActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)
                .putExtra("option", "account"));
        a.findViewById(R.id.txt_forgot_password).performClick();
        View form = shown(a, "forgot_password");

        send(form, "nobody@shop.example");
        waitUntil("the refusal", () -> texts(a.getWindow().getDecorView()).contains("Invalid user!!"));
        assertFalse(a.isFinishing());
        send(form, "user@shop.example");
        waitUntil("closed", a::isFinishing);
        assertEquals("Email successfully sent to your registered Email Id", ShadowToast.getTextOfLatestToast());
        // Only the known address was recorded as a reset; the refused one left nothing.
        assertEquals(Arrays.asList("user@shop.example"), stubs.shop().passwordResets());
    }

    private static void change(View form, String oldPassword, String newPassword) {
        ((EditText) form.findViewById(R.id.edt_old_password)).setText(oldPassword);
        ((EditText) form.findViewById(R.id.edt_new_password)).setText(newPassword);
        form.findViewById(R.id.btn_update).performClick();
    }

    @Test
    public void changePasswordNeedsTheOldOneAndALongNewOne() {
        signIn();
        com.evnoza.common.helper.ApplicationHelper.getInstance().setOrder(new com.evnoza.common.model.Order());
        MyAccountActivity a = launch(MyAccountActivity.class);
        a.findViewById(R.id.btn_change_password).performClick();
        View form = shown(a, "change_password");

        // A five-letter new password gets the length error on the new-password input before
        // anything is sent.
        change(form, "secret1", "short");
        assertEquals("Password contain at least 5 char", ((TextInputLayout) form.findViewById(R.id.input_new_password)).getError().toString());
        change(form, "wrong12", "newpass7");
        waitUntil("the refusal", () -> texts(a.getWindow().getDecorView()).contains("Error in updating password old password does not match"));
        // The refused change leaves the backend password as it was.
        assertEquals("secret1", stubs.shop().user("U1001").password);

        change(form, "secret1", "newpass7");
        waitUntil("the change", () -> "Your password has been changed.".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil("back on the profile", () -> a.getSupportFragmentManager().findFragmentByTag("change_password") == null);
        assertEquals("newpass7", stubs.shop().user("U1001").password);

        // Logs in with each password in turn on a new sign-in screen: the old password must leave
        // the screen open, and the new one must finish it.
        SignInActivity s = launch(SignInActivity.class);
        for (String password : new String[]{"secret1", "newpass7"}) {
            ((EditText) s.findViewById(R.id.edt_email)).setText("user@shop.example");
            ((EditText) s.findViewById(R.id.edt_password)).setText(password);
            s.findViewById(R.id.btn_log_in).performClick();
            // A log-in counts as answered once its progress dialog has closed.
            waitUntil("the answer to " + password, () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(password, password.equals("newpass7"), s.isFinishing());
        }
    }
}
