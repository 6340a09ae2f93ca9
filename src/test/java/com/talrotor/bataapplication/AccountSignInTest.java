/*
 * Robolectric tests for signing in. open() launches the sign-in activity with an "option" extra,
 * and logIn() types the credentials and clicks the button. The tests then check three things:
 * which activity follows, the ordered list of backend calls the shop stub recorded, and what
 * ApplicationHelper keeps. A guest cart placed in the cached order before login is expected to
 * reach the user's server cart after the Login call. The route test resets the stubs before each
 * route so the call list is checked per route.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.widget.EditText;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.SubOrder;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign in: SignInActivity with LogInFragment, the cart merge, where each option leads, "remember me". */
public class AccountSignInTest extends ShopTestBase {

    /**
     * The option extra decides which screen opens after a successful login.
     */
    private SignInActivity open(String option) {
        return launch(SignInActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class)
                .putExtra("option", option));
    }

    /**
     * The click runs the form checks first; a malformed email sends no request at all, as the last
     * test shows.
     */
    private static void logIn(SignInActivity a, String email, String password) {
        ((EditText) a.findViewById(R.id.edt_email)).setText(email);
        ((EditText) a.findViewById(R.id.edt_password)).setText(password);
        a.findViewById(R.id.btn_log_in).performClick();
    }

    @Test
    public void loginMergesGuestCartGoesOnAndIsRemembered() {
        // Takes the first variant of the first listed product so the guest line names a SKU the
        // shop stub knows; an empty catalogue would throw here rather than fail an assert.
        ShopBackend.Pil pil = stubs.shop().variants(stubs.shop().products().iterator().next().productId).get(0);
        SubOrder line = new SubOrder();
        line.setPilSkuCode(pil.pilSkuCode);
        line.setQuantity(1L);
        // Copied into an ArrayList so the sub-order list is resizable, unlike the fixed-size view
        // Arrays.asList returns.
        List<SubOrder> lines = new ArrayList<>(Arrays.asList(line));
        Order guest = new Order();
        guest.setSubOrders(lines);
        ApplicationHelper.getInstance().setOrder(guest);

        SignInActivity a = open("checkout");
        // Ticking remember me before login is what makes the later open pre-fill both fields.
        a.findViewById(R.id.chk_remember_me).performClick();
        logIn(a, "user@shop.example", "secret1");
        // The checkout option leads to address selection.
        Intent next = nextStarted(a);
        assertEquals(ChooseAddressActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Login first, then ProcessSubOrder; comparing the whole list also proves no other call
        // was made.
        assertEquals(Arrays.asList("Login", "ProcessSubOrder"), stubs.shop().calls);
        // The guest line's SKU now sits in the signed-in user's server bag.
        assertEquals(pil.pilSkuCode, stubs.shop().cart("U1001").bag.get(0).pilSkuCode);
        assertEquals("U1001", ApplicationHelper.getInstance().getUser(a).getUserId());
        assertTrue(ApplicationHelper.getInstance().getAppDetails().getLogin(a));

        // A fresh sign-in activity reads the remembered email and password back into the fields.
        SignInActivity again = open("account");
        assertEquals("user@shop.example", text(again, R.id.edt_email));
        assertEquals("secret1", text(again, R.id.edt_password));
    }

    @Test
    public void eachOptionLeadsToItsScreenAfterFetchingTheCart() {
        // Each row is an option and the expected next activity name; null means the activity
        // finishes without starting anything, as for testimonial and the empty option.
        String[][] routes = {{"account", HomeActivity.class.getName()}, {"orders", MyOrdersActivity.class.getName()},
                {"wishlist", CartActivity.class.getName()}, {"cart", CartActivity.class.getName()},
                {"testimonial", null}, {"", null}};
        for (String[] route : routes) {
            stubs.reset();
            SignInActivity a = open(route[0]);
            logIn(a, "user@shop.example", "secret1");
            // The test polls for finishing instead of using nextStarted, because some routes start
            // nothing.
            waitUntil("signed in by " + route[0], a::isFinishing);
            Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
            // The option is the assertion message, so a failure names the route.
            assertEquals(route[0], route[1], next == null ? null : next.getComponent().getClassName());
            // Only the cart-screen routes are checked for passing their option on as an extra.
            if (next != null && route[1].equals(CartActivity.class.getName())) {
                assertEquals(route[0], next.getStringExtra("option"));
            }
            // Even with no guest cart, every route makes ProcessSubOrder after Login.
            assertEquals(Arrays.asList("Login", "ProcessSubOrder"), stubs.shop().calls);
        }
    }

    @Test
    public void wrongPasswordAndMalformedEmailAreRefused() {
        SignInActivity a = open("account");
        // The email lacks a domain suffix, so validation refuses it before any backend call.
        logIn(a, "user@shop", "secret1");
        assertEquals("Enter valid email address", ((TextInputLayout) a.findViewById(R.id.input_email)).getError().toString());
        assertTrue(stubs.shop().calls.isEmpty());

        // A refused password keeps the activity open and stores neither the login flag nor a user.
        logIn(a, "user@shop.example", "wrong12");
        waitUntil("the invalid-credentials message", () -> texts(a.getWindow().getDecorView())
                .contains("Invalid credentials. Please try again with a valid username or password"));
        assertFalse(a.isFinishing());
        assertFalse(ApplicationHelper.getInstance().getAppDetails().getLogin(a));
        assertNull(ApplicationHelper.getInstance().getUser(a));

        // a reply without a user is refused too
        stubs.shop().failing.add("Login");
        // Completion is detected by a second recorded Login plus the progress dialog having
        // closed; the count alone could match before the reply is handled.
        logIn(a, "user@shop.example", "secret1");
        waitUntil("the empty reply", () -> Collections.frequency(stubs.shop().calls, "Login") == 2
                && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        assertNull(ApplicationHelper.getInstance().getUser(a));
    }
}
