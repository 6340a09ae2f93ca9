/*
 * Robolectric tests for the rate-the-app prompt and for sharing the app. startApp() launches the
 * splash activity and then home with the intent splash started. The rater's launch count carries
 * over between these launches, and the prompt shows on the third. raterDialog() idles the main
 * looper and returns the first showing AlertDialog, or null if none is showing. press() clicks a
 * button and idles again. assertShareChooser() checks that the chooser wraps a plain-text send
 * holding the store link, and the last test applies it to the side menu, the profile and the
 * product screen.
 */
package com.talrotor.bataapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Order;
import com.google.android.material.navigation.NavigationView;
import com.talrotor.bataapplication.helper.ApplicationRater;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundRaterShareTest extends ShopTestBase {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.talrotor.bataapplication";

    /** The user starts the app: splash, then home. */
    private static HomeActivity startApp() {
        // nextStarted on the splash activity yields the intent that opens home.
        return launch(HomeActivity.class, nextStarted(launch(SplashActivity.class)));
    }

    private static AlertDialog raterDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissed dialogs stay in the shown list, so only a dialog still showing counts, and its
        // text must carry the prompt title.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                assertTrue(texts(dialog.getWindow().getDecorView()).contains("Rate Bata India"));
                return (AlertDialog) dialog;
            }
        }
        // null means the prompt did not appear.
        return null;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertShareChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_LINK));
    }

    @Test
    public void thirdHomeLaunchOffersRatingAndRateOpensTheStore() {
        startApp();
        // The first and second launches do not prompt.
        assertNull(raterDialog());
        startApp();
        assertNull(raterDialog());
        HomeActivity third = startApp();
        // The positive button is Rate; it should open the store page.
        press(raterDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent market = nextStarted(third);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.talrotor.bataapplication"), market.getData());
        // After rating, the next launch does not prompt.
        startApp();
        assertNull(raterDialog());
    }

    @Test
    public void laterCountsAgainAndNoThanksStopsAsking() {
        // Any activity can host the prompt; calling showRaterDialog directly counts launches
        // without going through splash and home.
        Activity activity = launch(ContactUsActivity.class);
        // Three calls bring up the prompt, as on the third app launch.
        for (int launch = 1; launch <= 3; launch++) {
            ApplicationRater.showRaterDialog(activity, "Bata India", "com.talrotor.bataapplication");
        }
        // The neutral button is Later: it restarts the count, so the next two calls show nothing
        // and the third prompts again.
        press(raterDialog(), DialogInterface.BUTTON_NEUTRAL);
        ApplicationRater.showRaterDialog(activity, "Bata India", "com.talrotor.bataapplication");
        ApplicationRater.showRaterDialog(activity, "Bata India", "com.talrotor.bataapplication");
        assertNull(raterDialog());
        ApplicationRater.showRaterDialog(activity, "Bata India", "com.talrotor.bataapplication");
        // The negative button is No thanks: three more calls show nothing.
        press(raterDialog(), DialogInterface.BUTTON_NEGATIVE);
        for (int launch = 1; launch <= 3; launch++) {
            ApplicationRater.showRaterDialog(activity, "Bata India", "com.talrotor.bataapplication");
        }
        assertNull(raterDialog());
        // The store was never opened, because Rate was never pressed.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sideMenuProfileAndProductShareTheApp() {
        HomeActivity home = startApp();
        ((NavigationView) home.findViewById(R.id.nav_view_end)).getMenu().performIdentifierAction(R.id.nav_share, 0);
        // The side menu's share item starts the chooser from home.
        assertShareChooser(nextStarted(home));

        // The profile screen needs a signed-in user.
        signIn();
        // the profile writes the loyalty points it reads into the cached order
        ApplicationHelper.getInstance().setOrder(new Order());
        MyAccountActivity account = launch(MyAccountActivity.class);
        account.findViewById(R.id.img_share).performClick();
        assertShareChooser(nextStarted(account));

        // The product is passed as a JSON string holding only its id.
        ProductDetailActivity product = launch(ProductDetailActivity.class,
                new Intent(home, ProductDetailActivity.class).putExtra("product", "{\"productId\":\"P101\"}"));
        shadowOf(product).clickMenuItem(R.id.action_share);
        // The product screen shares the same store link through the share menu item.
        assertShareChooser(nextStarted(product));
    }
}
