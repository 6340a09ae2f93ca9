/*
 * Runs a fresh install from SplashActivity. It must start HomeActivity, and the home feed must
 * then request deals and show its brands.
 */
package com.talrotor.bataapplication;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start job: SplashActivity on a fresh install fetches the catalogue and opens the home feed. */
public class StartTest extends ShopTestBase {

    @Test
    public void freshInstallDownloadsCatalogueAndShowsHome() {
        SplashActivity splash = launch(SplashActivity.class);
        Intent home = nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The exact list means Splash sends only the connection check and the category fetch
        // before handing over.
        assertEquals(java.util.Arrays.asList("CheckConnection", "GetCategory"), stubs.shop().calls);

        HomeActivity activity = launch(HomeActivity.class, home);
        waitUntil("the home feed", () -> stubs.shop().calls.contains("GetDeal"));
        waitUntil("brands on screen", () -> texts(activity.getWindow().getDecorView()).contains("more..."));
        System.out.println(texts(activity.getWindow().getDecorView()));
    }
}
