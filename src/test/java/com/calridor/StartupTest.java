/*
 * Runs the app's start-up path from the launcher against a fresh stub server for every test, so
 * hit counts, the down state and config values never carry over between tests. setUp also clears
 * the preferences, the cached app keys and the update state, all of which outlive a single launch.
 * Each test steers the server through its config values or its down flag, launches or follows
 * screens through AppRun, and then checks the landing screen, dialogs, toasts, started intents and
 * server hit counts.
 */
package com.calridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calridor.Model.User;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.Utills.AdaptiveBannerClass;
import com.calridor.Utills.App;
import com.calridor.Utills.CommonClass;
import com.calridor.Utills.InAppReview;
import com.calridor.Utills.InterstitialAdClass;
import com.calridor.Utills.PreferenceUtils;
import com.calridor.activities.ForgotPasswordActivity;
import com.calridor.activities.SignUpandLogin;
import com.calridor.activities.Splash;
import com.calridor.customViews.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kotlin.Unit;
import stubserver.PlagServer;

/** Start-up jobs from the launcher: ad wait, expired login, update prompts, missing configuration, ads and review. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * A new instance is made in every setUp, unlike ServerTest's single server per class.
     */
    private PlagServer server;

    @Before
    public void setUp() throws Exception {
        AppRun.resetPrefs();
        // Drops the configuration cached by an earlier test; several tests check whether a launch
        // filled it.
        CommonClass.setAppKeysClass(null);
        // Puts CommonClass's update state back to UpdateDialog.ShowUpdate's doNotShowUpdate value,
        // so update dialogs from an earlier test do not leak into this one.
        CommonClass.setShowUpdate(UpdateDialog.ShowUpdate.INSTANCE.getDoNotShowUpdate());
        server = new PlagServer(0);
        server.start();
        // The URL is set again for each test, because every test gets a server of its own.
        System.setProperty("plag.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashWaitsForAppOpenAdUnlessPro() {
        // After 800 ms the app is still on Splash, waiting for the app-open ad.
        Activity splash = AppRun.launch(800);
        assertTrue("waits for the loading ad", splash instanceof Splash);
        // In the test run the ad fails to load, so Splash moves on and passes the jump-to-in-app
        // extra as true.
        Activity login = AppRun.follow(splash, 800);
        assertTrue("goes on when the ad fails to load", login instanceof SignUpandLogin);
        assertTrue(login.getIntent().getBooleanExtra(CommonClass.getConstJumpToInApp(), false));

        // With the pro value set to "1", the very next launch reaches the login screen within the
        // same 800 ms.
        PreferenceUtils.setUserProValues("1");
        assertTrue("a pro user skips the ad", AppRun.launch(800) instanceof SignUpandLogin);
    }

    /**
     * Builds the account locally instead of reading it from the server, and nothing registers it
     * on the fresh server; the expired-login test depends on that.
     */
    private static SharedPrefManager storeUser() {
        User user = new User();
        user.setUsername("Gone");
        user.setEmail("gone@example.com");
        user.setToken("tok");
        user.setReqHash("hash");
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.userLogin(user);
        return prefs;
    }

    @Test
    public void storedUserWithExpiredLoginIsLoggedOut() {
        SharedPrefManager prefs = storeUser();

        Activity screen = AppRun.launch(3000);
        assertTrue(AppRun.describe(screen), screen instanceof SignUpandLogin);
        // Exactly one profile request is made; its answer logs the user out and shows the
        // login-expired toast.
        assertEquals(1, server.hits("getProfile"));
        assertFalse(prefs.isLoggedIn());
        assertEquals(screen.getString(R.string.str_login_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedConfigFetchAsksForTheProfileOnce() {
        // The first launch, with the server up, fills the cached app keys.
        AppRun.launch(2000);
        assertNotNull(CommonClass.getAppKeysClass());
        storeUser();
        server.setDown(true);
        // The keys are cached and the server is now down, yet this launch must still ask for the
        // profile exactly once: a retry would show up as a second hit.
        AppRun.launch(3000);
        assertEquals(1, server.hits("getProfile"));
    }

    @Test
    public void appOpenAdFollowsTheScreenInFront() {
        ActivityController<SignUpandLogin> login = Robolectric.buildActivity(SignUpandLogin.class).setup();
        // The order copies the platform's: the old screen pauses, the new one comes to the front,
        // and only then does the old one stop and get destroyed.
        login.pause();
        ActivityController<ForgotPasswordActivity> forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        login.stop();
        // The late stop and destroy of the older screen must neither clear nor replace the ad's
        // current activity, which stays the screen in front.
        assertSame(forgot.get(), App.openAppAd.getCurrentActivity());
        login.destroy();
        assertSame(forgot.get(), App.openAppAd.getCurrentActivity());
    }

    @Test
    public void olderSplashResumedEarlyWaitsForItsSteps() {
        // This is the Splash class in the Activities package, not the one the launcher starts.
        ActivityController<com.calridor.Activities.Splash> splash = Robolectric.buildActivity(com.calridor.Activities.Splash.class).setup();
        // A pause and an early resume must not start the next screen before the splash's own steps
        // are done.
        splash.pause().resume();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(AppRun.followUntil(splash.get(), 20000, () -> splash.get().isFinishing()) instanceof SignUpandLogin);
        // Checks that no start is left pending after the one the splash moved to.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void forceUpdateCheckerOpensStore() {
        // Only this config flag is changed; the app shows it as an alert whose positive button
        // opens the store page.
        server.setConfig("force_update_required", "true");
        Activity login = AppRun.launch(2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New version available", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper, so the store intent has been
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.example/store/apps/details?id=com.calridor", store.getDataString());
    }

    @Test
    public void updateDialogNormalOnceForcedAlways() {
        // The first config asks for a normal update dialog.
        server.setConfig("update", "{\"showUpdate\":true,\"less\":200,\"equal\":[],\"updateType\":\"normal\"}");
        AppRun.launch(2000);
        Dialog normal = ShadowDialog.getLatestDialog();
        assertTrue(normal instanceof UpdateDialog && normal.isShowing());
        normal.findViewById(R.id.updateDialogCross).performClick();
        assertFalse(normal.isShowing());
        AppRun.launch(2000);
        // Shown dialogs are counted across both launches of this test, so a total of 1 means the
        // second launch showed nothing new.
        assertEquals("dismissed normal update is not shown again", 1, ShadowDialog.getShownDialogs().size());

        // The second config is a force update. Its dialog hides the cross and ignores back, and it
        // stays up even after Update now has opened a view intent.
        server.setConfig("update", "{\"showUpdate\":true,\"less\":0,\"equal\":[127],\"updateType\":\"force\"}");
        Activity login = AppRun.launch(2000);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced instanceof UpdateDialog && forced.isShowing());
        assertFalse(forced.findViewById(R.id.updateDialogCross).isShown());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        forced.findViewById(R.id.updateDialogUpdateNow).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());
        assertTrue(forced.isShowing());
    }

    @Test
    public void serverDownShowsErrorDialogWhoseOkRestarts() {
        // With the server down, the config fetch fails, so the login screen comes up with no app
        // keys.
        server.setDown(true);
        Activity login = AppRun.launch(2000);
        assertTrue(login instanceof SignUpandLogin);
        assertNull(CommonClass.getAppKeysClass());
        View facebook = login.findViewById(R.id.fbiv);

        facebook.performClick();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // Cancel only closes the error dialog and leaves the login screen running.
        error.findViewById(R.id.checkUrlsDialogCancel).performClick();
        assertFalse(error.isShowing());
        assertFalse(login.isFinishing());

        facebook.performClick();
        error = ShadowDialog.getLatestDialog();
        // The server is brought back before OK is pressed, so the restarted start-up can fetch the
        // configuration.
        server.setDown(false);
        error.findViewById(R.id.checkUrlsDialogOk).performClick();
        assertTrue(login.isFinishing());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        // The restart goes through Splash and ends on the login screen, this time with the keys
        // loaded.
        assertTrue(AppRun.follow(login, 2000) instanceof SignUpandLogin);
        assertNotNull(CommonClass.getAppKeysClass());
    }

    @Test
    public void adsFailQuietlyAndReviewCallsBack() {
        Activity screen = AppRun.launch(2000);
        // The ad and review calls all run against the test environment, where ads fail to load;
        // none of them may crash the screen or close it.
        InterstitialAdClass.loadAdAndShow(screen, screen, true);
        FrameLayout box = new FrameLayout(screen);
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(box);
        new AdaptiveBannerClass(screen, screen, CommonClass.getADAPTIVE_BANNER_ID_1()).loadBanner(box);
        // A one-element array, because the Java lambda can only capture effectively final locals
        // but has to record the callback's answer.
        boolean[] reviewed = new boolean[1];
        InAppReview.createReviewManager(screen);
        InAppReview.requestReviewInfoObject(screen, ok -> {
            reviewed[0] = ok;
            // The callback is a Kotlin function type, so the Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        // Runs the screen for 500 ms so that the posted ad and review callbacks get delivered.
        AppRun.follow(screen, 500);
        assertTrue(reviewed[0]);
        assertFalse(InterstitialAdClass.showAd(screen));
        // The banner's view stays in the box even though no ad loaded.
        assertEquals(1, box.getChildCount());
        assertFalse(screen.isFinishing());
    }
}
