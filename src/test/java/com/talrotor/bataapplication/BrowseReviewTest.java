/*
 * Robolectric tests for the reviews part of the product detail screen, opened through
 * BrowseProductDetailTest.open, for votes and abuse reports on reviews, and for writing a review
 * in AddReviewRatingActivity. Votes and new reviews are checked on the backend's per-product
 * review list from stubs.shop().reviews, whose order is the reverse of the shown rows in the first
 * test. signIn() switches the user to signed in between a refused and an accepted attempt. The
 * last test binds ReviewAdapter holders directly to check that rebinding a row overwrites
 * everything the earlier review put there.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.evnoza.common.model.Review;
import com.google.android.material.textfield.TextInputLayout;
import com.talrotor.bataapplication.adapter.ReviewAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product's reviews, the votes on them, and writing a review. */
public class BrowseReviewTest extends ShopTestBase {

    /**
     * Lays the list out at 2000 by 2000 so findViewByPosition has a row to return.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(0, 0);
        list.layout(0, 0, 2000, 2000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text, or null if
     * none; used for the dialog's Login button, found by its label.
     */
    private static View withText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void reviewsShowWithTotalsAndVotesReachTheShop() {
        ProductDetailActivity activity = BrowseProductDetailTest.open("P101", "SKU101");
        // One 5-star and one 3-star rating average (5 + 3) / 2 = 4.0, matching the single counts
        // under 5 and 3 stars.
        waitUntil("the ratings", () -> text(activity, R.id.txt_avg_rating).equals("4.0 OUT OF 5"));
        assertEquals("2 Ratings", text(activity, R.id.txt_total_ratings));
        assertEquals("2 Reviews of 2", text(activity, R.id.txt_total_review));
        assertEquals("(1)", text(activity, R.id.txt_5_star));
        assertEquals("(1)", text(activity, R.id.txt_3_star));
        RecyclerView reviews = activity.findViewById(R.id.recycler_view_reviews);
        assertEquals(2, reviews.getAdapter().getItemCount());
        View newest = row(reviews, 0);
        assertTrue(texts(newest).contains("Divya K"));

        // Voting signed out only toasts; after signIn the same row view sends the vote.
        newest.findViewById(R.id.txtyes).performClick();
        assertEquals("Please login", ShadowToast.getTextOfLatestToast());
        signIn();
        newest.findViewById(R.id.txtyes).performClick();
        waitUntil("the thank-you toast", () -> "Thank you for your vote!".equals(ShadowToast.getTextOfLatestToast()));
        row(reviews, 1).findViewById(R.id.txtreportabuse).performClick();
        // Reporting shown row 1 changes stored review 0, and the yes vote on shown row 0 raised
        // stored review 1's likes to 2, so shown and stored orders are reversed.
        waitUntil("the report", () -> stubs.shop().reviews("P101").get(0).abuseReports == 1);
        assertEquals(2L, (long) stubs.shop().reviews("P101").get(1).like);
    }

    @Test
    public void productWithoutReviewsKeepsTheEmptyState() {
        ProductDetailActivity activity = BrowseProductDetailTest.open("P102", "SKU102");
        // Both requests are awaited so the zero totals are read after loading ended, not before it
        // began.
        waitUntil("the rating call", () -> stubs.shop().calls.contains("ReviewAndRating"));
        waitUntil("you may also like", () -> stubs.shop().calls.contains("GetYouMayAlsoLike"));
        assertEquals("0 OUT OF 5", text(activity, R.id.txt_avg_rating));
        assertEquals("0 Ratings", text(activity, R.id.txt_total_ratings));
    }

    @Test
    public void writeReviewSendsItAndItCounts() {
        ProductDetailActivity detail = BrowseProductDetailTest.open("P102", "SKU102");
        detail.findViewById(R.id.btn_add_review).performClick();
        // Signed out, adding a review offers sign-in in a dialog; its Login opens SignInActivity
        // with an empty option extra.
        waitUntil("the sign-in offer", () -> texts(detail.getWindow().getDecorView()).contains("To do this you need to login first."));
        withText(detail.getWindow().getDecorView(), "Login").performClick();
        Intent signIn = shadowOf(detail).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("", signIn.getStringExtra("option"));
        signIn();
        detail.findViewById(R.id.btn_add_review).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        AddReviewRatingActivity add = launch(AddReviewRatingActivity.class, intent);
        EditText title = add.findViewById(R.id.edt_review_title);
        EditText message = add.findViewById(R.id.edt_review_message);

        title.setText("Elegant");
        message.setText("Fits well.");
        // Without a rating the submit is refused with a message; with a rating but a blank message
        // it is refused with a field error, and the empty backend list shows neither attempt sent
        // a review.
        add.findViewById(R.id.btn_submit).performClick();
        waitUntil("the rating refusal", () -> texts(add.getWindow().getDecorView()).contains("Rate the product"));
        ((RatingBar) add.findViewById(R.id.rating)).setRating(4);
        message.setText("  ");
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter message", ((TextInputLayout) add.findViewById(R.id.input_review_message)).getError().toString());
        assertTrue(stubs.shop().reviews("P102").isEmpty());

        message.setText("Fits well.");
        add.findViewById(R.id.btn_submit).performClick();
        // A good submit finishes the screen, toasts, and stores one review with the given rating
        // and title.
        waitUntil("the screen closes", add::isFinishing);
        assertEquals("Review successfully added!!", ShadowToast.getTextOfLatestToast());
        List<stubs.ShopBackend.Review> stored = stubs.shop().reviews("P102");
        assertEquals(1, stored.size());
        assertEquals(4L, (long) stored.get(0).rating);
        assertEquals("Elegant", stored.get(0).title);

        // Reopening the product picks up the stored review in its ratings total.
        ProductDetailActivity again = BrowseProductDetailTest.open("P102", "SKU102");
        waitUntil("the new total", () -> text(again, R.id.txt_total_ratings).equals("1 Ratings"));
    }

    @Test
    public void recycledRowDropsTheEarlierReview() {
        ProductDetailActivity activity = BrowseProductDetailTest.open("P101", "SKU101");
        RecyclerView list = activity.findViewById(R.id.recycler_view_reviews);
        waitUntil("the reviews", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ReviewAdapter adapter = (ReviewAdapter) list.getAdapter();
        Review full = new Review();
        full.setDate("2024-01-05");
        full.setTitle("Elegant");
        full.setReview("Fits well.");
        full.setRating(5L);
        full.setLike(3L);
        full.setDislike(2L);
        // The data becomes one full review and one blank one; fresh is bound only to the blank
        // one, row to the full one and then the blank one, so equal texts and a zero rating show
        // rebinding left nothing of the first review.
        adapter.swap(Arrays.asList(full, new Review()));
        ReviewAdapter.CustomViewHolder fresh = adapter.onCreateViewHolder(list, 0);
        ReviewAdapter.CustomViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(fresh, 1);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(texts(fresh.itemView), texts(row.itemView));
        assertEquals(0, row.ratingBar.getRating(), 0);
    }
}
