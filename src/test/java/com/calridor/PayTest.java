package com.calridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.calridor.Google_UpdatedBilling.GoogleBillingFs;
import com.calridor.Model.User;
import com.calridor.Payments.inAppsScreen;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.Utills.CommonClass;
import com.calridor.Utills.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.PlagServer;

/** The pro screen from the main screen's drawer: plans and prices, a cancelled flow, a purchase. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String EMAIL = "pay@example.com";
    private static PlagServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PlagServer(0);
        server.start();
        System.setProperty("plag.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void forgetPurchases() {
        BillingClient.reset();
    }

    private Activity openPro(Activity main) {
        main.findViewById(R.id.navGoPro).performClick();
        return AppRun.follow(main, 1500);
    }

    private long cancelled() {
        return ShadowLog.getLogsForTag(GoogleBillingFs.TAG).stream().filter(l -> l.msg.startsWith("error 1:")).count();
    }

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
    public void cancelThenBuyStandardPlan() throws Exception {
        AppRun.resetPrefs();
        server.addUser(EMAIL, CommonClass.md5("secret1"), "Pat", 5000);
        User user = new User();
        user.initializeBySingleUserDataObject(new JSONObject(server.userData(EMAIL).toString()));
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(user);
        Activity main = AppRun.launch(3000);

        Activity pro = openPro(main);
        assertTrue(AppRun.describe(pro), pro instanceof inAppsScreen);
        String shown = AppRun.describe(pro);
        assertTrue(shown, shown.contains("USD 4.99") && shown.contains("USD 19.99") && shown.contains("USD 49.99"));
        assertFalse(GoogleBillingFs.isSubscribedSaved());

        // The stand-in's flow is cancelled; Continue starts it again.
        View cont = pro.findViewById(R.id.continueWithPlan);
        cont.performClick();
        AppRun.follow(pro, 300);
        assertEquals(1, cancelled());
        assertEquals("", Constants.getSelectedPlan());
        cont.performClick();
        AppRun.follow(pro, 300);
        assertEquals(2, cancelled());

        // "View all plans" shows the four plans with their words and prices.
        pro.findViewById(R.id.inAppScreenViewAllPlans).performClick();
        AppRun.follow(pro, 1000);
        Dialog plans = ShadowDialog.getLatestDialog();
        assertTrue(plans.isShowing());
        String planTexts = texts(plans);
        assertTrue(planTexts, planTexts.contains("30000 words|USD 9.99/month|2000 ") && planTexts.contains("150000 words|USD 49.99/month|Save USD25"));

        BillingClient.recordPurchase("com.plagiarismchecker.standard1");
        AppRun.follow(pro, 2000);
        assertTrue(pro.isFinishing());
        assertTrue(server.subscribed(EMAIL));
        assertTrue(server.totalWords(EMAIL) > 5000);
        assertTrue(GoogleBillingFs.isSubscribedSaved());

        // Opened again, the screen shows the purchased state and does not send the purchase again.
        int updates = server.hits("updatePlan");
        Activity again = openPro(main);
        assertTrue(again instanceof inAppsScreen);
        AppRun.follow(again, 1500);
        assertFalse(again.isFinishing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.bg_image_when_purchased).getVisibility());
        assertEquals(updates, server.hits("updatePlan"));
    }
}
