/*
 * Walks the address book against the shop backend from stubs.shop(), where signed-in user U1001
 * starts with one saved address. The tests add, edit and delete an address through the form. They
 * also check that an unknown pincode blocks saving, that a pull refresh reloads the list or shows
 * a load error, and that a failed save keeps the form's values. The helpers wait on list texts and
 * on the fragments tagged address_list and add_address, because backend answers arrive
 * asynchronously.
 */
package com.talrotor.bataapplication;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.talrotor.bataapplication.fragment.address.AddressListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My addresses: MyAddressActivity with AddressListFragment and AddAddressFragment. */
public class AccountAddressTest extends ShopTestBase {

    /**
     * Signs in, opens the screen and waits until the starting address is listed, so every test
     * begins from a loaded list.
     */
    private MyAddressActivity open() {
        signIn();
        MyAddressActivity a = launch(MyAddressActivity.class);
        waitUntil("the saved address", () -> listed(a, "12 MG Road"));
        return a;
    }

    /**
     * Joins every text in the list with | and searches for a substring, so part of one row's text
     * is enough for a match.
     */
    private static boolean listed(MyAddressActivity a, String part) {
        return String.join("|", texts(a.findViewById(R.id.recycler_view))).contains(part);
    }

    /**
     * Waits until the add_address fragment exists and has a view, because both adding and editing
     * open it asynchronously.
     */
    private static View form(MyAddressActivity a) {
        waitUntil("the address form", () -> a.getSupportFragmentManager().findFragmentByTag("add_address") != null
                && a.getSupportFragmentManager().findFragmentByTag("add_address").getView() != null);
        return a.getSupportFragmentManager().findFragmentByTag("add_address").getView();
    }

    private static void type(View form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    private static String field(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /**
     * Picks a row by its position among the list's current child views, so index 0 is the first
     * address shown.
     */
    private static View row(MyAddressActivity a, int index) {
        return ((androidx.recyclerview.widget.RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(index);
    }

    @Test
    public void addEditAndDeleteAnAddress() {
        MyAddressActivity a = open();
        shadowOf(a).clickMenuItem(R.id.action_add);
        View f = form(a);
        type(f, R.id.edt_first_name, "Asha");
        type(f, R.id.edt_last_name, "Rao");
        type(f, R.id.edt_address1, "4 Janpath");
        type(f, R.id.edt_address2, "Connaught Place");
        type(f, R.id.edt_mobile, "9876543210");
        type(f, R.id.edt_pincode, "110001");
        // Typing the pincode starts a lookup that fills in city and state; the test waits for both
        // before saving.
        waitUntil("city and state", () -> field(f, R.id.edt_city).equals("New Delhi") && field(f, R.id.edt_state).equals("Delhi"));
        f.findViewById(R.id.btn_save).performClick();
        waitUntil("the new address listed", () -> listed(a, "4 Janpath, Connaught Place, New Delhi, Delhi, 110001"));
        // After the save, the form fragment is gone and the backend holds two addresses. The new
        // one is second and has India as its country, although no country was typed.
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("add_address"));
        List<ShopBackend.Address> saved = stubs.shop().addresses("U1001");
        assertEquals(2, saved.size());
        assertEquals("India", saved.get(1).country);

        row(a, 1).findViewById(R.id.btn_edit).performClick();
        View e = form(a);
        // Opening the edit form rechecks the stored pincode behind a dialog; waiting for the
        // dialog to close keeps the edits from racing the lookup.
        waitUntil("the pincode checked", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("4 Janpath", field(e, R.id.edt_address1));
        type(e, R.id.edt_address1, "6 Janpath");
        e.findViewById(R.id.btn_save).performClick();
        waitUntil("the edit listed", () -> listed(a, "6 Janpath"));
        assertEquals("6 Janpath", stubs.shop().addresses("U1001").get(1).address1);

        // Removal asks first, and only the confirm dialog's positive button deletes, leaving just
        // the edited address.
        row(a, 0).findViewById(R.id.btn_remove).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the removal", () -> !listed(a, "12 MG Road"));
        assertEquals(1, stubs.shop().addresses("U1001").size());
        assertEquals("6 Janpath", stubs.shop().addresses("U1001").get(0).address1);
    }

    @Test
    public void unknownPincodeBlocksSavingAndPullRefreshes() {
        MyAddressActivity a = open();
        shadowOf(a).clickMenuItem(R.id.action_add);
        View f = form(a);
        type(f, R.id.edt_first_name, "Asha");
        type(f, R.id.edt_last_name, "Rao");
        type(f, R.id.edt_address1, "1 Nowhere Lane");
        type(f, R.id.edt_address2, "Outskirts");
        type(f, R.id.edt_city, "Somewhere");
        type(f, R.id.edt_state, "Unknown");
        type(f, R.id.edt_mobile, "9876543210");
        // An unknown pincode makes the lookup fail: the error text shows and the typed city is
        // cleared, so the city is typed again before saving.
        type(f, R.id.edt_pincode, "999999");
        waitUntil("the lookup refused", () -> texts(a.getWindow().getDecorView()).contains("Error in loading address"));
        assertEquals("", field(f, R.id.edt_city));
        type(f, R.id.edt_city, "Somewhere");
        type(f, R.id.edt_state, "Unknown");
        f.findViewById(R.id.btn_save).performClick();
        // Saving stops at the pincode check: the error is set on the pincode input, no AddAddress
        // call reaches the backend, and the backend still holds one address.
        assertEquals("Enter valid pincode", ((TextInputLayout) f.findViewById(R.id.input_pincode)).getError().toString());
        assertFalse(stubs.shop().calls.contains("AddAddress"));
        assertEquals(1, stubs.shop().addresses("U1001").size());

        // Back on the list, one refresh must make exactly one more GetAddressList call and stop
        // the refresh spinner.
        a.onBack();
        long before = stubs.shop().calls.stream().filter("GetAddressList"::equals).count();
        ((AddressListFragment) a.getSupportFragmentManager().findFragmentByTag("address_list")).onRefresh();
        waitUntil("the list reloaded", () -> stubs.shop().calls.stream().filter("GetAddressList"::equals).count() == before + 1
                && !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) a.findViewById(R.id.layout_refresh)).isRefreshing());
        assertTrue(listed(a, "12 MG Road"));

        // A garbled GetAddressList reply empties the list and shows the load error.
        stubs.shop().garbledResponse.add("GetAddressList");
        ((AddressListFragment) a.getSupportFragmentManager().findFragmentByTag("address_list")).onRefresh();
        waitUntil("the load error", () -> !listed(a, "12 MG Road"));
        assertTrue(texts(a.getWindow().getDecorView()).contains("Error in loading address"));
    }

    @Test
    public void failedSaveKeepsTheForm() {
        MyAddressActivity a = open();
        // With AddAddress failing, saving an edit shows the update error, and the form keeps the
        // address it had.
        stubs.shop().failing.add("AddAddress");
        row(a, 0).findViewById(R.id.btn_edit).performClick();
        View e = form(a);
        waitUntil("the pincode checked", () -> !ShadowDialog.getLatestDialog().isShowing());
        e.findViewById(R.id.btn_save).performClick();
        waitUntil("the save error", () -> texts(a.getWindow().getDecorView()).contains("Error in updating address"));
        assertEquals("12 MG Road", field(e, R.id.edt_address1));
    }
}
