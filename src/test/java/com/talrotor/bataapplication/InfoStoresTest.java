/*
 * Tests the store locator. With a network, the backend's four stores are listed, and tapping one
 * shows its address in the header. Without one, the screen shows the no-connection message and
 * sends no request. The backend's call log proves exactly one request in the first case and none
 * in the second.
 */
package com.talrotor.bataapplication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoStoresTest extends ShopTestBase {

    /**
     * The third store's listed name, which is also the address shown once it is chosen.
     */
    private static final String CONNAUGHT_PLACE = "Stride Store, 7 Connaught Place, New Delhi 110001";

    @Test
    public void storesAreListedAndATapShowsTheChosenStore() {
        StoreLocatorActivity activity = launch(StoreLocatorActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A child count above two means at least three rows are laid out, which is needed before
        // the third is read.
        waitUntil("the stores", () -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 2);
        assertEquals("Select a store to see its address", text(activity, R.id.txt_store_address));
        TextView third = list.getChildAt(2).findViewById(R.id.txt_store_name);
        assertEquals(CONNAUGHT_PLACE, third.getText().toString());

        list.getChildAt(2).findViewById(R.id.card_view).performClick();
        assertEquals(CONNAUGHT_PLACE, text(activity, R.id.txt_store_address));
        // Choosing a store makes no further request; the list fetch is the only call.
        assertEquals(java.util.List.of("GetStoreList"), stubs.shop().calls);
    }

    @Test
    public void withoutNetworkNoStoresAreAskedFor() {
        // Null active network info is how the shadowed `ConnectivityManager` reports no
        // connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StoreLocatorActivity activity = launch(StoreLocatorActivity.class);
        assertTrue(texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.no_internet_connection)));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(stubs.shop().calls.isEmpty());
    }
}
