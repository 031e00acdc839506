/*
 * Runs the account screens under Robolectric against the fake server inherited from ServerTest,
 * checking what each step shows and what reaches the server. Helpers type into fields, click, and
 * let app time pass in 100 ms steps until another activity starts. A result identical to the
 * starting screen therefore means nothing was opened. Server hit counts are read before an action
 * and compared after it, so requests made while launching do not affect the checks. Every test
 * starts with cleared preferences and ends by removing the Google and Facebook test accounts, so
 * no login carries into the next test.
 */
package com.calridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calridor.Preferences.SharedPrefManager;
import com.calridor.Utills.CommonClass;
import com.calridor.activities.ChangePasswordSyncAccounts;
import com.calridor.activities.ConfirmForgotPassActivity;
import com.calridor.activities.ConfirmationScreenSyncAccounts;
import com.calridor.activities.ForgotPasswordActivity;
import com.calridor.activities.NavDrawerNDMain;
import com.calridor.activities.ShowMultiAccountsActivity;
import com.calridor.activities.SignUpandLogin;
import com.calridor.activities.VerifyAccountScreen;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Account jobs from SignUpandLogin: sign up, verify, log in (e-mail, Google, Facebook), reset the password, old accounts. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {
    /**
     * Cleared first so no saved login takes the app past the login screen that launch asserts.
     */
    @Before
    public void freshPrefs() {
        AppRun.resetPrefs();
    }

    @After
    public void noSocialAccounts() {
        // Cleared after every test, so an account set by one test cannot sign in the next one.
        GoogleSignIn.setTestAccount(null, null, null, null);
        LoginManager.setTestAccount(null, null, null, null);
    }

    private static Activity launch() {
        Activity login = AppRun.launch(3000);
        // AppRun.describe is the failure message, so a failing run says which screen came up
        // instead.
        assertTrue(AppRun.describe(login), login instanceof SignUpandLogin);
        return login;
    }

    /** Lets the app run until it starts a screen (at most maxMs of app time); returns it, or current. */
    private static Activity next(Activity current, long maxMs) {
        // Polls in 100 ms steps, so maxMs 2500 allows up to 25 steps. The loop stops at the first
        // step that shows another activity.
        for (long t = 0; t < maxMs; t += 100) {
            Activity next = AppRun.follow(current, 100);
            if (next != current) return next;
        }
        // Returning current rather than null lets callers prove with assertSame that nothing was
        // opened.
        return current;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Waits up to 2500 ms of app time for a screen change after the click.
        return next(a, 2500);
    }

    private static void waitClock(long ms) {
        // Advances only the main looper's clock, for timers such as the resend wait, without
        // looking for a new screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Activity signUp(Activity login, String name, String email, String password) {
        type(login, R.id.editTextUsername, name);
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, password);
        return click(login, R.id.buttonRegister);
    }

    private static Activity logIn(Activity login, String email, String password) {
        type(login, R.id.login_email, email);
        type(login, R.id.user_password, password);
        return click(login, R.id.buttonLogin);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signUpRefusesMistakesThenOpensVerify() {
        Activity login = launch();
        login.findViewById(R.id.textViewRegister).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.SignUp).getVisibility());
        // Counted before the refused attempts and compared after them, proving none of the three
        // reached the server.
        int signUps = server.hits("functions/callingNewFunction");
        assertSame(login, signUp(login, "", "dan@example.com", "secret1"));
        assertEquals(login.getString(R.string.enterYourName), ((EditText) login.findViewById(R.id.editTextUsername)).getError());
        // Six characters only with the padding: refused, as the trimmed password is what would be hashed.
        assertSame(login, signUp(login, "Dan", "dan@example.com", "abc   "));
        assertEquals(login.getString(R.string.enterAtLeast), ((EditText) login.findViewById(R.id.editTextPassword)).getError());
        // A one-letter name is refused too; the test shows it only by staying on the screen and by
        // the unchanged count.
        assertSame(login, signUp(login, "D", "dan@example.com", "secret1"));
        assertEquals(signUps, server.hits("functions/callingNewFunction"));

        // All three fields are padded and the e-mail is mixed-case. The account is then found
        // under the lower-case trimmed address, with the md5 of the trimmed password.
        Activity verify = signUp(login, " Dan ", " Dan@Example.com ", " secret1 ");
        assertTrue(AppRun.describe(verify), verify instanceof VerifyAccountScreen);
        // Signing up leaves the account inactive with a code issued, until the verify screen
        // accepts it.
        assertFalse(server.active("dan@example.com"));
        assertEquals(CommonClass.md5("secret1"), server.passwordMd5("dan@example.com"));
        assertNotNull(server.lastCode("dan@example.com"));
    }

    @Test
    public void verifyAccountWithMailedCode() {
        String email = "eve@example.com";
        Activity login = launch();
        login.findViewById(R.id.textViewRegister).performClick();
        Activity verify = signUp(login, "Eve", email, "secret1");
        assertTrue(verify instanceof VerifyAccountScreen);

        // Resend waits 60 s from the screen's start, counted on the clock.
        verify.findViewById(R.id.verifyAccountResendCode).performClick();
        assertEquals(verify.getString(R.string.str_please_wati_for_60_sec), toast());
        // 23.5 s after the first press, 60 − 23.5 = 36.5 s are left, which the toast shows as 37.
        waitClock(23_500);
        verify.findViewById(R.id.verifyAccountResendCode).performClick();
        assertEquals(verify.getString(R.string.str_please_wait_for) + " 37 " + verify.getString(R.string.str_before_resending), toast());
        int resends = server.hits("resendActivationCode");
        // 23.5 + 36.5 = 60 s in total, so this press is allowed. Following for 1000 ms lets its
        // request reach the server.
        waitClock(36_500);
        verify.findViewById(R.id.verifyAccountResendCode).performClick();
        AppRun.follow(verify, 1000);
        assertEquals(resends + 1, server.hits("resendActivationCode"));

        String mailed = server.lastCode(email);
        // Whichever code was mailed, the typed one differs from it.
        type(verify, R.id.verifyAccountActivationCode, mailed.equals("000000") ? "111111" : "000000");
        assertSame(verify, click(verify, R.id.verifyAccountVerifyButton));
        assertEquals("Wrong activation code", toast());

        // An expired code makes the screen ask for a new one.
        server.expireCodes(email);
        type(verify, R.id.verifyAccountActivationCode, mailed);
        int regenerated = server.hits("regenerateActivationCode");
        assertSame(verify, click(verify, R.id.verifyAccountVerifyButton));
        // The expired code triggers exactly one regenerate request and a new code unlike the
        // mailed one.
        assertEquals(regenerated + 1, server.hits("regenerateActivationCode"));
        assertEquals(verify.getString(R.string.str_code_122), toast());
        assertNotEquals(mailed, server.lastCode(email));

        type(verify, R.id.verifyAccountActivationCode, server.lastCode(email));
        // A correct code returns to the login screen and activates the account.
        assertTrue(click(verify, R.id.verifyAccountVerifyButton) instanceof SignUpandLogin);
        assertTrue(server.active(email));
    }

    @Test
    public void emailLogin() {
        // Not verified yet: the dialog's Send mails the code and opens the verify screen.
        Activity login = launch();
        login.findViewById(R.id.textViewRegister).performClick();
        assertTrue(signUp(login, "Gil", "gil@example.com", "secret1") instanceof VerifyAccountScreen);
        int resends = server.hits("resendActivationCode");
        // Launched again because the first screen moved on to verify; preferences are not reset
        // within a test.
        login = launch();
        // An inactive account stays on the login screen and gets a dialog offering to resend the
        // code.
        assertSame(login, logIn(login, "gil@example.com", "secret1"));
        AlertDialog resend = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.str_resend_otp), shadowOf(resend).getMessage().toString());
        resend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(next(login, 2500) instanceof VerifyAccountScreen);
        assertEquals(resends + 1, server.hits("resendActivationCode"));

        // This user is added directly, so it can log in without verifying.
        server.addUser("fay@example.com", CommonClass.md5("secret1"), "Fay", 4000);
        login = launch();
        // A wrong password keeps the login screen and shows the server's message as the toast.
        assertSame(login, logIn(login, "fay@example.com", "secret2"));
        assertEquals("Wrong e-mail or password", toast());
        Activity main = logIn(login, "fay@example.com", "secret1");
        assertTrue(AppRun.describe(main), main instanceof NavDrawerNDMain);
        // The saved user's name comes from the server's record, showing that the login stored it.
        assertEquals("Fay", SharedPrefManager.getInstance(main).getUser().getUsername());
    }

    @Test
    public void googleLogin() {
        Activity login = launch();
        int signIns = server.hits("signIn");
        login.findViewById(R.id.googlesignin).performClick();
        // The sign-in picker is answered with a cancel, after which no screen opens and no signIn
        // request is sent.
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertSame(login, next(login, 1000));
        assertEquals(signIns, server.hits("signIn"));

        // With a test account and RESULT_OK, the app signs in through the server, which then holds
        // an active account for the address.
        GoogleSignIn.setTestAccount("hal@example.com", "Hal Ng", "g-42", "id-token");
        login.findViewById(R.id.googlesignin).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Activity main = next(login, 2500);
        assertTrue(AppRun.describe(main), main instanceof NavDrawerNDMain);
        assertTrue(server.active("hal@example.com"));
        assertEquals("hal@example.com", SharedPrefManager.getInstance(main).getUser().getEmail());
    }

    @Test
    public void facebookLogin() {
        Activity login = launch();
        int signIns = server.hits("signIn");
        // With no test account set, the click ends in a cancel toast and sends no request.
        login.findViewById(R.id.fbiv).performClick();
        assertSame(login, next(login, 1000));
        assertEquals("Login Canceled", toast());
        assertEquals(signIns, server.hits("signIn"));

        // The profile request fails (the account is gone before it runs): the login is not kept.
        LoginManager.setTestAccount("una@example.com", "Una", "Ek", "fb-9");
        login.findViewById(R.id.fbiv).performClick();
        // Posted to the main looper, this runs after the click's own handling, so the account is
        // gone before the profile request runs.
        new Handler(Looper.getMainLooper()).post(() -> LoginManager.setTestAccount(null, null, null, null));
        assertSame(login, next(login, 1000));
        assertEquals("Login fail: Error validating access token", toast());
        // Defaulting to true means the check passes only if false was written under facebook.
        assertFalse(login.getSharedPreferences("plagiarism", 0).getBoolean("facebook", true));
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(signIns, server.hits("signIn"));

        LoginManager.setTestAccount("ivy@example.com", "Ivy", "Lo", "fb-7");
        // The click helper is used here because a new screen is expected.
        Activity main = click(login, R.id.fbiv);
        assertTrue(AppRun.describe(main), main instanceof NavDrawerNDMain);
        assertTrue(server.active("ivy@example.com"));
        assertEquals("ivy@example.com", SharedPrefManager.getInstance(main).getUser().getEmail());
    }

    @Test
    public void forgotPassword() {
        String email = "jo@example.com";
        server.addUser(email, CommonClass.md5("secret1"), "Jo", 4000);
        Activity login = launch();
        Activity forgot = click(login, R.id.btnForgetPass);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        type(forgot, R.id.etEmail, email);
        int resets = server.hits("forgotPass");
        Activity confirm = click(forgot, R.id.saveBtn);
        assertTrue(AppRun.describe(confirm), confirm instanceof ConfirmForgotPassActivity);
        // The reset request is sent and its toast shown before the code screen opens.
        assertEquals(confirm.getString(R.string.checkEmail), toast());

        type(confirm, R.id.confirmForgotPassNewPassText, "newpass1");
        type(confirm, R.id.confirmForgotPassConfirmPassText, "newpass1");
        // With no code typed, the code check fails first, before the two passwords are compared.
        confirm.findViewById(R.id.confirmForgotPassChangePassword).performClick();
        assertEquals(confirm.getString(R.string.str_please_enter_confirmation_code), toast());
        type(confirm, R.id.confirmForgotPassCodeText, server.lastCode(email));
        type(confirm, R.id.confirmForgotPassConfirmPassText, "newpass2");
        confirm.findViewById(R.id.confirmForgotPassChangePassword).performClick();
        assertEquals(confirm.getString(R.string.str_both_passwords_are_not_same), toast());
        // Still one reset request, since neither failed try reached the server.
        assertEquals(resets + 1, server.hits("forgotPass"));

        // Resend, once its 60 s have passed, asks for a new code; that code sets the password.
        waitClock(60_000);
        // Exactly 60 s of clock is enough for resend, and following 1000 ms lets its request
        // through.
        confirm.findViewById(R.id.confirmForgotPassResendCode).performClick();
        AppRun.follow(confirm, 1000);
        assertEquals(resets + 2, server.hits("forgotPass"));
        type(confirm, R.id.confirmForgotPassCodeText, server.lastCode(email));
        type(confirm, R.id.confirmForgotPassConfirmPassText, "newpass1");
        // A valid code with matching passwords returns to login, where the new password then
        // works.
        login = click(confirm, R.id.confirmForgotPassChangePassword);
        assertTrue(AppRun.describe(login), login instanceof SignUpandLogin);
        assertEquals(CommonClass.md5("newpass1"), server.passwordMd5(email));
        assertTrue(logIn(login, email, "newpass1") instanceof NavDrawerNDMain);
    }

    @Test
    public void oneOldAccountIsShifted() {
        // The last two numbers are the old account's queries and words, as the merge test below
        // sums them.
        server.addOldAccount("kim@example.com", CommonClass.md5("secret1"), "Kim", "android", 4, 3000);
        Activity sync = logIn(launch(), "kim@example.com", "secret1");
        String shown = AppRun.describe(sync);
        // One old account skips the choosing screen and goes straight to confirmation, showing its
        // 4 queries, with the account already active.
        assertTrue(shown, sync instanceof ConfirmationScreenSyncAccounts && shown.contains("4 " + sync.getString(R.string.str_queries_simple)));
        assertTrue(server.active("kim@example.com"));
        assertTrue(click(sync, R.id.confirmScreenSyncAccountsContinue) instanceof NavDrawerNDMain);
    }

    @Test
    public void severalOldAccountsAreMerged() {
        server.addOldAccount("lee@example.com", CommonClass.md5("secret1"), "Lee", "android", 4, 3000);
        server.addOldAccount("lee@example.com", CommonClass.md5("secret1"), "Lee M", "mac", 6, 2000);
        Activity choose = logIn(launch(), "lee@example.com", "secret1");
        assertTrue(AppRun.describe(choose), choose instanceof ShowMultiAccountsActivity);
        RecyclerView rows = choose.findViewById(R.id.showMultiAccountsRecyclerView);
        // Rows become child views only once the list is measured and laid out, so this is done by
        // hand in a 1000 by 2000 box.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(2, rows.getChildCount());
        int[] logos = {R.drawable.android_logo, R.drawable.apple_logo};
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            // Rows keep the order the accounts were added: android with 4 queries first, mac with
            // 6 second. Each row's logo is chosen by its platform.
            assertEquals(": " + (i == 0 ? 4 : 6), ((TextView) row.findViewById(R.id.showMultiAccountsRowDescription)).getText().toString());
            assertEquals(logos[i], shadowOf(row.findViewById(R.id.showMultiAccountsRowLogo).getBackground()).getCreatedFromResId());
        }

        Activity change = click(choose, R.id.showMultiAccountsNext);
        assertTrue(change instanceof ChangePasswordSyncAccounts);
        type(change, R.id.changePassSyncAccountsNewPassText, "merged1");
        type(change, R.id.changePassSyncAccountsConfirmPassText, "merged2");
        // Unequal passwords keep the screen and open nothing else.
        assertSame(change, click(change, R.id.changePassSyncAccountsChangePassword));
        assertEquals(change.getString(R.string.str_both_passwords_are_not_same), toast());
        type(change, R.id.changePassSyncAccountsConfirmPassText, "merged1");
        Activity sync = click(change, R.id.changePassSyncAccountsChangePassword);
        assertTrue(AppRun.describe(sync), sync instanceof ConfirmationScreenSyncAccounts);
        // The merge stores the new password's md5 and sums the old accounts: 3000 + 2000 = 5000
        // words and 4 + 6 = 10 queries.
        assertEquals(CommonClass.md5("merged1"), server.passwordMd5("lee@example.com"));
        assertEquals(5000, server.totalWords("lee@example.com"));
        String shown = AppRun.describe(sync);
        assertTrue(shown, shown.contains("5000 " + sync.getString(R.string.words)) && shown.contains("10 " + sync.getString(R.string.str_queries_simple)));
    }
}
