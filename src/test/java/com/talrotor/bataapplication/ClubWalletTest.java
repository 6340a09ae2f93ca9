/*
 * Checks both modes of the wallet screen for a signed-in user. Without the "card_wallet" option it
 * shows the mobile number and loyalty points; with it, it shows the email and the user's wallet
 * amount from the shop backend. The test first waits for Home's cart fetch to cache an order, then
 * clears that order to show both modes still render, with the wallet amount reading 0.
 */
package com.talrotor.bataapplication;

import android.content.Intent;

import com.evnoza.common.helper.ApplicationHelper;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 3: WalletActivity with option "card_wallet" and without, also from Home's side menu with no order cached. */
public class ClubWalletTest extends ShopTestBase {

    @Test
    public void sideMenuShowsLoyaltyAndProfileOptionShowsWallet() {
        signIn();
        HomeActivity home = launch(HomeActivity.class, nextStarted(launch(SplashActivity.class)));
        // The side-menu intent is taken only after the order is cached, so the first launches have
        // an order.
        waitUntil("the cart fetch", () -> ApplicationHelper.getInstance().getOrder() != null);
        ((NavigationView) home.findViewById(R.id.nav_view_end)).getMenu().performIdentifierAction(R.id.nav_my_bata_wallet, 0);
        Intent menu = nextStarted(home);
        WalletActivity loyalty = launch(WalletActivity.class, menu);
        assertEquals("Mobile No : 9876543210", text(loyalty, R.id.txt_email));
        assertEquals("Norvo loyalty Point : 0", text(loyalty, R.id.txt_wallet_amt));

        // A copy of the menu intent with the option added, so `menu` itself stays without the
        // option for the later launch.
        WalletActivity wallet = launch(WalletActivity.class, new Intent(menu).putExtra("option", "card_wallet"));
        assertEquals("Email Id : user@shop.example", text(wallet, R.id.txt_email));
        assertEquals("Norvo Wallet Point : " + stubs.shop().user("U1001").walletAmount, text(wallet, R.id.txt_wallet_amt));

        // Home's cart fetch has not come back (or failed): no order is cached
        ApplicationHelper.getInstance().setOrder(null);
        // The same menu intent as before, but now no order is cached.
        WalletActivity noOrder = launch(WalletActivity.class, menu);
        assertEquals("Mobile No : 9876543210", text(noOrder, R.id.txt_email));
        assertEquals("Norvo loyalty Point : 0", text(noOrder, R.id.txt_wallet_amt));
        WalletActivity noOrderWallet = launch(WalletActivity.class, new Intent(menu).putExtra("option", "card_wallet"));
        // With no cached order the wallet amount reads 0.
        assertEquals("Norvo Wallet Point : 0", text(noOrderWallet, R.id.txt_wallet_amt));
    }
}
