package com.calridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.calridor.Model.User;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.Utills.CommonClass;
import com.calridor.activities.HistoryActivity;
import com.calridor.activities.NavDrawerNDMain;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import stubserver.PlagServer;

/** The main screen's check and imports, driven from the launcher with a stored user. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String EMAIL = "bea@example.com";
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

    @Before
    public void storedUser() throws Exception {
        AppRun.resetPrefs();
        if (server.userData(EMAIL) == null) server.addUser(EMAIL, CommonClass.md5("secret1"), "Bea", 5000);
        User user = new User();
        user.initializeBySingleUserDataObject(new JSONObject(server.userData(EMAIL).toString()));
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(user);
    }

    @Test
    public void checkedTextShowsCompleteResult() {
        Activity main = AppRun.launch(2000);
        assertTrue(main instanceof NavDrawerNDMain);
        String text = "The length of the run tells them how far they must fly. My cat sleeps on a warm blue chair today.";
        ((TextView) main.findViewById(R.id.mainEditText)).setText(text);
        main.findViewById(R.id.mainCheckButton).performClick();
        AppRun.follow(main, 3000);

        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.str_completed),
                ((TextView) result.findViewById(R.id.resultDialogInProgressButton)).getText().toString());
        assertEquals("50.00%", ((TextView) result.findViewById(R.id.resultDialogPlPercentage)).getText().toString());
        assertEquals(5000 - 21, server.remainingWords(EMAIL));
        assertEquals(1, server.historyCount(EMAIL));
        main.findViewById(R.id.navHistory).performClick();
        assertTrue(AppRun.follow(main, 500) instanceof HistoryActivity);
    }

    @Test
    public void importsTextFromPageAndFile() throws Exception {
        Activity main = AppRun.launch(2000);
        main.findViewById(R.id.mainImportUrlButton).performClick();
        Dialog urlDialog = ShadowDialog.getLatestDialog();
        TextView go = urlDialog.findViewById(R.id.importUrlGo);
        ((TextView) urlDialog.findViewById(R.id.importUrlEdit)).setText(server.url() + "/remote-config");
        assertEquals(main.getColor(R.color.colorPrimary), go.getCurrentTextColor());
        go.performClick();
        AppRun.follow(main, 1000);
        TextView text = main.findViewById(R.id.mainEditText);
        assertTrue(text.getText().toString(), text.getText().toString().contains("stub-cache-1"));

        main.findViewById(R.id.mainImportFileButton).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        Uri uri = Uri.parse("content://docs/notes.txt");
        shadowOf(main.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream("Tides rise twice a day.".getBytes(StandardCharsets.UTF_8)));
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        for (int i = 0; i < 50 && !text.getText().toString().startsWith("Tides"); i++) AppRun.follow(main, 100);
        assertEquals("Tides rise twice a day.", text.getText().toString());
        assertEquals(1, server.hits("pdf/extract"));
    }
}
