/*
 * Checks HomeActivity's feed after the splash: promotion, deal and blog carousels, new arrival,
 * best seller and brand lists, the Men card, search, the side menu and the cart badge. Each tap is
 * checked through the intent it starts. home runs SplashActivity, gives the intent it starts to
 * HomeActivity and waits for the deal pager's adapter. BrowseCategoryTest also uses row, parent
 * and timers. The backend call list fixes the order in which the feed loads, and the timer thread
 * count shows the carousels stop once the screen is destroyed.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evnoza.common.model.Category;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.ShopBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The home feed: carousels in sequence order, tiles, brands, side menu and badges, each opening its screen. */
public class BrowseHomeTest extends ShopTestBase {

    static HomeActivity home() {
        HomeActivity activity = launch(HomeActivity.class, nextStarted(launch(SplashActivity.class)));
        // The wait is on the deals, the last of the feed's calls in the order the first test
        // checks.
        waitUntil("the deals", () -> ((ViewPager) activity.findViewById(R.id.viewpager_deal)).getAdapter() != null);
        return activity;
    }

    /** The parent id the screen set on the category it passed on (the model has no getter). */
    static String parent(Category category) {
        // Reads parentId from the category's Gson JSON tree and returns it as a string, e.g. "4"
        // for the New for Her tile.
        return new Gson().toJsonTree(category).getAsJsonObject().get("parentId").getAsString();
    }

    static View row(RecyclerView list, int i) {
        // Measuring and laying out in a 2000 by 4000 box makes the layout manager place rows;
        // findViewByPosition returns null for any position it has not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 4000);
        return list.getLayoutManager().findViewByPosition(i);
    }

    /** Live carousel timer threads (Timer-N); a screen's timer ends when the screen is destroyed. */
    static long timers() {
        // java.util.Timer names its threads "Timer-" plus a number, so counting these among all
        // live threads counts running timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    /** Taps the image of a carousel page and returns the category the started list gets. */
    private static Category tap(HomeActivity activity, View target) {
        target.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
        return new Gson().fromJson(next.getStringExtra("category"), Category.class);
    }

    private static View page(HomeActivity activity, int pager, int i) {
        // Takes the pager's child view at index i and its promotion image, so i follows the
        // pager's child order.
        return ((ViewGroup) activity.findViewById(pager)).getChildAt(i).findViewById(R.id.img_promotion);
    }

    @Test
    public void feedShowsInOrderAndEachTileOpensItsList() {
        HomeActivity activity = home();
        Category promo = tap(activity, page(activity, R.id.viewpager_promotion, 0));
        // The first promotion opens category 4 of type E, the second B4.
        assertEquals("4", promo.getCategoryId());
        assertEquals("E", promo.getCategoryType());
        assertEquals("B4", tap(activity, page(activity, R.id.viewpager_promotion, 1)).getCategoryId());
        Category deal = tap(activity, page(activity, R.id.viewpager_deal, 0));
        assertEquals("B1", parent(deal));
        assertEquals("Deals", deal.getCategoryName());

        RecyclerView arrivals = activity.findViewById(R.id.recycler_view_new_arrivals);
        assertEquals(3, arrivals.getAdapter().getItemCount());
        Category tile = tap(activity, row(arrivals, 0).findViewById(R.id.card_view));
        assertEquals("New for Her", tile.getCategoryName());
        assertEquals("4", parent(tile));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycler_view_best_sellers)).getAdapter().getItemCount());

        RecyclerView brands = activity.findViewById(R.id.recycler_view_brands);
        assertEquals(6, brands.getAdapter().getItemCount());
        activity.findViewById(R.id.txt_more_less).performClick();
        // The more/less link toggles the brand list between 6 and 8 items and changes its label.
        assertEquals(8, brands.getAdapter().getItemCount());
        assertEquals("less...", text(activity, R.id.txt_more_less));
        activity.findViewById(R.id.txt_more_less).performClick();
        assertEquals(6, brands.getAdapter().getItemCount());
        row(brands, 0).findViewById(R.id.card_view).performClick();
        Intent brand = shadowOf(activity).getNextStartedActivity();
        assertEquals("B1", brand.getStringExtra("brandId"));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager_blog)).getAdapter().getCount());
        // The video section is a fragment tagged youtube_fragment.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("youtube_fragment"));

        activity.findViewById(R.id.card_men).performClick();
        Intent men = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), men.getComponent().getClassName());
        assertEquals("MEN", new Gson().fromJson(men.getStringExtra("category"), Category.class).getCategoryName());
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        java.util.List<String> calls = stubs.shop().calls;
        // Only calls after GetCategory are compared, which fixes the order of the feed's own four
        // calls: promotions, brands, blogs, then deals.
        assertEquals(java.util.Arrays.asList("GetPromotion", "GetBrandList", "GetBlogList", "GetDeal"),
                calls.subList(calls.indexOf("GetCategory") + 1, calls.size()));
    }

    @Test
    public void failedBlogsStillLoadDealsAndClosingStopsTheCarousels() {
        // GetBlogList is made to fail before the splash starts, so the home screen loads without
        // blogs.
        stubs.shop().failing.add("GetBlogList");
        Intent intent = nextStarted(launch(SplashActivity.class));
        long before = timers();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup().visible();
        HomeActivity activity = controller.get();
        waitUntil("the deals", () -> ((ViewPager) activity.findViewById(R.id.viewpager_deal)).getAdapter() != null);
        // The blog card is hidden, yet the deal pager still got its adapter.
        assertEquals(View.GONE, activity.findViewById(R.id.card_view_blog).getVisibility());
        controller.pause().stop().destroy();
        // Destroying the screen ends its carousel timers, bringing the count back to its value
        // before the screen was built.
        waitUntil("the carousels to stop", () -> timers() == before);
    }

    @Test
    public void sideMenuShowsUserAndCategoriesAndCartBadge() {
        HomeActivity guest = home();
        View header = ((NavigationView) guest.findViewById(R.id.nav_view_end)).getHeaderView(0);
        assertEquals("Login/Sign up", ((TextView) header.findViewById(R.id.txt_user_name)).getText().toString());
        header.findViewById(R.id.layout_user).performClick();
        // Tapping the guest header starts an activity with option "account".
        assertEquals("account", shadowOf(guest).getNextStartedActivity().getStringExtra("option"));
        RecyclerView categories = header.findViewById(R.id.recycler_view);
        // Row 2 of the side menu's category list opens KIDS.
        row(categories, 2).performClick();
        Intent kids = shadowOf(guest).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), kids.getComponent().getClassName());
        assertEquals("KIDS", new Gson().fromJson(kids.getStringExtra("category"), Category.class).getCategoryName());

        // A bag line of quantity 2 is put straight into user U1001's backend cart before sign-in,
        // so the signed-in home screen loads it.
        ShopBackend.Line line = new ShopBackend.Line();
        line.productId = "P101";
        line.pilSkuCode = "SKU101-BLACK-5";
        line.isWishListCart = "N";
        line.quantity = 2L;
        line.mrp = 1999.0;
        line.offerPrice = 1599.0;
        line.gstDiscount = 0.0;
        stubs.shop().cart("U1001").bag.add(line);
        signIn();
        HomeActivity user = launch(HomeActivity.class);
        View userHeader = ((NavigationView) user.findViewById(R.id.nav_view_end)).getHeaderView(0);
        assertEquals("user@shop.example", ((TextView) userHeader.findViewById(R.id.txt_user_email)).getText().toString());
        // The badge reads 2 for this single line of quantity 2, so it counts quantity, not lines;
        // the null check covers the time before the badge view exists.
        waitUntil("the cart badge", () -> user.findViewById(R.id.txt_badge) != null
                && "2".equals(((TextView) user.findViewById(R.id.txt_badge)).getText().toString()));
    }
}
