/*
 * Exercises the profile screens against the shared test server: what ProfileActivity shows to free
 * and subscribed users, renaming and password change through ProfileEditActivity, logout with and
 * without a Google session, and the delete dialog's branches. Tests usually set up server state
 * first, often through post, which sends requests as the account itself from outside the app. They
 * then open the profile from the main screen's drawer and follow the UI. returnTo replays restart
 * and resume, so screens refresh as they would when the user comes back. fresh runs before and
 * after each test, so preferences and billing state never leak between tests.
 */
package com.calridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.calridor.Payments.inAppsScreen;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.Utills.CommonClass;
import com.calridor.Utills.UrlsUtil;
import com.calridor.activities.NavDrawerNDMain;
import com.calridor.activities.PasswordChangeActivity;
import com.calridor.activities.ProfileActivity;
import com.calridor.activities.ProfileEditActivity;
import com.calridor.activities.SignUpandLogin;
import com.calridor.activities.UsernameEditActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.TimeZone;

/** The profile from the main screen's drawer: what it shows, rename, new password, log out, delete. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ServerTest {
    /**
     * Static and only ever increased, so each test gets a new e-mail on the server that all tests
     * share.
     */
    private static int users;

    /** Also retires the client the App built, so a purchase recorded here is one made before the app ran. */
    @Before
    @After
    public void fresh() {
        AppRun.resetPrefs();
        BillingClient.reset();
    }

    /** A new account with the given words, stored as the logged-in user; returns its e-mail. */
    private static String storedUser(long words) throws Exception {
        // The stored hash is that of secret1, the password the login test later shows is refused
        // after a change.
        String email = "pro" + (++users) + "@example.com";
        server.addUser(email, CommonClass.md5("secret1"), "Bea", words);
        storeUser(email);
        return email;
    }

    /** A request of the account's own, as another device of the user would send it. */
    private static void post(String email, String endpoint, JsonObject data) throws Exception {
        // Copies the account's req_hash and token from the server's record so the request passes
        // as the user's own; the server must already hold the user.
        JsonObject s = server.userData(email);
        data.add("req_hash", s.get("req_hash"));
        data.add("token", s.get("token"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            // The body is a single form field, raw_data, holding the URL-encoded JSON.
            o.write(("raw_data=" + URLEncoder.encode(data.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test, and the stream is closed so the connection is
        // released.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** A check sent from elsewhere: uses the text's words and adds a history row. */
    private static void checked(String email, String text) throws Exception {
        JsonObject check = new JsonObject();
        // The text travels Base64-encoded under content.
        check.addProperty("content", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        post(email, "breakSentence", check);
    }

    private static Activity openProfile() {
        Activity main = AppRun.launch(2000);
        main.findViewById(R.id.navProfile).performClick();
        Activity profile = AppRun.follow(main, 1000);
        assertTrue(AppRun.describe(profile), profile instanceof ProfileActivity);
        return profile;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void returnTo(Activity a) {
        // Restart followed by resume mimics coming back from a finished screen, so code that
        // refreshes in those callbacks runs.
        new Instrumentation().callActivityOnRestart(a);
        new Instrumentation().callActivityOnResume(a);
    }

    private static boolean loggedIn() {
        return SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn();
    }

    @Test
    public void subscribedNonRenewingUserSeesRefreshedWordsExpiryAndAddOn() throws Exception {
        String email = storedUser(1000);
        // 50 repeats of a four-word sentence use 200 words, the used count asserted below.
        checked(email, "Words are many here. ".repeat(50));
        JsonObject receipt = new JsonObject();
        receipt.addProperty("productId", "com.plagiarismchecker.basicv1");
        receipt.addProperty("purchaseToken", "tok-" + email);
        receipt.addProperty("autoRenewing", false);
        JsonObject plan = new JsonObject();
        // The receipt JSON is Base64-encoded into receipt_data. autoRenewing false marks the
        // subscription as non-renewing.
        plan.addProperty("receipt_data", Base64.getEncoder().encodeToString(receipt.toString().getBytes(StandardCharsets.UTF_8)));
        post(email, "updatePlan", plan);
        // The billing client reports this purchase as well. The reset in fresh ran first, so it
        // counts as made before the app started.
        BillingClient.recordPurchase("com.plagiarismchecker.basicv1");

        Activity profile = openProfile();
        assertEquals("Bea", text(profile, R.id.textViewUsername));
        assertEquals(email, text(profile, R.id.textViewEmail));
        assertEquals("200", text(profile, R.id.profileUsedWords));
        // The total is the 1000 starting words plus the words the updatePlan receipt added.
        assertEquals("11000", text(profile, R.id.profileTotalWords));
        // 200 of 11000 words is about 1.8 percent, and the bar shows 1.
        assertEquals(1, ((ProgressBar) profile.findViewById(R.id.profileProgressBar)).getProgress());
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The server stores the expiry in UTC and the profile shows it in the default time zone,
        // so the expected text is converted the same way.
        assertEquals(local.format(utc.parse(server.userData(email).get("expire_date").getAsString())),
                text(profile, R.id.profileExpiryDate));
        assertTrue(profile.findViewById(R.id.profileExpiryDate).isShown());
        // A subscribed user sees the expiry date and no Get Pro button.
        assertFalse(profile.findViewById(R.id.profileGetPro).isShown());

        profile.findViewById(R.id.buyAddOn).performClick();
        // Buy add-on starts a chooser wrapping a SENDTO mail intent to the feedback address.
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void freeUserGetsProFromProfile() throws Exception {
        storedUser(1000);
        Activity profile = openProfile();
        assertFalse(profile.findViewById(R.id.profileExpiryDate).isShown());
        assertFalse(profile.findViewById(R.id.buyAddOn).isShown());
        // There are no checks yet, so used words is 0.
        assertEquals("0", text(profile, R.id.profileUsedWords));
        profile.findViewById(R.id.profileGetPro).performClick();
        assertTrue(AppRun.follow(profile, 500) instanceof inAppsScreen);
    }

    @Test
    public void expiredLoginOnProfileLogsOut() throws Exception {
        String email = storedUser(1000);
        Activity main = AppRun.launch(2000);
        // Deleting the account from outside leaves the app's stored login pointing at no account.
        JsonObject gone = new JsonObject();
        gone.addProperty("type", "user");
        post(email, "deleteAccount", gone);
        main.findViewById(R.id.navProfile).performClick();
        Activity screen = AppRun.follow(main, 1500);
        assertTrue(AppRun.describe(screen), screen instanceof SignUpandLogin);
        assertFalse(loggedIn());
        // Opening the profile hits the server, which rejects the login. The app then clears the
        // stored user, goes to the login screen and shows the expired toast.
        assertEquals(main.getString(R.string.str_login_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameShowsNewNameOnReturn() throws Exception {
        String email = storedUser(1000);
        Activity profile = openProfile();
        profile.findViewById(R.id.btnEditProfile).performClick();
        Activity edit = AppRun.follow(profile, 500);
        edit.findViewById(R.id.editUsername).performClick();
        Activity form = AppRun.follow(edit, 500);
        assertTrue(form instanceof UsernameEditActivity);
        int updates = server.hits("updateProfile");

        ((TextView) form.findViewById(R.id.etUserName)).setText("");
        form.findViewById(R.id.saveBtn).performClick();
        AppRun.follow(form, 500);
        assertEquals(form.getString(R.string.enterNewName), ShadowToast.getTextOfLatestToast());
        assertEquals(updates, server.hits("updateProfile"));

        ((TextView) form.findViewById(R.id.etUserName)).setText(" Bea Ray ");
        form.findViewById(R.id.saveBtn).performClick();
        AppRun.follow(form, 1000);
        assertTrue(form.isFinishing());
        assertEquals("Bea Ray", server.userData(email).get("user_name").getAsString());
        // The edit screen and then the profile are brought back in stack order, and each must show
        // the new name after resuming.
        returnTo(edit);
        assertEquals("Bea Ray", text(edit, R.id.etUserName));
        returnTo(profile);
        assertEquals("Bea Ray", text(profile, R.id.textViewUsername));
    }

    @Test
    public void newPasswordIsNeededForNextEmailLogin() throws Exception {
        String email = storedUser(1000);
        Activity main = AppRun.launch(2000);
        // With the google flag stored, the password option is hidden.
        main.getSharedPreferences("plagiarism", 0).edit().putBoolean("google", true).commit();
        main.findViewById(R.id.navProfile).performClick();
        Activity profile = AppRun.follow(main, 1000);
        profile.findViewById(R.id.btnEditProfile).performClick();
        Activity edit = AppRun.follow(profile, 500);
        assertFalse(edit.findViewById(R.id.editPassword).isShown());
        edit.finish();

        // Clearing the flag makes the password option show again.
        main.getSharedPreferences("plagiarism", 0).edit().clear().commit();
        profile.findViewById(R.id.btnEditProfile).performClick();
        edit = AppRun.follow(profile, 500);
        assertTrue(edit instanceof ProfileEditActivity);
        assertTrue(edit.findViewById(R.id.editPassword).isShown());
        edit.findViewById(R.id.editPassword).performClick();
        Activity form = AppRun.follow(edit, 500);
        assertTrue(form instanceof PasswordChangeActivity);
        int updates = server.hits("updateProfile");
        TextView pass = form.findViewById(R.id.etNewPassword), confirm = form.findViewById(R.id.etConfirmPassword);
        // An empty password shows a toast and sends no request.
        form.findViewById(R.id.saveBtn).performClick();
        assertEquals(form.getString(R.string.str_please_enter_new_pass), ShadowToast.getTextOfLatestToast());
        pass.setText("newpass9");
        confirm.setText("newpass8");
        form.findViewById(R.id.saveBtn).performClick();
        // Asserted straight after the click because the mismatch toast appears without waiting for
        // the server. The follow afterwards confirms that no updateProfile request went out.
        assertEquals(form.getString(R.string.str_both_passwords_are_not_same), ShadowToast.getTextOfLatestToast());
        AppRun.follow(form, 500);
        assertEquals(updates, server.hits("updateProfile"));
        confirm.setText("newpass9");
        form.findViewById(R.id.saveBtn).performClick();
        AppRun.follow(form, 1000);
        assertTrue(form.isFinishing());

        // Logged out, the old password is refused and the new one logs in.
        profile.findViewById(R.id.btnLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Activity login = AppRun.follow(profile, 1000);
        assertTrue(login instanceof SignUpandLogin);
        ((TextView) login.findViewById(R.id.login_email)).setText(email);
        ((TextView) login.findViewById(R.id.user_password)).setText("secret1");
        login.findViewById(R.id.buttonLogin).performClick();
        // The old password leaves the login screen in front.
        assertTrue(AppRun.follow(login, 1500) instanceof SignUpandLogin);
        ((TextView) login.findViewById(R.id.user_password)).setText("newpass9");
        login.findViewById(R.id.buttonLogin).performClick();
        assertTrue(AppRun.follow(login, 1500) instanceof NavDrawerNDMain);
    }

    @Test
    public void logoutNoKeepsProfileYesClearsUser() throws Exception {
        storedUser(1000);
        Activity profile = openProfile();
        profile.findViewById(R.id.btnLogout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No only dismisses the dialog, so the profile stays open and the user stays logged in.
        dialog.findViewById(R.id.btnNo).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(profile.isFinishing());
        assertTrue(loggedIn());

        profile.findViewById(R.id.btnLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(AppRun.follow(profile, 500) instanceof SignUpandLogin);
        assertTrue(profile.isFinishing());
        assertFalse(loggedIn());
    }

    @Test
    public void googleUserLogoutEndsTheGoogleSession() throws Exception {
        storedUser(1000);
        Activity profile = openProfile();
        // Marks the stored login as a Google one, with a signed-in Google account present.
        profile.getSharedPreferences("plagiarism", 0).edit().putBoolean("email", false).putBoolean("google", true).commit();
        GoogleSignIn.setTestAccount("hal@example.com", "Hal Ng", "g-42", "id-token");
        profile.findViewById(R.id.btnLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(AppRun.follow(profile, 500) instanceof SignUpandLogin);
        // After logout the signed-in account lookup fails, so the Google session has ended.
        assertFalse(GoogleSignIn.getSignedInAccountFromIntent(null).isSuccessful());
        // The default is true, so reading false shows the flag was written as false, not just
        // removed.
        assertFalse(profile.getSharedPreferences("plagiarism", 0).getBoolean("google", true));
    }

    @Test
    public void deleteWithUnreadableReplyKeepsTheAccount() throws Exception {
        String email = storedUser(1000);
        Activity profile = openProfile();
        // Round-trips the app keys through Gson to change one field: deleteAccountKey now points
        // at the server's remote-config URL, whose reply the delete flow cannot read.
        JsonObject keys = new Gson().toJsonTree(CommonClass.getAppKeysClass()).getAsJsonObject();
        keys.addProperty("deleteAccountKey", server.url() + "/remote-config");
        CommonClass.setAppKeysClass(new Gson().fromJson(keys, UrlsUtil.class));
        profile.findViewById(R.id.deleteLL).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.agreeToDelCb).performClick();
        dialog.findViewById(R.id.yesTv).performClick();
        // A progress dialog shows while the request runs.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // After the reply the same profile is in front, the progress dialog is gone, a generic
        // toast shows, and both the login and the account remain.
        assertSame(profile, AppRun.follow(profile, 1000));
        assertFalse(wait.isShowing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(loggedIn());
        assertTrue(server.userData(email) != null);
    }

    @Test
    public void deleteDataNeedsAgreementBox() throws Exception {
        String email = storedUser(1000);
        checked(email, "One short line.");
        // One check gives the account one history row to delete.
        assertEquals(1, server.historyCount(email));
        Activity profile = openProfile();
        int deletes = server.hits("deleteAccount");
        profile.findViewById(R.id.deleteLL).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Data deletion is chosen without ticking the agreement box, so Yes does nothing: the
        // dialog stays and no delete request is sent.
        dialog.findViewById(R.id.deleteDataRb).performClick();
        dialog.findViewById(R.id.yesTv).performClick();
        AppRun.follow(profile, 500);
        assertTrue(dialog.isShowing());
        assertEquals(deletes, server.hits("deleteAccount"));
        // No closes the dialog.
        dialog.findViewById(R.id.noTv).performClick();
        assertFalse(dialog.isShowing());

        profile.findViewById(R.id.deleteLL).performClick();
        // The second round ticks the box, and the data-deletion choice from the first round still
        // applies. History therefore drops to 0 and the data-deleted toast shows.
        dialog.findViewById(R.id.agreeToDelCb).performClick();
        dialog.findViewById(R.id.yesTv).performClick();
        assertTrue(AppRun.follow(profile, 1000) instanceof SignUpandLogin);
        assertEquals(0, server.historyCount(email));
        assertEquals("Account data is deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedIn());
    }

    @Test
    public void deleteAccountEndsIt() throws Exception {
        String email = storedUser(1000);
        Activity profile = openProfile();
        // Without choosing data deletion, Yes with the box ticked removes the whole account, and
        // the server no longer knows the e-mail.
        profile.findViewById(R.id.deleteLL).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.agreeToDelCb).performClick();
        dialog.findViewById(R.id.yesTv).performClick();
        assertTrue(AppRun.follow(profile, 1000) instanceof SignUpandLogin);
        assertNull(server.userData(email));
        assertEquals("Account is Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedIn());
    }
}
