/*
 * Robolectric tests for sign-up. open() launches with an option extra and waits for the
 * loyalty-token progress dialog to close. fill() types the form, and sendAndSignUp() requests an
 * OTP, copies the code the loyalty stub recorded for that mobile into the OTP field and submits. A
 * successful SignUp brings up the verify screen, detected by edt_code appearing; verify() then
 * enters the code the shop stub stored for the user. The tests follow this chain to the
 * club-registration dialog, the route chosen by the option and the login state, and also check
 * form errors, a taken account and resending the code.
 */
package com.talrotor.bataapplication;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evnoza.common.helper.ApplicationHelper;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign up: SignUpActivity with SignUpFragment (loyalty OTP chain, SignUp) and VerifySignUpFragment. */
public class AccountSignUpTest extends ShopTestBase {

    /**
     * Differs from the existing member's mobile, so sign-up goes ahead; the one-digit-shorter
     * number below trips the mobile rule instead.
     */
    private static final String MOBILE = "9123456780";

    private SignUpActivity open(String option) {
        SignUpActivity a = launch(SignUpActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)
                .putExtra("option", option));
        // The latest dialog here is the token request's progress dialog; once it closes, the
        // request has finished and the form can be used.
        waitUntil("the loyalty token", () -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static void fill(SignUpActivity a, String email, String password, String mobile) {
        ((EditText) a.findViewById(R.id.edt_email)).setText(email);
        ((EditText) a.findViewById(R.id.edt_password)).setText(password);
        ((EditText) a.findViewById(R.id.edt_first_name)).setText("Ravi");
        ((EditText) a.findViewById(R.id.edt_last_name)).setText("Kumar");
        ((EditText) a.findViewById(R.id.edt_mobile)).setText(mobile);
    }

    /** Send OTP, type the code the loyalty stand-in sent, Sign up. */
    private void sendAndSignUp(SignUpActivity a, String mobile) {
        // Send OTP validates the form first, so bad input never reaches the loyalty service.
        a.findViewById(R.id.btn_sent_otp).performClick();
        // The stub must have recorded a code for this mobile and the progress dialog must be gone
        // before the code is read and typed.
        waitUntil("the OTP", () -> stubs.easyRewardz().lastCode(mobile) != null && !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) a.findViewById(R.id.edt_otp)).setText(stubs.easyRewardz().lastCode(mobile));
        // Sign up submits the form together with the typed OTP.
        a.findViewById(R.id.btn_sign_up).performClick();
    }

    private void verify(SignUpActivity a, String code) {
        ((EditText) a.findViewById(R.id.edt_code)).setText(code);
        // Submits the typed code on the verify screen.
        a.findViewById(R.id.btn_verify).performClick();
    }

    @Test
    public void newUserSignsUpVerifiesJoinsTheClubAndGoesOn() {
        // The orders option should end at the orders screen once the club dialog is confirmed.
        SignUpActivity a = open("orders");
        fill(a, "ravi@mail.example", "ravi123", MOBILE);
        a.findViewById(R.id.rdg_male).performClick();
        // Ticking the club box makes verification also register the user with the club service.
        a.findViewById(R.id.chk_register_to_bata_club).performClick();
        sendAndSignUp(a, MOBILE);
        waitUntil("the verify screen", () -> a.findViewById(R.id.edt_code) != null);
        // Checked before verification: the OTP chain has already made the mobile a loyalty member.
        assertTrue(stubs.easyRewardz().isMember(MOBILE));
        assertEquals("Male", stubs.shop().user("ravi@mail.example").gender);
        assertEquals(MOBILE, stubs.shop().user("ravi@mail.example").mobile);
        // The one pre-existing user plus the new one.
        assertEquals(2, stubs.shop().users().size());

        verify(a, stubs.shop().user("ravi@mail.example").verificationCode);
        // Waits for an AlertDialog specifically, because a progress dialog is also the latest
        // dialog while requests run.
        waitUntil("the club dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog club = ShadowDialog.getLatestDialog();
        assertTrue(texts(club.getWindow().getDecorView()).contains("Successfully registered to Bata Club."));
        // The club service's stub now holds the mobile as a member.
        assertTrue(stubs.capillary().isMember(MOBILE));
        ((AlertDialog) club).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Routing by option and finishing happen only after OK on the club dialog.
        assertEquals(MyOrdersActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(ApplicationHelper.getInstance().getAppDetails().getLogin(a));
        // The user is found here by mobile and above by email; both lookups reach the new record.
        assertEquals(stubs.shop().user(MOBILE).userId, ApplicationHelper.getInstance().getUser(a).getUserId());
        // The cart step runs after sign-up just as after sign-in.
        assertTrue(stubs.shop().calls.contains("ProcessSubOrder"));
    }

    @Test
    public void clubDownStillGoesOn() {
        // Marking the club host down makes club registration fail, yet confirming the dialog must
        // still route on.
        stubs.down.add("apac2.api.capillarytech.com");
        SignUpActivity a = open("orders");
        fill(a, "ravi@mail.example", "ravi123", MOBILE);
        a.findViewById(R.id.chk_register_to_bata_club).performClick();
        sendAndSignUp(a, MOBILE);
        waitUntil("the verify screen", () -> a.findViewById(R.id.edt_code) != null);
        verify(a, stubs.shop().user("ravi@mail.example").verificationCode);
        waitUntil("the club dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog club = ShadowDialog.getLatestDialog();
        // The failure is reported in the same dialog and blocks nothing.
        assertTrue(texts(club.getWindow().getDecorView()).contains("Registration to bata Club fail!!"));
        ((AlertDialog) club).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MyOrdersActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void knownMemberFillsTheFormAndATakenAccountIsRefused() {
        // An empty option gives no route after sign-in.
        SignUpActivity a = open("");
        fill(a, "other@mail.example", "other12", "9876543210");
        // The mobile belongs to the existing member, whose details the OTP reply writes into the
        // form over what fill typed.
        sendAndSignUp(a, "9876543210");
        // SignUp is refused because the account exists: no user is added and the verify screen
        // never appears.
        waitUntil("the refusal", () -> texts(a.getWindow().getDecorView()).contains("User already exist"));
        assertEquals("user@shop.example", text(a, R.id.edt_email));
        assertEquals("Asha", text(a, R.id.edt_first_name));
        assertEquals(1, stubs.shop().users().size());
        assertNull(a.findViewById(R.id.edt_code));
    }

    @Test
    public void formRulesRefuseBadInputBeforeAnyCode() {
        SignUpActivity a = open("");
        // ravi1 is five characters and is refused; ravi123, seven characters, passes on the next
        // attempt.
        fill(a, "ravi@mail.example", "ravi1", MOBILE);
        a.findViewById(R.id.btn_sent_otp).performClick();
        assertEquals("Password contain at least 5 char", ((TextInputLayout) a.findViewById(R.id.input_password)).getError().toString());
        // Nine digits break the mobile rule.
        fill(a, "ravi@mail.example", "ravi123", "912345678");
        a.findViewById(R.id.btn_sent_otp).performClick();
        assertEquals("Enter valid mobile number", ((TextInputLayout) a.findViewById(R.id.input_mobile)).getError().toString());
        // No code was recorded for either number, so validation stopped both attempts before the
        // OTP request.
        assertNull(stubs.easyRewardz().lastCode(MOBILE));
        assertNull(stubs.easyRewardz().lastCode("912345678"));
    }

    @Test
    public void wrongCodeIsRefusedAndResendIssuesANewOne() {
        SignUpActivity a = open("");
        fill(a, "ravi@mail.example", "ravi123", MOBILE);
        sendAndSignUp(a, MOBILE);
        waitUntil("the verify screen", () -> a.findViewById(R.id.edt_code) != null);
        String first = stubs.shop().user(MOBILE).verificationCode;
        // Picks a six-digit code that surely differs from the stored one.
        verify(a, "000000".equals(first) ? "111111" : "000000");
        // The refusal arrives from the server, so the test waits for the field error to appear.
        waitUntil("the refusal", () -> ((TextInputLayout) a.findViewById(R.id.input_code)).getError() != null);
        assertEquals("Incorrect code", ((TextInputLayout) a.findViewById(R.id.input_code)).getError().toString());
        assertFalse(ApplicationHelper.getInstance().getAppDetails().getLogin(a));

        // Resend makes a ResendOTP call, which stores a new code on the user and shows a
        // confirmation.
        a.findViewById(R.id.btn_resend).performClick();
        waitUntil("the new code", () -> texts(a.getWindow().getDecorView()).contains("Verification code sent"));
        String second = stubs.shop().user(MOBILE).verificationCode;
        assertNotEquals(first, second);
        assertTrue(stubs.shop().calls.contains("ResendOTP"));
        // The new code is accepted, which signs the user in.
        verify(a, second);
        waitUntil("signed in", a::isFinishing);
        assertTrue(ApplicationHelper.getInstance().getAppDetails().getLogin(a));
        // With an empty option, the activity finishes without starting another one.
        assertNull(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
    }
}
