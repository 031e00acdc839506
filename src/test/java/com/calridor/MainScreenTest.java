/*
 * Drives the main screen from the launcher with a user stored before each test, against
 * ServerTest's PlagServer: a full check, text with no sentence, input rejected before sending, a
 * check that fails midway and is retried, import from a PDF, an unreadable file and a web page,
 * and the clear dialog. Tests read the server's counters (hits, historyCount, remainingWords)
 * before acting and compare after, so they hold whatever earlier tests left in the shared account.
 * serverUp turns the server back on after every test, since one test switches it off.
 */
package com.calridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.android.volley.NetworkDispatcher;
import com.calridor.Model.DataModel;
import com.calridor.Payments.inAppsScreen;
import com.calridor.activities.HistoryContentActivity;
import com.calridor.customViews.MaxWordsDialog;
import com.calridor.customViews.PlagiarismResultDialog;
import com.calridor.customViews.WordsEndInAppDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import com.calridor.Preferences.SharedPrefManager;
import com.calridor.Utills.CommonClass;
import com.calridor.activities.HistoryActivity;
import com.calridor.activities.NavDrawerNDMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** The main screen's jobs, driven from the launcher with a stored user. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTest {
    /**
     * One account shared by every test in the class; it is added only once, so its word balance
     * carries over from test to test.
     */
    private static final String EMAIL = "bea@example.com";

    @Before
    public void storedUser() throws Exception {
        AppRun.resetPrefs();
        if (server.userData(EMAIL) == null) server.addUser(EMAIL, CommonClass.md5("secret1"), "Bea", 5000);
        storeUser(EMAIL);
    }

    @Test
    public void checkedTextShowsCompleteResult() {
        Activity main = AppRun.launch(2000);
        assertTrue(main instanceof NavDrawerNDMain);
        String text = "The length of the run tells them how far they must fly. My cat sleeps on a warm blue chair today.";
        ((TextView) main.findViewById(R.id.mainEditText)).setText(text);
        int rows = server.historyCount(EMAIL);
        long words = server.remainingWords(EMAIL);
        long volleyThreads = volleyThreads();
        main.findViewById(R.id.mainCheckButton).performClick();
        // Waits on the result itself instead of a fixed time: one more stored history row and a
        // result dialog whose detail button is showing.
        AppRun.followUntil(main, 20000, () -> server.historyCount(EMAIL) == rows + 1
                && ShadowDialog.getLatestDialog() instanceof PlagiarismResultDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.resultDialogViewDetailButton).isShown());

        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.str_completed),
                ((TextView) result.findViewById(R.id.resultDialogInProgressButton)).getText().toString());
        // One of the two sentences is found elsewhere, so half is plagiarized.
        assertEquals("50.00%", ((TextView) result.findViewById(R.id.resultDialogPlPercentage)).getText().toString());
        // The text has 12 + 9 = 21 words, and the server charges each once.
        assertEquals(words - 21, server.remainingWords(EMAIL));
        assertEquals(rows + 1, server.historyCount(EMAIL));
        assertEquals("the app's one request queue serves every call", volleyThreads, volleyThreads());
        main.findViewById(R.id.navHistory).performClick();
        assertTrue(AppRun.follow(main, 500) instanceof HistoryActivity);
    }

    static long volleyThreads() {
        // Counts the Volley network dispatcher threads alive in the JVM; a new request queue would
        // add more.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void textWithNoSentenceIsCompleteAtOnce() {
        Activity main = AppRun.launch(2000);
        int asked = server.hits("checkPlagiarism");
        // Text with no sentence in it finishes at once with no checkPlagiarism call.
        text(main, R.id.mainEditText).setText("?!");
        main.findViewById(R.id.mainCheckButton).performClick();
        AppRun.followUntil(main, 5000, () -> ShadowDialog.getLatestDialog() instanceof PlagiarismResultDialog);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.str_completed), text(result, R.id.resultDialogInProgressButton).getText().toString());
        assertEquals(asked, server.hits("checkPlagiarism"));
    }

    @After
    public void serverUp() {
        server.setDown(false);
    }

    private static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    private static TextView text(Dialog d, int id) {
        return d.findViewById(id);
    }

    @Test
    public void checkStoppedMidwayRetriesFromFailedSentenceThenShowsDetail() throws Exception {
        Activity main = AppRun.launch(2000);
        String tides = "Tides are caused mainly by the gravitational pull of the moon on the oceans.";
        String[] sentences = {tides, "My cat sleeps on a warm blue chair today.",
                "The length of the run tells them how far they must fly.", "Our kettle sings when the water boils."};
        String typed = String.join(" ", sentences);
        // Words are counted by splitting on whitespace: 14 + 9 + 12 + 7 = 42 words are charged
        // once for the whole check, retry included.
        long left = server.remainingWords(EMAIL) - typed.split("\\s+").length;
        int asked = server.hits("checkPlagiarism");
        text(main, R.id.mainEditText).setText(typed);
        main.findViewById(R.id.mainCheckButton).performClick();
        // the server stops while a sentence's answer is on its way, before the next is asked
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof PlagiarismResultDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Then waits in real time for the first sentence to reach the server and lets its answer
        // get under way before the server stops.
        for (int i = 0; i < 300 && server.hits("checkPlagiarism") == asked; i++) Thread.sleep(10);
        Thread.sleep(300);
        server.setDown(true);
        AppRun.follow(main, 1000);
        Dialog result = ShadowDialog.getLatestDialog();
        // The dialog shows the error state and offers a retry.
        assertEquals(main.getString(R.string.str_error), text(result, R.id.resultDialogInProgressButton).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.resultDialogRetryButton).getVisibility());
        server.setDown(false);
        result.findViewById(R.id.resultDialogRetryButton).performClick();
        // Retry switches to in progress at once, before any looper time passes.
        assertEquals(main.getString(R.string.str_in_progress), text(result, R.id.resultDialogInProgressButton).getText().toString());
        AppRun.follow(main, 2000);
        assertEquals(main.getString(R.string.str_completed), text(result, R.id.resultDialogInProgressButton).getText().toString());
        // Two of the four sentences are found elsewhere: 50% plagiarized.
        assertEquals("50.00%", text(result, R.id.resultDialogPlPercentage).getText().toString());
        assertEquals("50.00%", text(result, R.id.resultDialogUnPercentage).getText().toString());
        assertTrue(text(result, R.id.resultDialogDate).getText().toString()
                .startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertEquals(asked + 5, server.hits("checkPlagiarism")); // 4 sentences + the one that failed
        // The stored balance equals the count computed before the check, so the retried sentence
        // was not charged twice.
        assertEquals(left, SharedPrefManager.getInstance(main).getUser().getRemainingWordsWithCheck());

        result.findViewById(R.id.resultDialogViewDetailButton).performClick();
        Activity detail = AppRun.follow(main, 1500);
        assertTrue(detail instanceof HistoryContentActivity);
        ExpandableListAdapter rows = ((ExpandableListView) detail.findViewById(R.id.lvExp)).getExpandableListAdapter();
        assertEquals(4, rows.getGroupCount());
        for (int i = 0; i < 4; i++) assertEquals(sentences[i], ((DataModel) rows.getGroup(i)).getQuery());
        // The first and third sentences list their sources; the second, about the cat, has none.
        assertEquals("https://notes.example/earth/tides", rows.getChild(0, 0));
        assertEquals("https://notes.example/bees/waggle-dance", rows.getChild(2, 0));
        assertEquals(0, rows.getChildrenCount(1));

        main.findViewById(R.id.navProfile).performClick();
        Activity profile = AppRun.follow(main, 1000);
        // The profile shows used words as the account's total minus what is left.
        assertEquals(String.valueOf(server.totalWords(EMAIL) - left), text(profile, R.id.profileUsedWords).getText().toString());
    }

    @Test
    public void harmlessMistakesSendNoText() throws Exception {
        String low = "lou@example.com";
        // Only 30 words, so 31 words fit the per-query cap but not the balance.
        if (server.userData(low) == null) server.addUser(low, CommonClass.md5("secret1"), "Lou", 30);
        storeUser(low);
        Activity main = AppRun.launch(2000);
        int breaks = server.hits("breakSentence");
        TextView typed = text(main, R.id.mainEditText);
        View check = main.findViewById(R.id.mainCheckButton);
        typed.setText("  ");
        check.performClick();
        // Blank text only raises a toast; nothing is sent.
        assertEquals(main.getString(R.string.str_enter_some_text), ShadowToast.getTextOfLatestToast());

        // One word over the per-query cap, e.g. 2001 words when the cap is 2000.
        typed.setText(String.join(" ", Collections.nCopies(CommonClass.getMaxWordsPerQuery() + 1, "word")));
        check.performClick();
        Dialog max = ShadowDialog.getLatestDialog();
        assertTrue(max instanceof MaxWordsDialog);
        max.findViewById(R.id.maxWordsDialogOk).performClick();
        assertFalse(max.isShowing());

        // 31 words: under the cap but one more than this account's 30.
        typed.setText(String.join(" ", Collections.nCopies(31, "word")));
        check.performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(end instanceof WordsEndInAppDialog);
        end.findViewById(R.id.lessWordsDialogInAppJump).performClick();
        assertTrue(AppRun.follow(main, 1500) instanceof inAppsScreen);
        // None of the three mistakes sent text to be split.
        assertEquals(breaks, server.hits("breakSentence"));
    }

    @Test
    public void importsPdfParagraphAndKeepsTextOnUnreadableFile() throws Exception {
        Activity main = AppRun.launch(2000);
        TextView typed = text(main, R.id.mainEditText);
        String paragraph = "Glass is made by melting sand with soda and lime.";
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // Builds a one-page PDF in memory whose only content is the paragraph on a single line.
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream out = new PDPageContentStream(doc, page)) {
                out.beginText();
                out.setFont(PDType1Font.HELVETICA, 12);
                out.newLineAtOffset(50, 700);
                out.showText(paragraph);
                out.endText();
            }
            doc.save(pdf);
        }
        pick(main, "content://docs/glass.pdf", pdf.toByteArray());
        // Polls up to 50 × 100 ms of app time for the import to fill the field.
        for (int i = 0; i < 50 && typed.getText().length() == 0; i++) AppRun.follow(main, 100);
        assertEquals(paragraph, typed.getText().toString());

        ShadowToast.reset();
        // Bytes that are no PDF must bring the upload-fail toast and leave the text already
        // imported untouched.
        pick(main, "content://docs/photo.bin", new byte[]{0, 1, 2, 3, 4, 5});
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) AppRun.follow(main, 100);
        assertEquals(main.getString(R.string.string_upload_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(paragraph, typed.getText().toString());
    }

    private static void pick(Activity main, String uri, byte[] content) {
        main.findViewById(R.id.mainImportFileButton).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        // The content is registered for the URI before the result arrives, so the app can open it
        // when handling the pick.
        shadowOf(main.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(content));
        // Delivers the picker's result as the app's onActivityResult for the intent it started.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    @Test
    public void goTurnsPrimaryOnlyForValidUrlAndLoadsPageText() throws Exception {
        // Port 0 takes a free port; the handler serves the same page for any path.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", ex -> {
            // The expected text keeps the words of the body, dropping tags and the style and
            // script contents.
            byte[] b = ("<html><head><style>p{color:red}</style><script>var n = 1;</script></head>"
                    + "<body><p>Bees <b>dance</b> to share the way.</p></body></html>").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        site.start();
        try {
            Activity main = AppRun.launch(2000);
            main.findViewById(R.id.mainImportUrlButton).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView url = text(dialog, R.id.importUrlEdit), go = text(dialog, R.id.importUrlGo);
            String page = "http://127.0.0.1:" + site.getAddress().getPort() + "/bees.html";
            url.setText(page);
            // A valid URL replaced by plain words turns Go gray, and tapping it leaves the dialog
            // open.
            url.setText("bees dance");
            assertEquals(main.getColor(R.color.colorlightGray), go.getCurrentTextColor());
            go.performClick();
            assertTrue(dialog.isShowing());
            url.setText(page);
            // A valid URL turns Go back to the primary color, and tapping it loads the page.
            assertEquals(main.getColor(R.color.colorPrimary), go.getCurrentTextColor());
            go.performClick();
            TextView typed = text(main, R.id.mainEditText);
            for (int i = 0; i < 50 && typed.getText().length() == 0; i++) AppRun.follow(main, 100);
            assertEquals("Bees dance to share the way.", typed.getText().toString());
        } finally {
            site.stop(0);
        }
    }

    @Test
    public void clearDialogEmptiesOrKeepsText() {
        Activity main = AppRun.launch(2000);
        TextView typed = text(main, R.id.mainEditText);
        typed.setText("Keep me.");
        main.findViewById(R.id.mainClearButton).performClick();
        // Declining keeps the text; the idle runs any work the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Keep me.", typed.getText().toString());
        // Emptied so the assertion below sees only the events of the next clear.
        FirebaseAnalytics.events.clear();
        main.findViewById(R.id.mainClearButton).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", typed.getText().toString());
        assertFalse(ask.isShowing());
        // Exactly one event is logged, the one for the main screen's clear button.
        assertEquals(Collections.singletonList(main.getString(R.string.event_clearTextBtnMainScreen)), FirebaseAnalytics.events);
    }
}
