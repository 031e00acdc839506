/*
 * Checks the core rules in isolation under Robolectric: how User picks between its old and new
 * word counts, that SharedPrefManager stores and restores a logged-in user and clears it on
 * logout, the per-query word cap CommonClass derives from the current user, and that a push
 * message turns into a notification. The SharedPrefManager singleton is reset before each test so
 * it always works on that test's fresh application.
 */
package com.calridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.calridor.Model.User;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.Utills.CommonClass;
import com.calridor.Utills.MyFirebaseMessagingServiceKt;
import com.calridor.activities.SignUpandLogin;
import com.calridor.activities.Splash;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

/** The rules the core rests on: word sets, the stored user, the words per query. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Without this, getInstance could return a manager still holding an earlier test's context.
     */
    @Before
    public void freshPrefs() {
        AppRun.resetPrefs();
    }

    @Test
    public void oldUserUsesOldWordsUntilSubscribed() {
        User user = new User();
        // An old, unsubscribed user: the WithCheck accessors read the old fields, so total is 1000
        // and remaining 400, not 5000.
        user.setIsOldUser(1);
        user.setOldTotalWords(1000);
        user.setOldRemainingWords(400);
        user.setTotalWords(5000);
        user.setRemainingWords(5000);
        assertEquals(1000, user.getTotalWordsWithCheck());
        assertEquals(400, user.getRemainingWordsWithCheck());
        // Writing 300 through the WithCheck setter lands in the old fields, so used becomes 1000 −
        // 300 = 700 while the new remaining count stays 5000.
        user.setRemainingWordsWithCheck(300);
        user.updateUsedWordsWithCheck();
        assertEquals(700, user.getUsedWordsWithCheck());
        assertEquals(5000, user.getRemainingWords());

        // Once subscribed the same accessors switch to the new fields: remaining 4200 gives used
        // 5000 − 4200 = 800, and the old remaining stays at 300.
        user.setIsSubscribed(1);
        assertEquals(5000, user.getTotalWordsWithCheck());
        user.setRemainingWordsWithCheck(4200);
        user.updateUsedWordsWithCheck();
        assertEquals(800, user.getUsedWordsWithCheck());
        assertEquals(4200, user.getRemainingWordsWithCheck());
        assertEquals(300, user.getOldRemainingWords());
    }

    @Test
    public void storedUserReadsBackWithAfternoonExpiry() {
        Calendar afternoon = Calendar.getInstance();
        // clear() zeroes the milliseconds, so the expiry can compare equal after a round trip
        // through storage.
        afternoon.clear();
        // An hour past noon with non-zero seconds, so a stored form that lost the hour of day or
        // the seconds would fail the equality below.
        afternoon.set(2031, Calendar.MARCH, 9, 15, 42, 7);
        Date expiry = afternoon.getTime();
        User user = new User();
        user.setUsername("Ann");
        user.setEmail("ann@example.com");
        user.setToken("tok");
        user.setReqHash("hash");
        user.setTotalWords(12000);
        user.setRemainingWords(11000);
        user.setIsSubscribed(1);
        user.setExpireDate(expiry);
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());

        // A fresh application with a reset manager starts logged out.
        assertFalse(prefs.isLoggedIn());
        prefs.userLogin(user);
        assertTrue(prefs.isLoggedIn());
        // userLogin also makes this very instance the current user in CommonClass, not an equal
        // copy.
        assertSame(user, CommonClass.getUser());
        User back = prefs.getUser();
        assertEquals("Ann", back.getUsername());
        assertEquals("ann@example.com", back.getEmail());
        assertEquals("hash", back.getReqHash());
        assertEquals(11000, back.getRemainingWords());
        assertEquals(1, back.getIsSubscribed());
        assertEquals(expiry, back.getExpireDate());

        // Logout clears the stored fields, so the expiry reads back as null, and starts the login
        // screen.
        prefs.logout();
        assertFalse(prefs.isLoggedIn());
        assertNull(prefs.getUser().getExpireDate());
        assertEquals(SignUpandLogin.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maxWordsPerQueryFollowsSubscription() {
        User user = new User();
        // The cap is read from the user held by CommonClass, so changing the subscription on the
        // same instance changes it without setting the user again.
        CommonClass.setUser(user);
        // A default User is unsubscribed and gets 2000 words per query; after subscribing it gets
        // 10000.
        assertEquals(2000, CommonClass.getMaxWordsPerQuery());
        user.setIsSubscribed(1);
        assertEquals(10000, CommonClass.getMaxWordsPerQuery());
    }

    @Test
    public void pushMessageBecomesNotificationOpeningLauncher() {
        MyFirebaseMessagingServiceKt service = Robolectric.buildService(MyFirebaseMessagingServiceKt.class).create().get();
        service.onMessageReceived(new RemoteMessage("Report ready", "Your check is complete"));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The first notification posted after the message arrives.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Report ready", shadowOf(notification).getContentTitle().toString());
        // Tapping the notification opens the Splash screen, the app's entry point, rather than a
        // screen inside it.
        assertEquals(Splash.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
