/*
 * Exercises two screens reached from the bottom navigation: the stories pager and the feedback
 * form. The stories test arrives as a user does, splash to home to the stories tab, checking that
 * home finishes. The feedback test first shows that a signed-out send opens sign-in with option
 * "testimonial", then signs in, is refused once for empty text and sends for real. Both end by
 * selecting the home item and checking that `HomeActivity` is started next and the current screen
 * finishes. Sent feedback is read back as the last entry of the backend's testimonial list.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: the stories and feedback tabs, each with the bottom navigation home. */
public class ClubStoriesFeedbackTest extends ShopTestBase {

    @Test
    public void storiesTabOpensAStoryAndLeadsHome() {
        HomeActivity home = launch(HomeActivity.class, nextStarted(launch(SplashActivity.class)));
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_stories);
        // Selecting the tab starts the stories screen and finishes home.
        MarketingActivity stories = launch(MarketingActivity.class, nextStarted(home));
        assertTrue(home.isFinishing());
        ViewPager pager = stories.findViewById(R.id.viewpager_blog);
        // The adapter appears once the stories load, and a child count above zero means the first
        // page is laid out, which must be true before its image can be clicked.
        waitUntil("the stories", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        // The empty text stays hidden because three stories came back.
        assertEquals(View.GONE, stories.findViewById(R.id.txt_empty).getVisibility());

        // Clicking the first page's image starts `BlogActivity` with that story's address in the
        // "url" extra.
        pager.getChildAt(0).findViewById(R.id.img_blog).performClick();
        Intent blog = nextStarted(stories);
        assertEquals(BlogActivity.class.getName(), blog.getComponent().getClassName());
        assertEquals("http://blog.example/five-heels", blog.getStringExtra("url"));

        ((BottomNavigationView) stories.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        assertEquals(HomeActivity.class.getName(), nextStarted(stories).getComponent().getClassName());
        assertTrue(stories.isFinishing());
    }

    @Test
    public void feedbackTabSendsFeedbackAsTestimonial() {
        // No sign-in has happened yet, so sending must lead to sign-in instead of the backend.
        FeedbackActivity signedOut = launch(FeedbackActivity.class);
        signedOut.findViewById(R.id.btn_send).performClick();
        Intent signIn = nextStarted(signedOut);
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("testimonial", signIn.getStringExtra("option"));

        signIn();
        FeedbackActivity feedback = launch(FeedbackActivity.class);
        EditText text = feedback.findViewById(R.id.edt_feedback);
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("Please add your feedback", ((TextInputLayout) feedback.findViewById(R.id.input_feedback)).getError().toString());
        // Empty feedback is refused on screen; no `AddTestimonial` call reaches the backend.
        assertFalse(stubs.shop().calls.contains("AddTestimonial"));

        text.setText("Please stock wider sizes.");
        feedback.findViewById(R.id.btn_send).performClick();
        waitUntil("the confirmation", () -> "Testimonial Successfully Added!!".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the text field is cleared.
        assertEquals("", text.getText().toString());
        // The newest testimonial is the last in the list, so any earlier entries do not affect the
        // check.
        ShopBackend.Testimonial added = stubs.shop().testimonials().get(stubs.shop().testimonials().size() - 1);
        assertEquals("Please stock wider sizes.", added.feedback);
        // The stored user id is that of the account signed in above.
        assertEquals("U1001", added.userId);

        ((BottomNavigationView) feedback.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_home);
        assertEquals(HomeActivity.class.getName(), nextStarted(feedback).getComponent().getClassName());
        assertTrue(feedback.isFinishing());
    }
}
