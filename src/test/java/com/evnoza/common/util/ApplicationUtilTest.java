/*
 * Checks that the catalogue cache counts as valid only from the moment a catalogue is saved until
 * a day has passed. The test moves the saved time back by writing it straight into the preferences
 * file.
 */
package com.evnoza.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evnoza.common.constant.ParamConstants;
import com.evnoza.common.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ApplicationUtilTest {

    @Test
    public void catalogueCacheIsValidForADayAfterItIsSaved() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing has been saved yet, so the cache is not valid.
        assertFalse(ApplicationUtil.isValidCacheInterval(context));

        PreferenceUtil.setCatalog(context, Collections.singletonList(new Category()));
        assertTrue(ApplicationUtil.isValidCacheInterval(context));

        savedHoursAgo(context, 23);
        assertTrue(ApplicationUtil.isValidCacheInterval(context));
        savedHoursAgo(context, 25);
        assertFalse(ApplicationUtil.isValidCacheInterval(context));
    }

    /**
     * Stores now minus hours × 3600000 ms under the cache-interval key. For example, 25 hours back
     * is 90,000,000 ms, past the one-day limit the assertions expect, while 23 hours is still
     * inside it.
     */
    private static void savedHoursAgo(Context context, long hours) {
        context.getSharedPreferences("EvnozaCommon", Context.MODE_PRIVATE).edit().putLong(
                ParamConstants.PARAM_CACHE_INTERVAL, System.currentTimeMillis() - hours * 3600000).apply();
    }
}
