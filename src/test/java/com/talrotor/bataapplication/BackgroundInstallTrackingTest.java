/*
 * Robolectric tests for the install-referrer receiver. installReferrer() sends the store's
 * INSTALL_REFERRER broadcast and idles the main looper. The app is then expected to parse the
 * referrer and save the campaign data as JSON in cpi_data.txt. It also sends one call to the
 * tracker stub carrying the campaign, the event name, the advertising id and the package. A shadow
 * of AdvertisingIdClient supplies the id, so no Play services lookup takes place. A referrer with
 * no campaign, or an empty one, must save and send nothing.
 */
package com.talrotor.bataapplication;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the shadow so every AdvertisingIdClient lookup in these tests returns the fixed id.
 */
@Config(shadows = BackgroundInstallTrackingTest.PlayServicesAdId.class)
public class BackgroundInstallTrackingTest extends ShopTestBase {

    /**
     * Expected both in the tracker call and in the saved file.
     */
    private static final String AD_ID = "38400000-8cf0-11bd-b23e-10b96e40000d";

    /** Google Play services' part: the device's advertising id. */
    @Implements(AdvertisingIdClient.class)
    public static class PlayServicesAdId {
        @Implementation
        public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            // The false argument reports limit ad tracking as off.
            return new AdvertisingIdClient.Info(AD_ID, false);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /** The Play Store's broadcast after an install from a campaign link. */
    private void installReferrer(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Idling runs the queued receiver; the tracker call may still finish later, hence the
        // waits in the tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void campaignInstallIsSavedAndTracked() throws Exception {
        // The %20 must come out decoded as a space in both the call and the file.
        installReferrer("utm_source=google&utm_campaign=summer%20sale");
        waitUntil("the install call", () -> stubs.tracker().calls.size() == 1);

        Map<String, String> call = stubs.tracker().calls.get(0);
        assertEquals("summer sale", call.get("SSKEY"));
        assertEquals("Install", call.get("EX1"));
        assertEquals(AD_ID, call.get("GoogleID"));
        assertEquals("com.talrotor.bataapplication", call.get("APPPACKAGE"));
        // The saved file is parsed as a JSON object and checked for the same campaign and id.
        JsonObject saved = JsonParser.parseString(new String(Files.readAllBytes(
                new File(app.getFilesDir(), "cpi_data.txt").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("summer sale", saved.get("SSKEY").getAsString());
        assertEquals(AD_ID, saved.get("GoogleID").getAsString());
    }

    @Test
    public void referrerWithoutCampaignSendsNothing() {
        // A referrer without utm_campaign, and one with an empty value, both count as having no
        // campaign.
        installReferrer("utm_source=google&utm_medium=cpc");
        installReferrer("utm_source=google&utm_campaign=");
        assertFalse(new File(app.getFilesDir(), "cpi_data.txt").exists());
        assertTrue(stubs.tracker().calls.isEmpty());
    }

    @Test
    public void parameterWithoutValueIsSkipped() {
        // gclid has no '=' and utm_source has an empty value; both are skipped and parsing still
        // reaches the campaign.
        installReferrer("gclid&utm_source=&utm_campaign=summer");
        waitUntil("the install call", () -> stubs.tracker().calls.size() == 1);
        assertEquals("summer", stubs.tracker().calls.get(0).get("SSKEY"));
    }
}
