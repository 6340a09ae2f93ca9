/*
 * Opens CategoryActivity from the home screen's Women card, and from a category looked up by name
 * after the splash, then checks what it shows and what each tap starts. Sub-category rows,
 * promotion tiles and brands start ProductListActivity or a brand screen with a category JSON
 * extra, which listed and Gson decode; blogs fill a pager. The backend call list and the count of
 * timer threads are read before and after, so the screen's own calls can be checked and its
 * carousel timer shown to end.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evnoza.common.model.Blog;
import com.evnoza.common.model.Category;
import com.evnoza.common.util.ApplicationUtil;
import com.google.gson.Gson;
import com.talrotor.bataapplication.adapter.BlogAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A category screen: sub-categories, its promotion tiles, brands and blogs, each opening its screen. */
public class BrowseCategoryTest extends ShopTestBase {

    private static Category listed(CategoryActivity activity) {
        // Each getNextStartedActivity call removes the intent it returns, so every tap must be
        // read exactly once, in order.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
        return new Gson().fromJson(next.getStringExtra("category"), Category.class);
    }

    @Test
    public void womenShowsSubCategoriesTilesBrandsAndBlogs() {
        HomeActivity home = BrowseHomeTest.home();
        home.findViewById(R.id.card_women).performClick();
        // Calls are cleared and timers counted after the home screen exists, so only this screen's
        // calls and timer are measured.
        stubs.shop().calls.clear();
        long before = BrowseHomeTest.timers();
        // Built through a controller from the intent the Women card started, so the test can
        // destroy it at the end.
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible();
        CategoryActivity activity = controller.get();
        assertEquals("WOMEN", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_category).getVisibility());

        ExpandableListView groups = activity.findViewById(R.id.expandable_list_view);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        groups.performItemClick(null, 0, 0);
        assertEquals(true, groups.isGroupExpanded(0));
        // With group 0 expanded, flat positions count its header and then its children, so
        // position 2 is a row inside group 0, here Flats under parent 1.
        groups.performItemClick(null, 2, 0);
        Category flats = listed(activity);
        assertEquals("Flats", flats.getCategoryName());
        assertEquals("1", BrowseHomeTest.parent(flats));

        assertEquals("NEW ARRIVALS", text(activity, R.id.txt_entity_name_women1));
        activity.findViewById(R.id.img_entity_women2).performClick();
        Category best = listed(activity);
        assertEquals("BESTSELLERS", best.getCategoryName());
        // The tile passes category id 1 with parent 5.
        assertEquals("1", best.getCategoryId());
        assertEquals("5", BrowseHomeTest.parent(best));

        waitUntil("the blogs", () -> ((ViewPager) activity.findViewById(R.id.viewpager_blog)).getAdapter() != null);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager_blog)).getAdapter().getCount());
        Blog noImage = new Gson().fromJson("{blogImage:'',blogUrl:'http://blog.example'}", Blog.class);
        // A blog with no image, rendered by itself through BlogAdapter, falls back to the square
        // placeholder drawable.
        View page = (View) new BlogAdapter(activity, Arrays.asList(noImage)).instantiateItem(new FrameLayout(activity), 0);
        assertEquals(R.drawable.img_placeholder_square, shadowOf(((ImageView) page.findViewById(R.id.img_blog)).getDrawable()).getCreatedFromResId());
        RecyclerView brands = activity.findViewById(R.id.recycler_view_brands);
        assertEquals(6, brands.getAdapter().getItemCount());
        BrowseHomeTest.row(brands, 1).findViewById(R.id.card_view).performClick();
        Intent brand = shadowOf(activity).getNextStartedActivity();
        assertEquals("B2", brand.getStringExtra("brandId"));
        assertEquals("1", new Gson().fromJson(brand.getStringExtra("category"), Category.class).getCategoryId());
        // The category screen made just these two backend calls, in this order.
        assertEquals(Arrays.asList("GetBrandList", "GetBlogList"), stubs.shop().calls);

        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        // Destroying the screen ends its carousel timer, so the Timer- thread count returns to its
        // earlier value.
        waitUntil("the blog carousel to stop", () -> BrowseHomeTest.timers() == before);
    }

    @Test
    public void nonCatalogueCategoryHidesTheDetail() {
        // The splash runs first and its started intent is consumed before getCategoryByName looks
        // up the category.
        nextStarted(launch(SplashActivity.class));
        stubs.shop().calls.clear();
        Category entity = ApplicationUtil.getCategoryByName(RuntimeEnvironment.getApplication(), "NEW ARRIVALS");
        CategoryActivity activity = launch(CategoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)
                .putExtra("category", new Gson().toJson(entity)));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_category__detail).getVisibility());
        assertEquals(3, ((ExpandableListView) activity.findViewById(R.id.expandable_list_view)).getExpandableListAdapter().getGroupCount());
        // This category hides the detail layout, lists 3 groups and makes no backend call.
        assertEquals(0, stubs.shop().calls.size());
    }
}
