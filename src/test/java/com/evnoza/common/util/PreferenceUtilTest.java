/*
 * Checks PreferenceUtil and the parts of ApplicationHelper that persist. User and categories
 * survive a destroyed helper until the user is set to null. The recently viewed list is newest
 * first, without repeats, and holds at most ten entries. The unread count reads zero until it is
 * set and goes back to zero when cleared.
 */
package com.evnoza.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Product;
import com.evnoza.common.model.User;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the helper's in-memory state is dropped here; the earlier test shows stored values
     * outlive destroy.
     */
    @Before
    @After
    public void reset() {
        ApplicationHelper.getInstance().destroy();
    }

    @Test
    public void userAndCatalogueSurviveANewHelperUntilTheUserLogsOut() {
        User user = new User();
        user.setUserId("u1");
        Category category = new Category();
        category.setCategoryName("Men");
        ApplicationHelper.getInstance().setUser(context, user);
        ApplicationHelper.getInstance().setCategories(context, Collections.singletonList(category));
        // With the helper destroyed, the reads below can only succeed from what was stored.
        ApplicationHelper.getInstance().destroy();

        ApplicationHelper helper = ApplicationHelper.getInstance();
        assertEquals("u1", helper.getUser(context).getUserId());
        assertEquals("Men", helper.getCategories(context).get(0).getCategoryName());

        // Setting a null user acts as log-out: after another destroy, no user is read back.
        helper.setUser(context, null);
        helper.destroy();
        assertNull(ApplicationHelper.getInstance().getUser(context));
    }

    @Test
    public void recentlyViewedIsNewestFirstWithoutRepeatsAndKeepsTen() {
        // Adds eleven products, ids 0 to 10, and then 5 again. 5 moves to the front without a
        // second copy, and the ten-entry limit has already dropped 0, leaving 5 10 9 8 7 6 4 3 2
        // 1.
        for (int i = 0; i <= 10; i++) {
            PreferenceUtil.setRecentlyViewProduct(context, new Gson().fromJson("{productId:'" + i + "'}", Product.class));
        }
        PreferenceUtil.setRecentlyViewProduct(context, new Gson().fromJson("{productId:'5'}", Product.class));

        StringBuilder ids = new StringBuilder();
        for (Product p : PreferenceUtil.getRecentlyViewList(context)) {
            ids.append(p.getProductId()).append(' ');
        }
        assertEquals("5 10 9 8 7 6 4 3 2 1 ", ids.toString());
    }

    @Test
    public void unreadCountIsZeroUntilStoredAndClearedBackToZero() {
        // When unset, the count reads as a Long 0, not null.
        assertEquals(Long.valueOf(0), PreferenceUtil.getUnreadNotifications(context));
        PreferenceUtil.setUnreadNotifications(context, 3);
        assertEquals(Long.valueOf(3), PreferenceUtil.getUnreadNotifications(context));

        PreferenceUtil.setClearNotifications(context);
        assertEquals(Long.valueOf(0), PreferenceUtil.getUnreadNotifications(context));
    }
}
