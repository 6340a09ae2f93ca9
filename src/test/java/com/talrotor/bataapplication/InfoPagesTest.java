/*
 * Checks the information screens reached from Home: the blog web view, contact, company info and
 * the size chart. `loadedUrl` opens `BlogActivity` with the given intent and returns the last
 * address its `WebView` loaded, or null if none. `shown` opens whichever activity the intent
 * names, found by class name, and joins its visible texts with newlines, so one `contains` check
 * can look for a line.
 */
package com.talrotor.bataapplication;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoPagesTest extends ShopTestBase {

    private static String loadedUrl(Intent intent) {
        BlogActivity blog = launch(BlogActivity.class, intent);
        return shadowOf((WebView) blog.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** Opens the screen the intent names and returns its visible texts. */
    private static String shown(Intent intent) throws Exception {
        // `Class.forName` on the component name turns the started intent back into an activity
        // class; `asSubclass` throws if that class is not an `Activity`.
        Activity activity = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        return String.join("\n", texts(activity.getWindow().getDecorView()));
    }

    @Test
    public void blogOpensFromSideMenuAndBlogTile() {
        HomeActivity home = launch(HomeActivity.class, nextStarted(launch(SplashActivity.class)));
        NavigationView menu = home.findViewById(R.id.nav_view_end);
        menu.getMenu().performIdentifierAction(R.id.nav_bata_blog, 0);
        // The side-menu item loads the blog's root address.
        assertEquals("http://blog.example", loadedUrl(nextStarted(home)));

        ViewPager blogs = home.findViewById(R.id.viewpager_blog);
        // Tiles exist only once the blog list loads, so the first tile's image cannot be clicked
        // before this.
        waitUntil("the blog tiles", () -> blogs.getAdapter() != null && blogs.getChildCount() > 0);
        blogs.getChildAt(0).findViewById(R.id.img_blog).performClick();
        assertEquals("http://blog.example/five-heels", loadedUrl(nextStarted(home)));

        // opened without a url: nothing is loaded
        assertNull(loadedUrl(new Intent(home, BlogActivity.class)));
    }

    @Test
    public void contactAboutAndSizeChartShowTheirInformation() throws Exception {
        HomeActivity home = launch(HomeActivity.class, nextStarted(launch(SplashActivity.class)));
        NavigationView menu = home.findViewById(R.id.nav_view_end);
        menu.getMenu().performIdentifierAction(R.id.nav_contact_us, 0);
        assertTrue(shown(nextStarted(home)).contains("E-mail: care@shop.example"));
        menu.getMenu().performIdentifierAction(R.id.nav_company_info, 0);
        assertTrue(shown(nextStarted(home)).contains("Bata India sells footwear"));

        // Only the product id is given in the JSON, and that is enough for the size chart link to
        // open its screen.
        ProductDetailActivity product = launch(ProductDetailActivity.class,
                new Intent(home, ProductDetailActivity.class).putExtra("product", "{\"productId\":\"P101\"}"));
        product.findViewById(R.id.txt_size_chart).performClick();
        assertTrue(shown(nextStarted(product)).contains("India / UK size : EU size : Foot length"));
    }
}
