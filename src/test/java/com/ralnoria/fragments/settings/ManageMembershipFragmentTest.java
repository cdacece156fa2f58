/*
 * Checks the manage-membership page at settings position 0 for a paying member. Two payments are
 * recorded through the backend's membership:payment query. The app is then relaunched and the page
 * is checked for the greeting, the hidden upgrade button and the latest payment. Its see_more
 * button opens the membership activity list, whose rows are read from views the adapter builds for
 * each position.
 */
package com.ralnoria.fragments.settings;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoria.R;
import com.ralnoria.Screens;
import com.ralnoria.activities.MenuActivity;
import com.ralnoria.backend.TestBackend;
import com.ralnoria.extras.RalnoRiaPreferences;
import com.ralnoria.fragments.SettingsFragment;
import com.ralnoria.fragments.SettingsTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Manage membership: the member's status, the latest payment and the membership activity list. */
public class ManageMembershipFragmentTest extends SettingsTestBase {

    @Test
    public void premiumMemberSeesTheLatestPaymentThenAllPayments() throws Exception {
        logIn("Payer", "payer@example.com", "secret1");
        // The token is read through the application because the test keeps no activity from the
        // login.
        String token = RalnoRiaPreferences.getToken(org.robolectric.RuntimeEnvironment.getApplication());
        pay(token, 1, "GPA.5501");
        pay(token, 2, "GPA.5502");
        // Relaunching after the payments gives a menu whose pages are built once the account has
        // been paid for.
        MenuActivity menu = relaunch();
        SettingsFragment settings = openSettings(menu);
        final ManageMembershipFragment page = tap(settings, 0, ManageMembershipFragment.class);
        // payment_view becoming visible marks that the latest payment has been shown.
        waitUntil("latest payment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getView().findViewById(R.id.payment_view).getVisibility() == View.VISIBLE;
            }
        });
        Screens.save(menu, "membership");
        assertEquals("Hi Payer, you are a premium member", text(page.getView(), R.id.membership_name_text));
        assertEquals(View.GONE, page.getView().findViewById(R.id.upgrade_now).getVisibility());
        // The payment for contract 2 is the latest and shows as 3 months premium. Its value joins
        // amount and currency with no space, as in 24.99GBP.
        assertEquals("3 months premium", text(page.getView(), R.id.reference));
        assertEquals("Paid", text(page.getView(), R.id.status));
        assertEquals("24.99GBP", text(page.getView(), R.id.value));
        page.getView().findViewById(R.id.see_more).performClick();
        MembershipActivityFragment activity = page(settings, MembershipActivityFragment.class);
        ListView list = (ListView) activity.getView().findViewById(R.id.list_view_membership_activity);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the older payment, for contract 1, because the list runs newest first.
        View oldest = list.getAdapter().getView(1, null, list);
        assertEquals("1 month premium", text(oldest, R.id.payment_description));
        assertEquals("9.99GBP", text(oldest, R.id.payment_value));
        assertEquals("google-play", text(oldest, R.id.payment_processor));
    }

    /** A store payment for the contract, as the app reports one after a purchase. */
    private static void pay(String token, int contract, String order) throws Exception {
        JSONObject input = new JSONObject();
        input.put("processor", "google-play");
        input.put("processorSubscriptionReference", order);
        input.put("processorTransactionReference", "token-" + order);
        // The contract id picks the plan, and status true reports the purchase as paid. Both
        // references derive from the order string, so each payment is distinct.
        input.put("billingContractId", contract);
        input.put("status", true);
        JSONObject result = new JSONObject(TestBackend.queryText(token, "membership:payment", input.toString()));
        assertEquals(true, result.getBoolean("status"));
        Thread.sleep(5);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
