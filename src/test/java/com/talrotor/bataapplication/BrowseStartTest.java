/*
 * Robolectric tests for SplashActivity's start: the version check request CheckConnection, the
 * catalogue download GetCategory, the no-network screen and the catalogue cache.
 * stubs.shop().appVersion sets the server's version and its second argument decides whether Skip
 * is offered, and stubs.shop().failing makes a named request fail. The calls list is cleared
 * before a launch whose requests are asserted, so each list compared holds only that launch's
 * requests. The cache time is written straight into the EvnozaCommon shared preferences to make
 * the cache lapse.
 */
package com.talrotor.bataapplication;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start job beyond the plain fresh install: update screen, no network and the catalogue cache. */
public class BrowseStartTest extends ShopTestBase {

    @Test
    public void newerVersionShowsUpdateScreenWithSkipOnlyWhenOptional() {
        // With "N" the update is required: Skip stays gone and the splash layout is hidden behind
        // the update screen.
        stubs.shop().appVersion("2", "N");
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil("the update screen", () -> splash.findViewById(R.id.layout_update).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.btn_skip).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.layout_splash).getVisibility());
        ((ViewGroup) splash.findViewById(R.id.layout_update)).getChildAt(1).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=" + splash.getPackageName(), store.getDataString());
        assertEquals(Collections.singletonList("CheckConnection"), stubs.shop().calls);

        // on a fresh install Skip downloads the catalogue before home
        stubs.shop().appVersion("2", "Y");
        // Cleared so the next assert sees only the second launch's requests.
        stubs.shop().calls.clear();
        SplashActivity optional = launch(SplashActivity.class);
        waitUntil("the update screen", () -> optional.findViewById(R.id.layout_update).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, optional.findViewById(R.id.btn_skip).getVisibility());
        optional.findViewById(R.id.btn_skip).performClick();
        Intent home = nextStarted(optional);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(optional.isFinishing());
        assertEquals(Arrays.asList("CheckConnection", "GetCategory"), stubs.shop().calls);
        // The home drawer header lists the 5 downloaded categories.
        View menu = ((NavigationView) launch(HomeActivity.class, home).findViewById(R.id.nav_view_end)).getHeaderView(0);
        assertEquals(5, ((RecyclerView) menu.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void noNetworkOrFailedCatalogueShowsRetryAndRetryStartsOver() {
        // A failed catalogue request leads to the retry screen and no next activity.
        stubs.shop().failing.add("GetCategory");
        SplashActivity failed = launch(SplashActivity.class);
        waitUntil("the retry screen", () -> failed.findViewById(R.id.layout_no_connection).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(failed).getNextStartedActivity());
        stubs.shop().failing.clear();
        stubs.shop().calls.clear();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline at setup, the no-connection screen shows at once and no request of any kind is
        // made.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_no_connection).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.layout_splash).getVisibility());
        assertTrue(stubs.shop().calls.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry starts the whole start over once back online, so both requests run and home opens.
        splash.findViewById(R.id.btn_retry).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals(Arrays.asList("CheckConnection", "GetCategory"), stubs.shop().calls);
    }

    @Test
    public void secondStartWithinCacheIntervalSkipsCatalogueUntilItLapses() {
        // The first start downloads the catalogue and stores the cache time.
        nextStarted(launch(SplashActivity.class));
        stubs.shop().calls.clear();

        SplashActivity second = launch(SplashActivity.class);
        assertEquals(HomeActivity.class.getName(), nextStarted(second).getComponent().getClassName());
        // Within the interval only the version check runs, and the 5 categories are read from the
        // cache.
        assertEquals(Collections.singletonList("CheckConnection"), stubs.shop().calls);
        assertEquals(5, com.evnoza.common.helper.ApplicationHelper.getInstance().getCategories(second).size());

        // a day later the cache has lapsed and the catalogue is downloaded again
        RuntimeEnvironment.getApplication().getSharedPreferences("EvnozaCommon", Context.MODE_PRIVATE).edit()
                .putLong("cache_interval", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        stubs.shop().calls.clear();
        nextStarted(launch(SplashActivity.class));
        assertEquals(Arrays.asList("CheckConnection", "GetCategory"), stubs.shop().calls);
    }
}
