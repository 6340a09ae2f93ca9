/*
 * Tests the testimonials list, its add dialog, and how its adapter rebinds a row. Signed in, the
 * floating button opens a dialog whose add button refuses blank text and otherwise sends the text
 * and closes. Signed out, the button shows a snackbar whose Login action opens sign-in with option
 * "testimonial". `withText` searches a view tree depth first for the first `TextView` whose text
 * equals the given string, and returns null when there is none. The last test drives the adapter
 * directly to show that binding a row to an empty testimonial leaves none of the earlier row's
 * text behind.
 */
package com.talrotor.bataapplication;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.model.Testimonial;
import com.google.android.material.textfield.TextInputLayout;
import com.talrotor.bataapplication.adapter.TestimonialAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 4: TestimonialsActivity lists testimonials; signed in it adds one, signed out it offers sign-in. */
public class ClubTestimonialsTest extends ShopTestBase {

    @Test
    public void signedInUserAddsTestimonial() {
        signIn();
        TestimonialsActivity activity = launch(TestimonialsActivity.class);
        // The item count can reach three before rows are laid out, so the second wait checks that
        // a name is actually on screen.
        waitUntil("the testimonials", () -> ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3);
        waitUntil("the rows on screen", () -> texts(activity.findViewById(R.id.recycler_view)).contains("Meera Iyer"));

        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText feedback = dialog.findViewById(R.id.edt_feedback);
        // Spaces alone are treated the same as no text.
        feedback.setText("   ");
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals("Please add testimonial", ((TextInputLayout) dialog.findViewById(R.id.input_feedback)).getError().toString());
        // A refused entry keeps the dialog open and sends nothing.
        assertTrue(dialog.isShowing());
        assertFalse(stubs.shop().calls.contains("AddTestimonial"));

        feedback.setText("Comfortable sandals, quick delivery.");
        dialog.findViewById(R.id.btn_add).performClick();
        // A valid entry closes the dialog at once, before the backend answers.
        assertFalse(dialog.isShowing());
        View decor = activity.getWindow().getDecorView();
        waitUntil("the confirmation", () -> texts(decor).contains("Testimonial Successfully Added!!"));
        ShopBackend.Testimonial added = stubs.shop().testimonials().get(stubs.shop().testimonials().size() - 1);
        assertEquals("Comfortable sandals, quick delivery.", added.feedback);
        // The stored name and id come from the signed-in account, not from the dialog.
        assertEquals("Asha Rao", added.userName);
        assertEquals("U1001", added.userId);
    }

    @Test
    public void signedOutUserIsOfferedSignIn() {
        TestimonialsActivity activity = launch(TestimonialsActivity.class);
        // Waiting for the `GetTestimonial` call makes sure the screen's load has started before
        // the button is pressed.
        waitUntil("the testimonials", () -> stubs.shop().calls.contains("GetTestimonial"));
        activity.findViewById(R.id.fab).performClick();
        View decor = activity.getWindow().getDecorView();
        waitUntil("the snackbar", () -> texts(decor).contains("To do this you need to login first."));
        // "Login" is the snackbar's action text; `withText` finds that view so it can be clicked.
        withText(decor, "Login").performClick();
        Intent signIn = nextStarted(activity);
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("testimonial", signIn.getStringExtra("option"));
    }

    private static View withText(View v, String text) {
        // `contentEquals` compares with any `CharSequence`, such as styled text, without
        // converting it first.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Neither this view nor any child matched.
        return null;
    }

    @Test
    public void recycledRowDropsTheEarlierTestimonial() {
        TestimonialsActivity activity = launch(TestimonialsActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil("the testimonials", () -> list.getAdapter().getItemCount() == 3);
        TestimonialAdapter adapter = (TestimonialAdapter) list.getAdapter();
        Testimonial named = new Testimonial();
        named.setUserName("Meera Iyer");
        named.setFeedback("Great fit.");
        // Row 0 has a name and feedback; row 1 is a new `Testimonial` with nothing set.
        adapter.swap(Arrays.asList(named, new Testimonial()));
        TestimonialAdapter.CustomViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        // The same holder is bound twice, so the second bind must clear what the first one wrote.
        adapter.onBindViewHolder(row, 1);
        // An empty list means the recycled row shows none of the first testimonial's text.
        assertEquals(Collections.emptyList(), texts(row.itemView));
    }
}
