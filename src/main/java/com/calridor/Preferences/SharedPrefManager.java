/*
 * Stores the logged-in user's identity, quota and subscription fields in one private
 * SharedPreferences file, and builds a User back from them. One shared instance keeps the Context
 * from the first getInstance call in a static field, and every instance method works through that
 * context. userLogin writes every field and installs the same User in CommonClass.
 * updateQuerieCount rewrites only the quota and subscription fields, and initializeUser reads
 * everything back into CommonClass. logout wipes the file and restarts at SignUpandLogin in a
 * fresh task.
 */
package com.calridor.Preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.calridor.KotlinExtensions.DateKt;
import com.calridor.KotlinExtensions.StringKt;
import com.calridor.Model.User;
import com.calridor.Utills.CommonClass;
import com.calridor.activities.SignUpandLogin;

public class SharedPrefManager {

    /**
     * Every method opens this same file in MODE_PRIVATE, so all keys below share one namespace,
     * and one clear() in logout removes them all.
     */
    private static final String SHARED_PREF_NAME = "plegcheckpref";
    private static final String KEY_USERNAME = "keyusernameNew";
    private static final String KEY_EMAIL = "keyemailNew";
    private static final String KEY_JoinDate = "keyjoindateNew";
    private static final String KEY_ID = "keyuidNew";
    private static final String KEY_REMAINING_QUERIES = "keyremainingqueriesNew";
    private static final String KEY_USED_QUERIES = "keyusedgqueriesNew";
    /**
     * Each key is written with one type and must be read with that type. KEY_REMAINING_QUERIES is
     * a String while KEY_USED_QUERIES is an int; reading a key with the other getter throws
     * ClassCastException.
     */
    private static final String KEY_Token = "keytokenNew";
    private static final String KEY_WORDS_LIMIT = "keywordslimitNew";
    private static final String UpLo_Token = "upload_tokenNew";
    private static final String keyTotalWords = "TotalWordsNew";
    private static final String keyUsedWords = "UsedWordsNew";
    private static final String keyRemainingWords = "RemainingWordsNew";

    private static final String keyOldTotalWords = "OldTotalWordsNew";
    private static final String keyOldUsedWords = "OldUsedWordsNew";
    private static final String keyOldRemainingWords = "OldRemainingWordsNew";
    private static final String keyReqHash = "ReqHashNew";
    private static final String keyExpireDate = "ExpireDateNew";
    private static final String keyIsRenewable = "IsRenewableNew";
    private static final String keyIsSubscribed = "IsSubscribedNew";
    private static final String keyIsOldUser = "IsOldUserNew";
    private static SharedPrefManager mInstance;
    /**
     * Set only by the constructor, so it holds whatever context was passed when the singleton was
     * first created.
     */
    private static Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized so two threads racing on the first call still create one instance. After that,
     * the context argument is ignored.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * Puts every field into one editor, so readers never see a half-written login once apply runs.
     * The user object itself also becomes CommonClass's in-memory user, so later changes to it are
     * not persisted unless saved again.
     */
    public void userLogin(User user) {

        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_ID, user.getUdid());
        editor.putString(KEY_USERNAME, user.getUsername());
        editor.putString(KEY_EMAIL, user.getEmail());
        editor.putString(KEY_JoinDate, user.getJoin_date());
        editor.putString(KEY_Token, user.getToken());
        editor.putString(KEY_REMAINING_QUERIES, user.getRemaining_queries());
        editor.putInt(KEY_USED_QUERIES, user.getUsed_queries());
        editor.putInt(KEY_WORDS_LIMIT, user.getWord_limit());

        editor.putInt(keyTotalWords, user.getTotalWords());
        editor.putInt(keyUsedWords, user.getUsedWords());
        editor.putInt(keyRemainingWords, user.getRemainingWords());

        editor.putInt(keyOldTotalWords, user.getOldTotalWords());
        editor.putInt(keyOldUsedWords, user.getOldUsedWords());
        Log.e("wordsUsed", "SharedPref -> " + user.getOldUsedWords());
        editor.putInt(keyOldRemainingWords, user.getOldRemainingWords());

        editor.putString(keyReqHash, user.getReqHash());
        // Dates are stored as text. getUser and initializeUser parse this back with
        // StringKt.getDate, so the two formats must stay matched.
        editor.putString(keyExpireDate, DateKt.getDateStringFullFormat(user.getExpireDate()));

        editor.putInt(keyIsRenewable, user.getIsRenewable());
        editor.putInt(keyIsSubscribed, user.getIsSubscribed());
        editor.putInt(keyIsOldUser, user.getIsOldUser());

        CommonClass.setUser(user);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // reads right after this call already see the new values.
        editor.apply();
    }

    /**
     * Static, so it can be called without the singleton. Returns 1000 whenever the key is absent,
     * for example before login or after logout clears the file.
     */
    public static int getWordLimit(Context context) {

        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_WORDS_LIMIT, 1000);
    }

    /**
     * Read as an int with 1000 as the fallback when the key is absent.
     */
    public static int getUploadToken(Context context) {

        final SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(UpLo_Token, 1000);
    }

    /**
     * Rewrites the same quota, word-count, expiry and subscription keys as userLogin but leaves
     * id, username, email, join date, token and word limit untouched. Unlike userLogin, it does
     * not replace CommonClass's user.
     */
    public void updateQuerieCount(User user) {

        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_REMAINING_QUERIES, user.getRemaining_queries());
        editor.putInt(KEY_USED_QUERIES, user.getUsed_queries());

        editor.putInt(keyTotalWords, user.getTotalWords());
        editor.putInt(keyUsedWords, user.getUsedWords());
        editor.putInt(keyRemainingWords, user.getRemainingWords());

        editor.putInt(keyOldTotalWords, user.getOldTotalWords());
        editor.putInt(keyOldUsedWords, user.getOldUsedWords());
        editor.putInt(keyOldRemainingWords, user.getOldRemainingWords());

        editor.putString(keyReqHash, user.getReqHash());
        editor.putString(keyExpireDate, DateKt.getDateStringFullFormat(user.getExpireDate()));

        editor.putInt(keyIsRenewable, user.getIsRenewable());
        editor.putInt(keyIsSubscribed, user.getIsSubscribed());
        editor.putInt(keyIsOldUser, user.getIsOldUser());

        editor.apply();
    }


    /**
     * Appending "" turns a null username into the text "null", which isLoggedIn then counts as
     * logged in. The CommonClass user is changed in place so memory and storage agree.
     */
    public void updateUsername(String username) {

        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_USERNAME, username + "");

        CommonClass.getUser().setUsername(username);

        editor.apply();
    }

    /**
     * True only when a username is stored and is not empty. After logout the key is gone,
     * getString returns null, and the result is false.
     */
    public boolean isLoggedIn() {

        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences.getString(KEY_USERNAME, null) != null && !sharedPreferences.getString(KEY_USERNAME, "").equalsIgnoreCase(""))
            return true;
        else
            return false;
    }

    /**
     * Builds a new User on each call, so changing it does not touch storage or CommonClass.
     * Missing strings come back null, except token and request hash, which default to "". Missing
     * ints default to 0, and a missing expiry passes null to StringKt.getDate.
     */
    public User getUser() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        User user = new User(
                sharedPreferences.getString(KEY_USERNAME, null),
                sharedPreferences.getString(KEY_EMAIL, null),
                sharedPreferences.getString(KEY_JoinDate, null),
                sharedPreferences.getString(KEY_REMAINING_QUERIES, null),
                sharedPreferences.getInt(KEY_USED_QUERIES, 0)
        );

        user.setToken(sharedPreferences.getString(KEY_Token, ""));

        user.setTotalWords(sharedPreferences.getInt(keyTotalWords, 0));
        user.setUsedWords(sharedPreferences.getInt(keyUsedWords, 0));
        user.setRemainingWords(sharedPreferences.getInt(keyRemainingWords, 0));

        user.setOldTotalWords(sharedPreferences.getInt(keyOldTotalWords, 0));
        user.setOldUsedWords(sharedPreferences.getInt(keyOldUsedWords, 0));
        user.setOldRemainingWords(sharedPreferences.getInt(keyOldRemainingWords, 0));

        user.setReqHash(sharedPreferences.getString(keyReqHash, ""));
        user.setExpireDate(StringKt.getDate(sharedPreferences.getString(keyExpireDate, null)));

        user.setIsRenewable(sharedPreferences.getInt(keyIsRenewable, 0));
        user.setIsSubscribed(sharedPreferences.getInt(keyIsSubscribed, 0));
        user.setIsOldUser(sharedPreferences.getInt(keyIsOldUser, 0));

        return user;
    }

    /**
     * Reads the same keys with the same defaults as getUser but installs the result in CommonClass
     * instead of returning it. A field added to one of the two methods must be added to the other.
     */
    public void initializeUser() {

        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        User user = new User(
                sharedPreferences.getString(KEY_USERNAME, null),
                sharedPreferences.getString(KEY_EMAIL, null),
                sharedPreferences.getString(KEY_JoinDate, null),
                sharedPreferences.getString(KEY_REMAINING_QUERIES, null),
                sharedPreferences.getInt(KEY_USED_QUERIES, 0)
        );

        user.setToken(sharedPreferences.getString(KEY_Token, ""));

        user.setTotalWords(sharedPreferences.getInt(keyTotalWords, 0));
        user.setUsedWords(sharedPreferences.getInt(keyUsedWords, 0));
        user.setRemainingWords(sharedPreferences.getInt(keyRemainingWords, 0));

        user.setOldTotalWords(sharedPreferences.getInt(keyOldTotalWords, 0));
        user.setOldUsedWords(sharedPreferences.getInt(keyOldUsedWords, 0));
        user.setOldRemainingWords(sharedPreferences.getInt(keyOldRemainingWords, 0));

        user.setReqHash(sharedPreferences.getString(keyReqHash, ""));
        user.setExpireDate(StringKt.getDate(sharedPreferences.getString(keyExpireDate, null)));

        user.setIsRenewable(sharedPreferences.getInt(keyIsRenewable, 0));
        user.setIsSubscribed(sharedPreferences.getInt(keyIsSubscribed, 0));
        user.setIsOldUser(sharedPreferences.getInt(keyIsOldUser, 0));

        CommonClass.setUser(user);
        Log.e("UserA", "Initialized");
    }

    /**
     * Returns the stored token, or null when none has been saved.
     */
    public String getUserToken() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        sharedPreferences.getString(KEY_ID, "-1");
        sharedPreferences.getString(KEY_USERNAME, null);
        sharedPreferences.getString(KEY_EMAIL, null);
        sharedPreferences.getString(KEY_Token, null);

        return sharedPreferences.getString(KEY_Token, null);

    }

    /**
     * clear removes every key, including the word limit, which then falls back to 1000.
     * CommonClass's user is left as it was.
     */
    public void logout() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        Intent intent = new Intent(mCtx, SignUpandLogin.class);
        // NEW_TASK is needed to start an activity from a non-Activity context. CLEAR_TASK drops
        // the existing back stack, so Back cannot return to a signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mCtx.startActivity(intent);
    }

}
