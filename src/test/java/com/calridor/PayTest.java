/*
 * Drives the plans screen (inAppsScreen) through Robolectric against the shared test server. Each
 * test stores a logged-in user, launches the app and clicks through to the plans screen, then
 * checks what the server, the stored preferences and the billing client report. click and
 * AppRun.follow advance run time so navigation and network replies settle before assertions. texts
 * flattens a dialog's strings and logged counts billing log lines, and both are compared as
 * before/after values. forgetPurchases runs after every test, so screens and billing state never
 * carry into the next test.
 */
package com.calridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.calridor.Google_UpdatedBilling.GoogleBillingFs;
import com.calridor.KotlinExtensions.StringKt;
import com.calridor.Model.User;
import com.calridor.Payments.inAppsScreen;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.Utills.ApiCaller;
import com.calridor.Utills.CommonClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import kotlin.Unit;

/** The plans screen (inAppsScreen) from the screens that open it: plans, a cancelled flow, a purchase, billing errors. */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends ServerTest {
    @After
    public void forgetPurchases() {
        AppRun.closeAll();
        // Clears what BillingClient recorded during the test, such as purchases and a forced
        // response code, because the tests set both.
        BillingClient.reset();
    }

    /**
     * Starts from empty preferences and creates the account with the app's md5 hash of secret1 and
     * the given word balance. It stores that account as logged in, then launches and waits 3000 ms
     * so the main screen has loaded the user.
     */
    private static Activity launchAs(String email, long words) throws Exception {
        AppRun.resetPrefs();
        server.addUser(email, CommonClass.md5("secret1"), "Pat", words);
        storeUser(email);
        return AppRun.launch(3000);
    }

    /**
     * Clicks the view and returns whichever activity is in front after ms of run time: a newly
     * started screen or the same one.
     */
    private static Activity click(Activity screen, int id, long ms) {
        screen.findViewById(id).performClick();
        return AppRun.follow(screen, ms);
    }

    /**
     * Counts the billing log lines that start with prefix. Callers take a count before acting and
     * compare it afterwards, so lines from earlier steps or tests do not matter.
     */
    private static long logged(String prefix) {
        return ShadowLog.getLogsForTag(GoogleBillingFs.TAG).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    /**
     * Walks the dialog's view tree breadth-first from its decor view and appends every TextView's
     * text with a trailing '|'; Button extends TextView, so button text is included. A plan card
     * whose texts are siblings comes out as "10000 words|USD 4.99/month|Basic|", which is why the
     * assertions search for such joined runs.
     */
    private static String texts(Dialog d) {
        StringBuilder out = new StringBuilder();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(d.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
        }
        return out.toString();
    }

    @Test
    public void plansAndCancelledFlowFromProfile() throws Exception {
        String email = "plans@example.com";
        Activity profile = click(launchAs(email, 5000), R.id.navProfile, 1000);
        Activity pro = click(profile, R.id.profileGetPro, 1500);
        String shown = AppRun.describe(pro);
        // shown is passed as the failure message, so a wrong screen or a missing price appears in
        // the report.
        assertTrue(shown, pro instanceof inAppsScreen && shown.contains("USD 4.99") && shown.contains("USD 19.99") && shown.contains("USD 49.99"));

        pro.findViewById(R.id.inAppScreenViewAllPlans).performClick();
        AppRun.follow(pro, 1000);
        // The latest dialog is the plans dialog that the View-all click opened, read once follow
        // has let it load.
        String plans = texts(ShadowDialog.getLatestDialog());
        assertTrue(plans, plans.contains("10000 words|USD 4.99/month|Basic|") && plans.contains("60000 words|USD 19.99/month|Save USD10|")
                && plans.contains("150000 words|USD 49.99/month|Save USD25|")
                && plans.contains("30000 words|USD 9.99/month|2000 words in the free trial, then USD 9.99 per month after the trial ends|"));

        // The stand-in's flow is cancelled: the screen stays, nothing is assigned, Continue starts it again.
        long cancels = logged("error 1:");
        // Each Continue starts the purchase flow again. Two clicks must add exactly two log lines
        // with that prefix, which shows the screen is still usable after a cancelled flow.
        click(pro, R.id.continueWithPlan, 300);
        click(pro, R.id.continueWithPlan, 300);
        assertEquals(cancels + 2, logged("error 1:"));
        assertFalse(pro.isFinishing());
        // The balance stays at the 5000 given in launchAs, and no subscription is recorded.
        assertEquals(5000, server.totalWords(email));
        assertFalse(server.subscribed(email));

        // Opened again, the dialog shows the saved plans at once, before any answer arrives.
        click(pro, R.id.inAppScreenCross, 100);
        // profile is still open under the closed plans screen, so Get Pro opens a new
        // inAppsScreen.
        Activity again = click(profile, R.id.profileGetPro, 1500);
        again.findViewById(R.id.inAppScreenViewAllPlans).performClick();
        // There is no follow between the click and the read, so only plan texts already stored can
        // appear, and the whole string must equal the first dialog's.
        assertEquals(plans, texts(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void purchaseFromHistoryAssignsWordsOnce() throws Exception {
        String email = "buyer@example.com";
        Activity main = launchAs(email, 5000);
        ((TextView) main.findViewById(R.id.mainEditText)).setText("The length of the run tells them how far they must fly.");
        click(main, R.id.mainCheckButton, 3000);
        // The balance after the check, whatever the check charged; later totals are compared to
        // this value.
        long total = server.totalWords(email);
        Activity history = click(main, R.id.navHistory, 1000);
        assertEquals(View.VISIBLE, history.findViewById(R.id.historyBlurLayout).getVisibility());

        Activity pro = click(history, R.id.historyUpgradeToPro, 1500);
        click(pro, R.id.continueWithPlan, 300);
        // The purchase is recorded only after Continue has started the flow. follow then lets the
        // app receive it, send the receipt and finish.
        Purchase purchase = BillingClient.recordPurchase("com.plagiarismchecker.standard1");
        AppRun.follow(pro, 2000);
        assertTrue(pro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pro).getResultCode());
        assertTrue(server.subscribed(email));
        // standard1 adds 30000 words to the post-check balance, both on the server and in the
        // stored user.
        assertEquals(total + 30000, server.totalWords(email));
        User stored = SharedPrefManager.getInstance(pro).getUser();
        assertEquals(1, stored.getIsSubscribed());
        assertEquals(total + 30000, stored.getTotalWords());
        assertTrue(GoogleBillingFs.isSubscribedSaved());
        boolean[] acknowledged = {false};
        // A lambda cannot assign a local, so it writes into a one-element array. The query answers
        // asynchronously, hence the follow before the check.
        GoogleBillingFs.INSTANCE.getBillingClient().queryPurchasesAsync("subs", (r, list) -> acknowledged[0] = list.get(0).isAcknowledged());
        AppRun.follow(pro, 100);
        assertTrue(acknowledged[0]);

        // History gets the result and shows the real list.
        shadowOf(history).receiveResult(pro.getIntent(), Activity.RESULT_OK, null);
        AppRun.follow(history, 1000);
        assertEquals(View.GONE, history.findViewById(R.id.historyBlurLayout).getVisibility());
        assertTrue(AppRun.describe(history).contains("The length of the run tells them how far they must fly."));

        // The same receipt again adds no words.
        int updates = server.hits("updatePlan");
        // Sends the same receipt (its original JSON, Base64-encoded) straight through ApiCaller.
        // The server gets one more updatePlan call, but the total stays at total + 30000.
        ApiCaller.assignWordsApiCall(history, history, StringKt.encodeBase64(purchase.getOriginalJson()), false, ok -> Unit.INSTANCE);
        AppRun.follow(history, 1000);
        assertEquals(updates + 1, server.hits("updatePlan"));
        assertEquals(total + 30000, server.totalWords(email));

        Activity profile = click(main, R.id.navProfile, 1000);
        assertEquals(String.valueOf(total + 30000), ((TextView) profile.findViewById(R.id.profileTotalWords)).getText().toString());

        // Already subscribed: the purchased layout shows instead of the plan cards.
        Activity subscribed = click(main, R.id.navGoPro, 1500);
        assertEquals(View.VISIBLE, subscribed.findViewById(R.id.bg_image_when_purchased).getVisibility());
        assertEquals(View.GONE, subscribed.findViewById(R.id.inAppScrollView).getVisibility());
        // Still only one extra updatePlan call, so opening the plans screen while subscribed sends
        // no receipt.
        assertEquals(updates + 1, server.hits("updatePlan"));
    }

    @Test
    public void billingErrorsShowTheirMessages() throws Exception {
        // With only 5 words, the seven-word text below exceeds the balance and brings up the
        // less-words dialog.
        Activity main = launchAs("short@example.com", 5);
        ((TextView) main.findViewById(R.id.mainEditText)).setText("Seven words are more than five words.");
        main.findViewById(R.id.mainCheckButton).performClick();
        // The dialog's jump button is the path to the plans screen in this test.
        ShadowDialog.getLatestDialog().findViewById(R.id.lessWordsDialogInAppJump).performClick();
        Activity pro = AppRun.follow(main, 1500);
        assertTrue(pro instanceof inAppsScreen);
        // Each response code set here makes the next Continue fail with that code, and each code
        // has its own toast text.
        BillingClient.setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
        click(pro, R.id.continueWithPlan, 300);
        assertEquals("An error or please check your google account and internet connection", ShadowToast.getTextOfLatestToast());
        BillingClient.setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        click(pro, R.id.continueWithPlan, 300);
        assertEquals("Please kindly check your google account", ShadowToast.getTextOfLatestToast());
        // Neither billing error closes the plans screen.
        assertFalse(pro.isFinishing());
    }
}
