/*
 * One Robolectric test walks SearchActivity through a blank query, a query with results, one with
 * none, and a result row opening the product list. A blank query is refused with an error on the
 * field and sends nothing, so three non-blank searches make exactly three GetSearchResult
 * requests.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.model.Category;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: matching names, a row opens the product list for it, no match shows the empty text. */
public class BrowseSearchTest extends ShopTestBase {

    @Test
    public void queryListsNamesNoMatchShowsEmptyAndRowOpensTheList() {
        SearchActivity search = launch(SearchActivity.class);
        EditText query = search.findViewById(R.id.edt_search);
        // Whitespace counts as empty, so the error is set on the EditText and no request goes out.
        query.setText("  ");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("Please enter a product to search", query.getError().toString());

        query.setText("pulse runner");
        search.findViewById(R.id.btn_search).performClick();
        RecyclerView list = search.findViewById(R.id.recycler_view);
        waitUntil("the results", () -> list.getAdapter().getItemCount() == 2);
        // With results the empty text is made invisible rather than gone.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.txt_empty).getVisibility());
        query.setText("umbrella");
        search.findViewById(R.id.btn_search).performClick();
        waitUntil("no results", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.txt_empty).getVisibility());

        query.setText("pulse runner");
        search.findViewById(R.id.btn_search).performClick();
        waitUntil("the results again", () -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View first = list.getLayoutManager().findViewByPosition(0);
        // Each result row shows only the matched name.
        assertEquals(Collections.singletonList("Pulse Sport Runner W"), texts(first));
        first.findViewById(R.id.card_view).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        // The row sends a JSON Category of type S named after the result, the kind the product
        // list treats as a search list, and the search screen finishes.
        Category category = new Gson().fromJson(next.getStringExtra("category"), Category.class);
        assertEquals("S", category.getCategoryType());
        assertEquals("Pulse Sport Runner W", category.getCategoryName());
        assertTrue(search.isFinishing());
        assertEquals(3, stubs.shop().calls.stream().filter("GetSearchResult"::equals).count());
    }
}
