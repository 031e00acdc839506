/*
 * Holds one account's profile, session token, request hash, subscription flags and word quotas. It
 * is filled either from a full single-user JSON reply or from a shorter multi-user entry. Two
 * parallel sets of word counters are kept, current and old, and the WithCheck methods pick one set
 * on each call: the old set only when isOldUser is 1 and isSubscribed is 0, otherwise the current
 * set. Callers that change remaining words through setRemainingWordsWithCheck then call
 * updateUsedWordsWithCheck to recompute used words within the same set. The single-user parser
 * also writes the token and request hash into shared preferences.
 */
package com.calridor.Model;

import android.util.Log;

import com.calridor.KotlinExtensions.StringKt;
import com.calridor.Utills.PreferenceUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

    private String udid, username, email, join_date, token, platform;
    /**
     * Queries left are kept as a string defaulting to empty, while queries used is an int
     * defaulting to zero.
     */
    private String remaining_queries = "";
    private int used_queries = 0;
    private int word_limit;
    private int totalWords = 0;
    private int usedWords = 0;
    private int remainingWords = 0;

    /**
     * Quota counters for the old set; the parser fills them only when the reply marks the user as
     * old, so otherwise they keep zero or earlier values.
     */
    private int oldTotalWords = 0;
    private int oldUsedWords = 0;
    private int oldRemainingWords = 0;

    private String reqHash = "";

    private Date expireDate;

    /**
     * Flags are 0 or 1 ints parsed from string fields of the reply; the WithCheck methods compare
     * them to exactly 1 and 0.
     */
    private int isRenewable = 0;
    private int isSubscribed = 0;
    private int isOldUser = 0;

    private String processId = "";


    public User() {
    }

    /**
     * Copies every field from the given user; the Date is shared by reference, so mutating the
     * copy's expiry date also changes the source's.
     */
    public User(User user) {
        this.udid = user.udid;
        this.username = user.username;
        this.email = user.email;
        this.token = user.token;
        this.join_date = user.join_date;
        this.platform = user.platform;
        this.remaining_queries = user.remaining_queries;
        this.used_queries = user.used_queries;
        this.word_limit = user.word_limit;

        // For New Use
        this.totalWords = user.totalWords;
        this.usedWords = user.usedWords;
        this.remainingWords = user.remainingWords;


        // For Old Use
        this.oldTotalWords = user.oldTotalWords;
        this.oldUsedWords = user.oldUsedWords;
        this.oldRemainingWords = user.oldRemainingWords;


        this.reqHash = user.reqHash;
        this.expireDate = user.expireDate;


        this.isRenewable = user.isRenewable;
        this.isSubscribed = user.isSubscribed;
        this.isOldUser = user.isOldUser;

        this.processId = user.processId;


    }

    /**
     * Sets only the queries left, leaving every other field at its default.
     */
    public User(String remaining_queries) {
        this.remaining_queries = remaining_queries;
    }

    public User(int used_queries) {
        this.used_queries = used_queries;
    }

    /**
     * Leaves the word counters, flags, platform, request hash and expiry date at their defaults.
     */
    public User(String udid, String username, String email, String join_date, String token, String remaining_queries, int used_queries, int word_limit) {
        this.udid = udid;
        this.username = username;
        this.email = email;
        this.join_date = join_date;
        this.token = token;
        this.remaining_queries = remaining_queries;
        this.used_queries = used_queries;
        this.word_limit = word_limit;
    }

    public User(String username, String email, String join_date, String remaining_queries, int used_queries) {
        this.username = username;
        this.email = email;
        this.join_date = join_date;
        this.remaining_queries = remaining_queries;
        this.used_queries = used_queries;
    }

    public int getWord_limit() {
        return word_limit;
    }

    public void setWord_limit(int word_limit) {
        this.word_limit = word_limit;
    }

    public String getRemaining_queries() {
        return remaining_queries;
    }

    public void setRemaining_queries(String remaining_queries) {
        this.remaining_queries = remaining_queries;
    }

    public int getUsed_queries() {
        return used_queries;
    }

    public void setUsed_queries(int used_queries) {
        this.used_queries = used_queries;
    }

    public String getUdid() {
        return udid;
    }

    public String getJoin_date() {
        return join_date;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Fills this user from a single-user reply. A missing key throws JSONException and a
     * non-integer flag string throws NumberFormatException. Either failure leaves the fields
     * already assigned in place and skips the preference writes at the end.
     */
    public void initializeBySingleUserDataObject(JSONObject data) throws JSONException {
        this.reqHash = data.getString("req_hash");
        this.username = data.getString("user_name");
        this.email = data.getString("user_email"); // user_email
        this.join_date = data.getString("join_date");

        this.totalWords = data.getInt("total_words");
        this.usedWords = data.getInt("usedwords");
        this.remainingWords = data.getInt("remaining_words");

        // isOld arrives as a string, so it is parsed; any value other than 1 leaves the old
        // counters untouched.
        isOldUser = Integer.parseInt(data.getString("isOld"));
        if (isOldUser == 1) {
            oldTotalWords = data.getInt("old_total_words");
            oldUsedWords = data.getInt("old_usedwords");
            oldRemainingWords = data.getInt("old_remaining_words");
        }

        this.isSubscribed = Integer.parseInt(data.getString("is_subscribed"));

        this.expireDate = StringKt.getDate(data.getString("expire_date"));
        this.isRenewable = Integer.parseInt(data.getString("is_renewable"));


        this.token = data.getString("token"); // Token


        this.processId = data.getString("processId");
        // Saves the token and request hash to preferences only after every field has parsed.
        PreferenceUtils.setStringPreferences("SAVE_TOKEN", token);
        PreferenceUtils.setStringPreferences("SAVE_HASE_REQ", this.reqHash);
    }

    /**
     * Fills only identity, platform and token fields from one entry of a multi-user list; word
     * counters and flags keep their values and nothing is saved to preferences.
     */
    public void initializeByMultiUserData(JSONObject data) throws JSONException {
        this.udid = data.getString("user_id");
        this.reqHash = data.getString("req_hash");
        this.username = data.getString("user_name");
        this.email = data.getString("user_email"); // user_email
        this.join_date = data.getString("join_date");
        this.platform = data.getString("platform");

        this.token = data.getString("token"); // Token


    }

    public int getTotalWords() {
        return totalWords;
    }

    public void setTotalWords(int totalWords) {
        this.totalWords = totalWords;
    }

    public int getUsedWords() {
        return usedWords;
    }

    public void setUsedWords(int usedWords) {
        this.usedWords = usedWords;
    }

    public int getRemainingWords() {
        return remainingWords;
    }

    public void setRemainingWords(int remainingWords) {
        this.remainingWords = remainingWords;
    }

    public String getReqHash() {
        return reqHash;
    }

    public void setReqHash(String reqHash) {
        this.reqHash = reqHash;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public int getIsRenewable() {
        return isRenewable;
    }

    public void setIsRenewable(int isRenewable) {
        this.isRenewable = isRenewable;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getIsSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(int isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public int getOldTotalWords() {
        return oldTotalWords;
    }

    public void setOldTotalWords(int oldTotalWords) {
        this.oldTotalWords = oldTotalWords;
    }

    public int getOldUsedWords() {
        return oldUsedWords;
    }

    public void setOldUsedWords(int oldUsedWords) {
        this.oldUsedWords = oldUsedWords;
    }

    public int getOldRemainingWords() {
        return oldRemainingWords;
    }

    public void setOldRemainingWords(int oldRemainingWords) {
        this.oldRemainingWords = oldRemainingWords;
    }

    public int getIsOldUser() {
        return isOldUser;
    }

    public void setIsOldUser(int isOldUser) {
        this.isOldUser = isOldUser;
    }

    /**
     * Picks the used count for whichever set applies: for example isOldUser 1 with isSubscribed 0
     * returns oldUsedWords, while the same old user with isSubscribed 1 returns usedWords. Each
     * call logs the chosen value at error level.
     */
    public int getUsedWordsWithCheck() {
        if (isOldUser == 1 && isSubscribed == 0) {
            Log.e("wordsUsed", "oldUsedWords: " + String.valueOf(oldUsedWords));
            return oldUsedWords;
        } else {
            Log.e("wordsUsed", "usedWords: " + String.valueOf(usedWords));
            return usedWords;
        }
    }

    public int getTotalWordsWithCheck() {
        if (isOldUser == 1 && isSubscribed == 0)
            return oldTotalWords;
        else
            return totalWords;
    }

    public int getRemainingWordsWithCheck() {
        if (isOldUser == 1 && isSubscribed == 0)
            return oldRemainingWords;
        else
            return remainingWords;
    }


    /**
     * Writes to the same set the getters read, so a later getRemainingWordsWithCheck returns this
     * value while the flags are unchanged.
     */
    public void setRemainingWordsWithCheck(int remainingWords) {
        if (isOldUser == 1 && isSubscribed == 0)
            oldRemainingWords = remainingWords;
        else
            this.remainingWords = remainingWords;
    }

    /**
     * Derives used words as total minus remaining in the active set, for example 1000 total and
     * 250 remaining gives 750; nothing clamps it, so remaining above total yields a negative
     * count.
     */
    public void updateUsedWordsWithCheck() {
        if (isOldUser == 1 && isSubscribed == 0)
            oldUsedWords = oldTotalWords - oldRemainingWords;
        else
            usedWords = totalWords - remainingWords;

    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }


}
