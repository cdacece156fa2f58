/*
 * Tests upgrading from settings: manage membership, its upgrade button, then the upgrade page that
 * offers contracts and buys through the in-app billing service. IInAppBillingService.setPaid
 * decides what billing reports, and the @After resets it so a paid state never leaks into the next
 * test. Each test checks three places: the premium flag in preferences, the stored membership
 * request body, and the backend's account. A payment the server refuses stays stored and is sent
 * again on the next start.
 */
package com.ralnoria.fragments.settings;

import android.view.View;
import android.widget.RadioButton;

import com.android.vending.billing.IInAppBillingService;
import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.fragments.SettingsTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Upgrading the membership: the contract from membership:contracts, then Google Play billing (unpaid unless a test pays). */
public class UpgradeMembershipFragmentTest extends SettingsTestBase {

    @After
    public void unpaid() {
        // Null puts billing back to its unpaid state.
        IInAppBillingService.setPaid(null);
    }

    @Test
    public void upgradeFromSettingsShowsTheContractAndEndsUnpaid() throws Exception {
        MenuActivity menu = logIn("Saver", "upgrade-unpaid@example.com", "secret1");
        UpgradeMembershipFragment page = upgradePage(menu, openSettings(menu));
        Screens.save(menu, "upgrade");
        ShadowToast.reset();
        page.getView().findViewById(R.id.upgrade_now).performClick();
        // Clicking upgrade_now before a package is chosen only shows the choose_your_package
        // toast.
        assertEquals(menu.getString(R.string.choose_your_package), ShadowToast.getTextOfLatestToast());
        checkout(page);
        // An unpaid purchase leaves the user not premium locally or on the backend, with no stored
        // request body.
        assertFalse(RalnoRiaPreferences.isPremium(menu));
        assertEquals("", RalnoRiaPreferences.getMembershipRequestBody(menu));
        assertFalse(account(menu).getBoolean("premium"));
    }

    @Test
    public void paidPurchaseIsSentAsAPaymentAndMakesTheUserPremium() throws Exception {
        MenuActivity menu = logIn("Spender", "upgrade-paid@example.com", "secret1");
        // The flag is true here and false in the bad-signature test below.
        pay(menu, true);
        SettingsFragment settings = openSettings(menu);
        checkout(upgradePage(menu, settings));
        final MenuActivity activity = menu;
        // The payment is sent after billing answers, so the test polls for the premium flag rather
        // than checking it at once.
        waitUntil("premium", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RalnoRiaPreferences.isPremium(activity);
            }
        });
        assertEquals("", RalnoRiaPreferences.getMembershipRequestBody(menu));
        assertTrue(account(menu).getBoolean("premium"));
    }

    @Test
    public void paidPurchaseWithABadSignatureGrantsNothing() throws Exception {
        MenuActivity menu = logIn("Forger", "forged@example.com", "secret1");
        pay(menu, false);
        checkout(upgradePage(menu, openSettings(menu)));
        // The refusal is visible only through the base class's logged check for
        // upgrade-undeliverable.
        waitUntil("no purchase", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged("upgrade-undeliverable");
            }
        });
        assertEquals("", RalnoRiaPreferences.getMembershipRequestBody(menu));
        assertFalse(RalnoRiaPreferences.isPremium(menu));
        assertFalse(account(menu).getBoolean("premium"));
    }

    @Test
    public void paymentTheServerRefusedIsSentAgainOnTheNextStart() throws Exception {
        MenuActivity menu = logIn("Retrier", "upgrade-retry@example.com", "secret1");
        pay(menu, true);
        UpgradeMembershipFragment page = upgradePage(menu, openSettings(menu));
        // The real secret is kept so it can be restored before the relaunch.
        String secret = RalnoRiaPreferences.getApiClientSecret(menu);
        // the server refuses what the app signs now (bad signature), so it does not take the payment
        RalnoRiaPreferences.setApiClientSecret(menu, "not-the-secret");
        checkout(page);
        waitUntil("refused payment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged("upgrade-undeliverable");
            }
        });
        assertFalse(RalnoRiaPreferences.isPremium(menu));
        // The refused payment stays stored as a request body that names membership:payment.
        assertTrue(RalnoRiaPreferences.getMembershipRequestBody(menu).contains("membership:payment"));
        RalnoRiaPreferences.setApiClientSecret(menu, secret);
        // With the right secret restored, the new start sends the stored payment. The stored body
        // is then emptied and the account becomes premium on both sides.
        final MenuActivity again = relaunch();
        waitUntil("premium", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RalnoRiaPreferences.isPremium(again);
            }
        });
        assertEquals("", RalnoRiaPreferences.getMembershipRequestBody(again));
        assertTrue(account(again).getBoolean("premium"));
    }

    /** Manage Membership, then its "upgrade now": the page once it offers the first contract. */
    private static UpgradeMembershipFragment upgradePage(MenuActivity menu, SettingsFragment settings) throws Exception {
        ManageMembershipFragment manage = tap(settings, 0, ManageMembershipFragment.class);
        manage.getView().findViewById(R.id.upgrade_now).performClick();
        final UpgradeMembershipFragment page = page(settings, UpgradeMembershipFragment.class);
        waitUntil("contract", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the first radio button reads 1 month premium and upgrade_now is
                // visible, which marks that the contracts have loaded.
                return "1 month premium".equals(((RadioButton) page.getView().findViewById(R.id.radio_button)).getText().toString())
                        && page.getView().findViewById(R.id.upgrade_now).getVisibility() == View.VISIBLE;
            }
        });
        return page;
    }

    /** Chooses the package and buys it; the button goes once billing has answered. */
    private static void checkout(final UpgradeMembershipFragment page) throws Exception {
        ((RadioButton) page.getView().findViewById(R.id.radio_button)).setChecked(true);
        page.getView().findViewById(R.id.upgrade_now).performClick();
        waitUntil("billing answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // upgrade_now turning GONE marks billing's answer, and the idle that follows lets
                // the payment work start.
                return page.getView().findViewById(R.id.upgrade_now).getVisibility() == View.GONE;
            }
        });
        idle(300);
    }

    /** The account as the backend holds it now. */
    private static JSONObject account(MenuActivity menu) throws Exception {
        // Queries membership:contracts only for its output.account, the backend's current account
        // including its premium flag.
        return new JSONObject(TestBackend.queryText(RalnoRiaPreferences.getToken(menu), "membership:contracts", "{}"))
                .getJSONObject("output").getJSONObject("account");
    }
}
