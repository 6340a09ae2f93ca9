/*
 * Follows the club tab for a signed-out user through both routes to membership. The "option" extra
 * carries the route: the tab sends "bata_club" to sign-in, which returns to the club screen with
 * "logged_in", while sign-up returns with "signed_up". Each relaunch of `BataClubActivity` with
 * the returned intent is what the points checks run against. The sign-up test spans three backends
 * in `stubs`: the OTP is read from the rewards one, the verification code from the shop user's
 * record, and membership from the third. Its steps must run in order, each waiting for the
 * previous request's dialog to close.
 */
package com.talrotor.bataapplication;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the Bata Club tab, signed out, and the sign-in and sign-up round trips with option "bata_club". */
public class ClubTabTest extends ShopTestBase {

    @Test
    public void signedOutTabSignsInAndComesBackWithPoints() {
        HomeActivity home = launch(HomeActivity.class, nextStarted(launch(SplashActivity.class)));
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_bata_club);
        Intent tab = nextStarted(home);
        assertTrue(home.isFinishing());

        BataClubActivity club = launch(BataClubActivity.class, tab);
        // Signed out, the points text shows the sign-in message and the credits button is hidden.
        assertEquals(club.getString(R.string.bata_club_sign_in_message), text(club, R.id.txt_points));
        assertEquals(View.GONE, club.findViewById(R.id.btn_my_credits).getVisibility());
        club.findViewById(R.id.btn_sign_in).performClick();
        Intent signIn = nextStarted(club);
        assertEquals("bata_club", signIn.getStringExtra("option"));

        SignInActivity login = launch(SignInActivity.class, signIn);
        ((EditText) login.findViewById(R.id.edt_email)).setText("user@shop.example");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        // Because the login screen was opened with "bata_club", logging in returns to the club
        // screen rather than home, and the login screen finishes.
        login.findViewById(R.id.btn_log_in).performClick();
        Intent back = nextStarted(login);
        assertEquals(BataClubActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("logged_in", back.getStringExtra("option"));
        assertTrue(login.isFinishing());

        BataClubActivity member = launch(BataClubActivity.class, back);
        // The points appear only after they load, hence the wait; 400 is the balance the backend
        // holds for this user.
        waitUntil("the member's points", () -> text(member, R.id.txt_points).equals("400 Points"));
        // For a member the buttons swap: sign-in is hidden and credits is shown and opens
        // `MyCreditsActivity`.
        assertEquals(View.GONE, member.findViewById(R.id.btn_sign_in).getVisibility());
        member.findViewById(R.id.btn_my_credits).performClick();
        assertEquals(MyCreditsActivity.class.getName(), nextStarted(member).getComponent().getClassName());

        ((BottomNavigationView) member.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        assertEquals(HomeActivity.class.getName(), nextStarted(member).getComponent().getClassName());
        assertTrue(member.isFinishing());
    }

    @Test
    public void signUpFromTheTabJoinsTheClubAndComesBack() {
        // Launched with no option extra, the screen shows the signed-out state, so its sign-in
        // button is there to click.
        BataClubActivity club = launch(BataClubActivity.class);
        club.findViewById(R.id.btn_sign_in).performClick();
        SignInActivity login = launch(SignInActivity.class, nextStarted(club));
        login.findViewById(R.id.txt_dont_have_account).performClick();
        SignUpActivity signUp = launch(SignUpActivity.class, nextStarted(login));
        // The sign-up screen opens with a dialog while the loyalty token loads; fields are filled
        // only after it closes.
        waitUntil("the loyalty token", () -> !ShadowDialog.getLatestDialog().isShowing());

        String mobile = "9123456780";
        set(signUp, R.id.edt_email, "ravi@shop.example");
        set(signUp, R.id.edt_password, "secret9");
        set(signUp, R.id.edt_first_name, "Ravi");
        set(signUp, R.id.edt_last_name, "Kumar");
        set(signUp, R.id.edt_mobile, mobile);
        // Ticking the club box is what makes verification also register the user with the club.
        signUp.findViewById(R.id.chk_register_to_bata_club).performClick();
        signUp.findViewById(R.id.btn_sent_otp).performClick();
        // Both parts are needed: the code must exist for this mobile, and the sending request's
        // dialog must be gone before the code is typed.
        waitUntil("the sign-up OTP", () -> stubs.easyRewardz().lastCode(mobile) != null
                && !ShadowDialog.getLatestDialog().isShowing());
        set(signUp, R.id.edt_otp, stubs.easyRewardz().lastCode(mobile));
        signUp.findViewById(R.id.btn_sign_up).performClick();
        // The verify field exists only once sign-up succeeds, so its presence marks the next step.
        waitUntil("the verify form", () -> signUp.findViewById(R.id.edt_code) != null);

        set(signUp, R.id.edt_code, stubs.shop().user("ravi@shop.example").verificationCode);
        signUp.findViewById(R.id.btn_verify).performClick();
        // A one-slot array lets the lambda keep the dialog it saw, since a lambda can only capture
        // effectively final locals.
        Dialog[] joined = new Dialog[1];
        // The latest dialog may still be a progress dialog; only an appcompat `AlertDialog` is the
        // result.
        waitUntil("the club registration", () -> (joined[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog);
        assertTrue(texts(joined[0].getWindow().getDecorView()).contains("Successfully registered to Bata Club."));
        assertTrue(stubs.capillary().isMember(mobile));
        ((AlertDialog) joined[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent back = nextStarted(signUp);
        assertEquals("signed_up", back.getStringExtra("option"));
        BataClubActivity member = launch(BataClubActivity.class, back);
        // A new member starts at 0 points.
        waitUntil("the new member's points", () -> text(member, R.id.txt_points).equals("0 Points"));
    }

    private static void set(android.app.Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}
