/*
 * Exercises the history screen reached from the main screen's drawer, against the PlagServer that
 * ServerTest provides. Each test first seeds checks over HTTP with call, seed and check, acting as
 * another client of the same account, then launches the app, optionally buys the plan through
 * subscribe, opens history and asserts on its rows, paging, progress and the screens it opens. The
 * default time zone is moved to GMT+05:30 for every test and restored afterwards, so dates shown
 * must be converted to local time. Each test registers a new account, so no history from an
 * earlier test mixes in.
 */
package com.calridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.calridor.Adapters.OldProcessAdapter;
import com.calridor.Model.DataModel;
import com.calridor.Payments.inAppsScreen;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.Utills.CommonClass;
import com.calridor.activities.DetailActivity;
import com.calridor.activities.HistoryActivity;
import com.calridor.activities.HistoryContentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.PlagServer;

/** History from the main screen's drawer: free placeholder and upgrade, pages, a past check, a running check. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends ServerTest {
    /**
     * The sentence the server reports as found elsewhere; the other sentences used here come back
     * unique, which is why a two-sentence check with it shows 50.00%.
     */
    static final String PLAG = "Tides are caused mainly by the gravitational pull of the moon on the oceans.";
    /**
     * Static, so it keeps counting across tests and every test gets a distinct account.
     */
    private static int users;
    private String email;
    private TimeZone zone;

    @Before
    public void storedUser() throws Exception {
        zone = TimeZone.getDefault();
        // An offset of five and a half hours, so dates left in server time, or shifted by whole
        // hours, miss the date check in the paging test.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        AppRun.resetPrefs();
        email = "hist" + (++users) + "@example.com";
        // The password is hashed with CommonClass.md5 as the app does; the account gets 50000
        // words.
        server.addUser(email, CommonClass.md5("secret1"), "Hal", 50000);
        storeUser(email);
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        // Ends this test's screens before the next test builds a new application.
        AppRun.closeAll();
        // Clears the billing client's static state that subscribe fills, so the next test starts
        // unsubscribed.
        BillingClient.reset();
    }

    /** Sends raw_data to the server as another client of this account would. */
    static JSONObject call(PlagServer server, String email, String endpoint, JSONObject raw) throws Exception {
        JSONObject u = new JSONObject(server.userData(email).toString());
        // Uses the same req_hash and token the app holds for this account, so the server treats
        // the call as coming from it.
        raw.put("req_hash", u.getString("req_hash")).put("token", u.getString("token"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + endpoint).openConnection();
        // setDoOutput makes HttpURLConnection send a POST; the body is form encoded, e.g.
        // raw_data=%7B%22a%22%3A1%7D for {"a":1}.
        c.setDoOutput(true);
        c.getOutputStream().write(("raw_data=" + URLEncoder.encode(raw.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        // The reply is read whole as UTF-8 and parsed as one JSON object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** A check of text whose first `checked` sentences were checked; returns its sentence ids and content id. */
    static JSONObject seed(PlagServer server, String email, String text, int checked) throws Exception {
        // The text travels as Base64 of its UTF-8 bytes.
        String content = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        JSONObject res = call(server, email, "breakSentence", new JSONObject().put("content", content)
                .put("lang", "en").put("lang_format", "ltr")).getJSONObject("data").getJSONObject("RES");
        // Checks sentences 0 to checked − 1 in order; checked 1 on a three-sentence text leaves a
        // check that is still running.
        for (int i = 0; i < checked; i++) check(server, email, res, i);
        return res;
    }

    static void check(PlagServer server, String email, JSONObject res, int i) throws Exception {
        // Both ids go as strings, and the query holds one sentence, so each call checks exactly
        // one.
        call(server, email, "checkPlagiarism", new JSONObject().put("content_id", "" + res.getInt("content_id"))
                .put("query", new JSONArray().put("" + res.getJSONArray("sentence_ids").get(i))));
    }

    /** Buys the standard plan on the pro screen opened from the drawer, as PayTest does. */
    static void subscribe(Activity main) {
        main.findViewById(R.id.navGoPro).performClick();
        // Gives the app time to start the pro screen, then records the purchase and lets that
        // screen see it; it must finish on its own.
        Activity pro = AppRun.follow(main, 1500);
        BillingClient.recordPurchase("com.plagiarismchecker.standard1");
        AppRun.follow(pro, 2000);
        assertTrue(pro.isFinishing());
    }

    static Activity history(Activity main) {
        main.findViewById(R.id.navHistory).performClick();
        Activity history = AppRun.follow(main, 1500);
        // On failure the message shows which screen and texts were found instead.
        assertTrue(AppRun.describe(history), history instanceof HistoryActivity);
        return history;
    }

    static RecyclerView list(Activity history) {
        return history.findViewById(R.id.historyOldProcessRecyclerView);
    }

    private static String row(RecyclerView list, int position, int id) {
        // The holder is only found for a row that is laid out on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The older result screen, handed a broken-up text, retries the sentences its failed pass left on each retry tap. */
    @Test
    public void olderDetailScreenRetriesEveryPendingSentence() throws Exception {
        // Launched first so the stored user is loaded; the detail screen below is then built
        // directly with the seeded result and is not followed by AppRun.
        AppRun.launch(3000);
        String[] sentences = {PLAG, "My cat sleeps on a warm blue chair today.", "Our kettle sings when the water boils."};
        // With checked 0 the text is only split into sentences, so every sentence is still
        // pending.
        JSONObject res = seed(server, email, String.join(" ", sentences), 0);
        // With the server down the first pass fails and the retry icon shows.
        server.setDown(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("through_api_call", true)
                .putExtra("json_response", new JSONObject().put("RES", res).toString());
        Activity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        AppRun.follow(detail, 1000);
        View retry = detail.findViewById(R.id.retry_iv);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // A retry while still down must fail again and leave retry usable.
        retry.performClick();
        AppRun.follow(detail, 1000);
        server.setDown(false);
        // Dispatcher threads are counted before the retry that succeeds; an equal count afterwards
        // shows it reused the app's request queue.
        long volleyThreads = MainScreenTest.volleyThreads();
        retry.performClick();
        AppRun.follow(detail, 40000);
        ExpandableListAdapter rows = ((ExpandableListView) detail.findViewById(R.id.lvExp)).getExpandableListAdapter();
        assertEquals(3, rows.getGroupCount());
        for (int i = 0; i < 3; i++) assertEquals(sentences[i], ((DataModel) rows.getGroup(i)).getQuery());
        // Only the first sentence is found elsewhere; the other two come back unique.
        assertEquals("false", ((DataModel) rows.getGroup(0)).getUnique());
        assertEquals("true", ((DataModel) rows.getGroup(1)).getUnique());
        assertEquals("true", ((DataModel) rows.getGroup(2)).getUnique());
        assertEquals(volleyThreads, MainScreenTest.volleyThreads());
    }

    /** The purchase and the reload on RESULT_OK are PayTest#purchaseFromHistoryAssignsWordsOnce. */
    @Test
    public void freeUserSeesPlaceholdersAndUpgrade() throws Exception {
        // Two sentences, both checked, for an account that is not subscribed.
        seed(server, email, "A free check. " + PLAG, 2);
        int asked = server.hits("checkHistory");
        Activity history = history(AppRun.launch(3000));
        assertEquals(View.VISIBLE, history.findViewById(R.id.historyBlurLayout).getVisibility());
        // Seven placeholder rows are shown without asking the server, as the unchanged hit count
        // below confirms.
        assertEquals(7, list(history).getAdapter().getItemCount());
        assertEquals(asked, server.hits("checkHistory"));
        history.findViewById(R.id.historyUpgradeToPro).performClick();
        ShadowActivity.IntentForResult upgrade = shadowOf(history).getNextStartedActivityForResult();
        // The upgrade is started for a result with request code 5000, so history can react when
        // the purchase returns.
        assertEquals(5000, upgrade.requestCode);
        assertEquals(inAppsScreen.class.getName(), upgrade.intent.getComponent().getClassName());
    }

    @Test
    public void pagesNewestFirstUntilLastPage() throws Exception {
        // Twelve checks, numbered 1 to 12 in the order made, so number 12 is the newest.
        for (int i = 1; i <= 12; i++) seed(server, email, "Check number " + i + ". " + PLAG, 2);
        Activity main = AppRun.launch(3000);
        subscribe(main);
        int asked = server.hits("checkHistory");
        Activity history = history(main);
        RecyclerView list = list(history);
        // The first page holds 10 rows, newest first.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Check number 12. " + PLAG, row(list, 0, R.id.oldProcessRowDescription));
        // One of two sentences found gives 50.00% plagiarized and 50.00% unique.
        assertEquals("50.00%", row(list, 0, R.id.oldProcessRowPlagiarizedPercentage));
        assertEquals("50.00%", row(list, 0, R.id.oldProcessRowUniquePercentage));
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Parsed in the GMT+05:30 default zone; it must be within two minutes of now, so the
        // server's time has to be turned into local time.
        long shown = local.parse(row(list, 0, R.id.oldProcessRowDate)).getTime();
        assertTrue(row(list, 0, R.id.oldProcessRowDate), Math.abs(System.currentTimeMillis() - shown) < 120_000);

        for (int i = 0; i < 3; i++) {
            // Each scroll goes far past the end of the list to trigger loading of the next page.
            list.scrollBy(0, 100_000);
            AppRun.follow(history, 500);
        }
        assertEquals(12, list.getAdapter().getItemCount());
        // asked was read before history opened, so the three requests cover the first page and
        // every later one; scrolling past the last page must not add more.
        assertEquals(asked + 3, server.hits("checkHistory"));
        // Index 11, the last row, is the oldest check.
        assertEquals("Check number 1. " + PLAG, ((OldProcessAdapter) list.getAdapter()).getData(11).getContent());
    }

    @Test
    public void pastCheckOpensItsSentencesAndReport() throws Exception {
        seed(server, email, PLAG + " My cat sleeps on a warm blue chair today.", 2);
        Activity main = AppRun.launch(3000);
        subscribe(main);
        Activity history = history(main);
        list(history).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity content = AppRun.follow(history, 1500);
        assertTrue(content instanceof HistoryContentActivity);
        ExpandableListView sentences = content.findViewById(R.id.lvExp);
        assertEquals(2, sentences.getExpandableListAdapter().getGroupCount());
        assertEquals(PLAG, ((DataModel) sentences.getExpandableListAdapter().getGroup(0)).getQuery());
        // The found sentence lists its source as a child row; the unique sentence has none.
        assertEquals("https://notes.example/earth/tides", sentences.getExpandableListAdapter().getChild(0, 0));
        assertEquals(0, sentences.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("50.00%", ((TextView) content.findViewById(R.id.plegpercent)).getText().toString());
        assertEquals("50.00%", ((TextView) content.findViewById(R.id.unqpercent)).getText().toString());
        content.findViewById(R.id.take_pdf).performClick();
        // The report button starts the PDF screen; it is only named here, not run.
        Intent pdf = shadowOf(content).getNextStartedActivity();
        assertEquals("com.calridor.activities.GeneratePdfActivity", pdf.getComponent().getClassName());
    }

    @Test
    public void runningCheckRowFollowsTheServer() throws Exception {
        // Three sentences with one checked.
        JSONObject run = seed(server, email, PLAG + " One more line here. And the last one.", 1);
        Activity main = AppRun.launch(3000);
        subscribe(main);
        Activity history = history(main);
        assertEquals(View.VISIBLE, history.findViewById(R.id.historyInProgressProcessLayout).getVisibility());
        ProgressBar bar = history.findViewById(R.id.historyOldProcessProgressBar);
        // The row updates by itself while the screen runs; 1 of 3 sentences gives 33, 2 gives 66
        // and 3 gives 100.
        AppRun.follow(history, 4000);
        assertEquals(33, bar.getProgress());
        check(server, email, run, 1);
        AppRun.follow(history, 4000);
        assertEquals(66, bar.getProgress());
        // While the check is unfinished a tap shows a dialog instead of opening the content.
        history.findViewById(R.id.historyRunningProcess).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        check(server, email, run, 2);
        AppRun.follow(history, 4000);
        assertEquals(100, bar.getProgress());
        assertEquals(history.getString(R.string.str_completed),
                ((TextView) history.findViewById(R.id.historyOldProcessInProgressButton)).getText().toString());
        history.findViewById(R.id.historyRunningProcess).performClick();
        Activity content = AppRun.follow(history, 1500);
        assertTrue(content instanceof HistoryContentActivity);
        // The opened screen gets the check's content_id as the string extra ProcessId.
        assertEquals("" + run.getInt("content_id"), content.getIntent().getStringExtra("ProcessId"));
        assertEquals(3, ((ExpandableListView) content.findViewById(R.id.lvExp)).getExpandableListAdapter().getGroupCount());
        // One of three sentences found gives 33.33%.
        assertEquals("33.33%", ((TextView) content.findViewById(R.id.plegpercent)).getText().toString());
    }

    @Test
    public void checkStartedOnMainMovesTheRunningRow() throws Exception {
        Activity main = AppRun.launch(3000);
        subscribe(main);
        ((TextView) main.findViewById(R.id.mainEditText)).setText(PLAG + " The cat naps. The dog runs. The bird sings. The fish swims.");
        main.findViewById(R.id.mainCheckButton).performClick();
        main.findViewById(R.id.navHistory).performClick();
        // The check started on main keeps running while history is opened, within these 3000 ms.
        Activity history = AppRun.follow(main, 3000);
        assertTrue(history instanceof HistoryActivity);
        assertEquals(View.VISIBLE, history.findViewById(R.id.historyInProgressProcessLayout).getVisibility());
        assertEquals(100, ((ProgressBar) history.findViewById(R.id.historyOldProcessProgressBar)).getProgress());
        // Only the first 60 characters are compared, since the row may cut a long text short.
        assertEquals(PLAG.substring(0, 60), ((TextView) history.findViewById(R.id.historyOldProcessDescription)).getText().toString().substring(0, 60));
        assertEquals(history.getString(R.string.str_completed),
                ((TextView) history.findViewById(R.id.historyOldProcessInProgressButton)).getText().toString());
    }

    @Test
    public void expiredLoginLogsOutAndCloses() throws Exception {
        Activity main = AppRun.launch(3000);
        subscribe(main);
        // Deleting the account on the server makes the token the app holds invalid.
        call(server, email, "deleteAccount", new JSONObject().put("type", "user"));
        main.findViewById(R.id.navHistory).performClick();
        // Started directly instead of through follow, so the test holds the history screen that
        // meets the rejected login.
        Activity history = AppRun.start(shadowOf(main).getNextStartedActivity());
        Activity next = AppRun.follow(history, 1500);
        assertTrue(history.isFinishing());
        assertEquals("com.calridor.activities.SignUpandLogin", next.getClass().getName());
        // Logging out removed the stored token.
        assertTrue(SharedPrefManager.getInstance(main).getUserToken() == null);
    }
}
