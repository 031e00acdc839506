/*
 * Builds checks from corpus text and opens their PDF report from History. It then checks the
 * rendered pages, the Download path through the storage permission and MediaStore, and the Share
 * intent. storedUser gives each test a new account with 50000 words, and sentences supplies text
 * whose copied and own sentences are known in advance. report walks History to the PDF screen,
 * while text and count read strings back out of PDF bytes. The users counter keeps every e-mail
 * unique, because all tests in the run share the server.
 */
package com.calridor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.calridor.Payments.inAppsScreen;
import com.calridor.Utills.CommonClass;
import com.calridor.activities.GeneratePdfActivity;
import com.calridor.activities.HistoryContentActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The PDF report from a past check's screen: its pages, Download (with the storage permission), Share, a free user. */
@RunWith(RobolectricTestRunner.class)
public class PdfReportTest extends ServerTest {
    private static int users;
    private String email;

    @Before
    public void storedUser() throws Exception {
        AppRun.resetPrefs();
        email = "pdf" + (++users) + "@example.com";
        server.addUser(email, CommonClass.md5("secret1"), "Hal", 50000);
        storeUser(email);
    }

    @After
    public void forget() {
        AppRun.closeAll();
        BillingClient.reset();
    }

    /** The corpus' first `sources` texts (every sentence copied) followed by `own` sentences of our own. */
    private static List<String> sentences(int sources, int own) throws Exception {
        List<String> out = new ArrayList<>();
        // Takes the third line of each corpus file and splits it after every period that is
        // followed by a space; the lookbehind keeps the period with its sentence. subList(0,
        // sources) picks tides first, then bees, then glass.
        for (String f : java.util.Arrays.asList("tides", "bees", "glass").subList(0, sources))
            out.addAll(java.util.Arrays.asList(Files.readAllLines(Paths.get("stubs/server/corpus/" + f + ".txt")).get(2).split("(?<=\\.) ")));
        // Own sentences are numbered, so each one is distinct and can be counted exactly once in
        // the pages.
        for (int i = 1; i <= own; i++) out.add("Own line number " + i + " is not in any source.");
        return out;
    }

    /** From the main screen of a subscribed user: History, the newest check, its PDF button. */
    private static Activity report(Activity main) {
        // Adapter position 0 is taken as the newest check, the one the test just made or seeded.
        Activity history = HistoryTest.history(main);
        HistoryTest.list(history).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity content = AppRun.follow(history, 1500);
        content.findViewById(R.id.take_pdf).performClick();
        // The 2000 ms give the PDF screen time to build its pages before the caller reads them.
        Activity pdf = AppRun.follow(content, 2000);
        assertTrue(AppRun.describe(pdf), pdf instanceof GeneratePdfActivity);
        return pdf;
    }

    private static String text(InputStream pdf) throws Exception {
        // try-with-resources closes the PDFBox document even when text extraction throws.
        try (PDDocument doc = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    private static int count(String text, String part) {
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences. For example, "a.b." split on a quoted "." gives ["a","b",""], and
        // 3 - 1 = 2. Pattern.quote makes periods and other regex characters in sentences or links
        // literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void reportContinuesOnNextPagesAndDownloadsOnePdf() throws Exception {
        List<String> all = sentences(3, 20);
        Activity main = AppRun.launch(3000);
        HistoryTest.subscribe(main);
        ((TextView) main.findViewById(R.id.mainEditText)).setText(String.join(" ", all));
        main.findViewById(R.id.mainCheckButton).performClick();
        // Waits up to 30000 ms until the result dialog's progress button reads the completed
        // string. The null check covers a dialog that does not yet show that button.
        AppRun.followUntil(main, 30000, () -> {
            TextView state = ShadowDialog.getLatestDialog().findViewById(R.id.resultDialogInProgressButton);
            return state != null && state.getText().toString().equals(main.getString(R.string.str_completed));
        });
        Activity pdf = report(main);

        String pages = AppRun.describe(pdf);
        // At least four page templates, so the long report must continue onto following pages.
        assertTrue(((LinearLayout) pdf.findViewById(R.id.templatesLayout)).getChildCount() >= 4);
        // With 12 linked copied sentences among 32, 12 of 32 is 37.5 percent plagiarized and 20 of
        // 32 is 62.5 percent unique.
        assertTrue(pages, pages.contains("Plagiarized: 37.5") && pages.contains("Unique: 62.5"));
        // Exactly once each, so a sentence cut at a page break or repeated on the next page fails
        // the test.
        for (String s : all) assertEquals(s, 1, count(pages, s));
        assertEquals(12, count(pages, "https://notes.example/"));

        // Download asks for the storage permission; a refusal shows the settings message.
        pdf.findViewById(R.id.generatePdfDownload).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(pdf).getLastRequestedPermission();
        // The request code is pinned here and fed back unchanged to onRequestPermissionsResult.
        assertEquals(1122, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked.requestedPermissions);
        // The denial is delivered by hand. The screen then shows the rationale dialog whose
        // message is the easypermissions ask-again string.
        pdf.onRequestPermissionsResult(1122, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppRun.follow(pdf, 500);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(pdf.getString(pub.devrel.easypermissions.R.string.rationale_ask_again), message.getText().toString());

        // Allowed in the settings, Download writes one PDF into MediaStore's Downloads/Plagiarism_checker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShadowContentResolver media = shadowOf(pdf.getContentResolver());
        // Robolectric increments the id before each insert, so starting from 0 the first insert
        // gets id 1, the URI registered next.
        media.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Bytes the app writes to that content URI are collected in written, so the saved PDF can
        // be read back.
        media.registerOutputStream(Uri.parse(MediaStore.Files.getContentUri("external_primary") + "/1"), written);
        pdf.findViewById(R.id.generatePdfDownload).performClick();
        // One click gives one inserted row, so Download creates exactly one file.
        assertEquals(1, media.getInsertStatements().size());
        ContentValues file = media.getInsertStatements().get(0).getContentValues();
        assertTrue(file.toString(), file.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("Plagiarism_Report_\\d+\\.pdf"));
        assertEquals("Download/Plagiarism_checker", file.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("application/pdf", file.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The toast names the full path under external storage, built from the same relative path
        // and display name.
        String document = new File(Environment.getExternalStorageDirectory(),
                "Download/Plagiarism_checker/" + file.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).toString();
        assertEquals(pdf.getString(R.string.str_downloaded) + " " + document, ShadowToast.getTextOfLatestToast());
        String saved = text(new java.io.ByteArrayInputStream(written.toByteArray()));
        // The saved bytes must hold every sentence and the same 12 links the screen showed.
        for (String s : all) assertTrue(s, saved.contains(s));
        assertEquals(12, count(saved, "https://notes.example/"));
    }

    @Test
    public void shareSendsTheFileProviderUri() throws Exception {
        // Eight rows leave room for the Sources heading but not for a link: the links go on the next page.
        List<String> all = sentences(1, 4);
        // seed stores the check on the server directly, passing the sentence count, so no check
        // runs in the app.
        HistoryTest.seed(server, email, String.join(" ", all), all.size());
        Activity main = AppRun.launch(3000);
        HistoryTest.subscribe(main);
        Activity pdf = report(main);
        pdf.findViewById(R.id.generatePdfShare).performClick();
        // Share starts a chooser, and the actual send intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("org.exampleco.plagiarismchecker.fileprovider", uri.getAuthority());
        // Reading through the app's own content resolver shows that the FileProvider URI resolves
        // to the generated PDF.
        String shared = text(pdf.getContentResolver().openInputStream(uri));
        for (String s : all) assertTrue(s, shared.contains(s));
        // There is one tides link per copied sentence, four in all.
        assertEquals(4, count(shared, "https://notes.example/earth/tides"));
    }

    @Test
    public void freeUsersPdfButtonOpensPlans() {
        // No subscribe call here, so the user stays free.
        Activity main = AppRun.launch(3000);
        ((TextView) main.findViewById(R.id.mainEditText)).setText("My cat sleeps on a warm blue chair today. The dog runs.");
        main.findViewById(R.id.mainCheckButton).performClick();
        AppRun.follow(main, 2000);
        // View detail in the result dialog opens the check's content screen directly, without
        // going through History.
        ShadowDialog.getLatestDialog().findViewById(R.id.resultDialogViewDetailButton).performClick();
        Activity content = AppRun.follow(main, 1500);
        assertTrue(content instanceof HistoryContentActivity);
        content.findViewById(R.id.take_pdf).performClick();
        // For a free user, the PDF button leads to the plans screen instead of a report.
        assertTrue(AppRun.follow(content, 1000) instanceof inAppsScreen);
    }
}
