/*
 * Drives the main screen. Text to check comes from the field directly, from a web page fetched and
 * stripped to plain text on a worker thread, or from a picked PDF or text file. A picked file is
 * copied into app storage by an AsyncTask and sent to an extraction service. A check is counted in
 * words, held to two word limits, then handed to CheckPlagiarismSingleton with this activity
 * registered as the listener. Progress arrives through changeDetails, which keeps one result
 * dialog open and refreshes it; its buttons open the details screen or retry.
 */
package com.calridor.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonObject;
import com.calridor.Model.ProcessHistory;
import com.calridor.Payments.inAppsScreen;
import com.calridor.R;
import com.calridor.Utills.CheckPlagiarismSingleton;
import com.calridor.Utills.CommonClass;
import com.calridor.Utills.LoaderDialog;
import com.calridor.Utills.ProgressDialog;
import com.calridor.customViews.MaxWordsDialog;
import com.calridor.customViews.PlagiarismResultDialog;
import com.calridor.customViews.WordsEndInAppDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Scanner;

import kotlin.Unit;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import quavanix.api.RetroClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main screen: a text to check for plagiarism, typed or imported from a web page or a PDF, and a
 * drawer to the history, the profile and the plans.
 */
public class NavDrawerNDMain extends AppCompatActivity implements CheckPlagiarismSingleton.PlagiarismCheckingResponse,
        PlagiarismResultDialog.OnClickInterface {
    /**
     * Request code that ties the document picker's result back to onActivityResult.
     */
    private static final int PICK_FILE = 7001;

    EditText editText;
    File pickedFile;
    String selectedFilePath;
    /**
     * Shared by page import and file upload; each import shows it and dismisses it when done.
     */
    ProgressDialog progressDialog = new ProgressDialog();
    /**
     * Null until the first progress report of a check; reset before each check so that a new
     * dialog is built.
     */
    private PlagiarismResultDialog resultDialog;
    private LoaderDialog loaderDialog;
    private DrawerLayout drawerLayout;
    /**
     * Word count of the text being checked, kept for the result dialog because changeDetails does
     * not receive it.
     */
    private int wordsChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_drawer_main);
        editText = findViewById(R.id.mainEditText);
        drawerLayout = findViewById(R.id.mainDrawerLayout);
        loaderDialog = new LoaderDialog(this);

        findViewById(R.id.mainMenuButton).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        findViewById(R.id.mainCheckButton).setOnClickListener(v -> checkText());
        findViewById(R.id.mainClearButton).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setMessage(R.string.str_clear_text_question)
                .setPositiveButton(R.string.str_clear, new ClearTextListener(this))
                .setNegativeButton(R.string.strCancel, new CancelClearListener(this))
                .show());
        findViewById(R.id.mainImportUrlButton).setOnClickListener(v -> showImportUrlDialog());
        // The picker is opened from inside the CommonClass.checkUrls callback; returning
        // Unit.INSTANCE satisfies the Kotlin function type it expects.
        findViewById(R.id.mainImportFileButton).setOnClickListener(v -> CommonClass.checkUrls(this, () -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "text/plain"});
            startActivityForResult(intent, PICK_FILE);
            return Unit.INSTANCE;
        }));
        findViewById(R.id.navHistory).setOnClickListener(v -> openFromDrawer(HistoryActivity.class));
        findViewById(R.id.navProfile).setOnClickListener(v -> openFromDrawer(ProfileActivity.class));
        findViewById(R.id.navGoPro).setOnClickListener(v -> openFromDrawer(inAppsScreen.class));
    }

    private void openFromDrawer(Class<?> screen) {
        // Closing the drawer first leaves it shut when the user comes back to this screen.
        drawerLayout.closeDrawer(GravityCompat.START);
        startActivity(new Intent(this, screen));
    }

    private void checkText() {
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, getString(R.string.str_enter_some_text), Toast.LENGTH_SHORT).show();
            return;
        }
        // Words are runs separated by whitespace in the trimmed text, so "a  b\nc" counts 3; empty
        // text was rejected above, since splitting it would give 1.
        int words = text.split("\\s+").length;
        // The per-query limit is checked before the remaining balance, so an over-long text shows
        // the max-words dialog even when the balance is also short.
        if (words > CommonClass.getMaxWordsPerQuery()) {
            new MaxWordsDialog(this).show();
        } else if (words > CommonClass.getUser().getRemainingWordsWithCheck()) {
            new WordsEndInAppDialog(this).show();
        } else {
            CommonClass.checkUrls(this, () -> {
                // Set inside the callback so these only change when a check actually starts.
                wordsChecked = words;
                resultDialog = null;
                // The activity must be registered before the check starts so that the first
                // progress report reaches changeDetails.
                CheckPlagiarismSingleton.setPlagiarismCheckingResponseMainScreen(this);
                loaderDialog.showDialog();
                // The loader shown above is closed only by this lambda.
                CheckPlagiarismSingleton.breakAndCheckPlagiarism(this, "en", text, () -> {
                    loaderDialog.dismissDialog();
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    public void changeDetails(int processState, double plagiarizedPercentage, double uniquePercentage, boolean sentenceBreak) {
        // Reports that arrive after the activity starts finishing are dropped, since a dialog
        // cannot be shown then.
        if (isFinishing()) return;
        if (resultDialog == null) {
            resultDialog = new PlagiarismResultDialog(this);
            resultDialog.setOnClickInterface(this);
        }
        // Called on every report, so repeated reports reuse and refresh the one dialog rather than
        // opening new ones.
        resultDialog.showDialog();
        if (processState == CheckPlagiarismSingleton.ProcessState.INSTANCE.getERROR_STOPPED()) {
            resultDialog.setDataOfDialogForError();
        } else {
            // Any state other than stopped-by-error or completed is shown as running; the total
            // passed is the sum of both percentages, so 30 + 70 gives 100.
            boolean done = processState == CheckPlagiarismSingleton.ProcessState.INSTANCE.getCOMPLETED();
            resultDialog.setDataOfDialog(plagiarizedPercentage + uniquePercentage, plagiarizedPercentage,
                    uniquePercentage, done ? "complete" : "running", wordsChecked);
        }
    }

    @Override
    public void viewDetailPressed() {
        // Only the percentages and content id are set; status, content and date stay null in the
        // extra.
        ProcessHistory processHistory = new ProcessHistory();
        processHistory.setPlagiarizedPercentage(CheckPlagiarismSingleton.INSTANCE.getPlagiarizedPercentage());
        processHistory.setUniquePercentage(CheckPlagiarismSingleton.INSTANCE.getUniquePercentage());
        processHistory.setContentId(String.valueOf(CheckPlagiarismSingleton.getContentId()));
        Intent intent = new Intent(this, HistoryContentActivity.class);
        intent.putExtra(CommonClass.getConstDetailActivityType(), CommonClass.getConstContentDetails());
        // ProcessHistory is Serializable, which lets it travel in the Intent as an extra.
        intent.putExtra(CommonClass.getConstProcessResult(), processHistory);
        startActivity(intent);
    }

    @Override
    public void retryButtonPressed() {
        CheckPlagiarismSingleton.retryCheckPlagiarismOfBrokeSentences(this);
    }

    private void showImportUrlDialog() {
        // Inflated with a null parent, since the dialog supplies its own frame.
        View view = getLayoutInflater().inflate(R.layout.dialog_import_url, null);
        EditText urlEdit = view.findViewById(R.id.importUrlEdit);
        TextView goTv = view.findViewById(R.id.importUrlGo);
        urlEdit.addTextChangedListener(new UrlWatcher(this, urlEdit, goTv));
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
        goTv.setOnClickListener(v -> {
            String url = urlEdit.getText().toString().trim();
            // URLUtil checks for a recognised scheme prefix, and WEB_URL looks for a web address
            // in the text; if either fails, the tap does nothing and the dialog stays open.
            if (URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).find()) {
                dialog.dismiss();
                loadPageText(url);
            }
        });
    }

    /**
     * Fetches the page on a worker thread and puts its text, without scripts, styles and tags,
     * into the text field.
     */
    private void loadPageText(String url) {
        progressDialog.progrssDialog(this);
        new Thread(() -> {
            String html = null;
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty page has no token and gives an empty string.
            try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
                html = scanner.hasNext() ? scanner.next() : "";
                // Case-insensitive, with dot matching newlines and a lazy match: each script or
                // style block up to its matching closing tag becomes a space, so their code never
                // reaches the text.
                html = html.replaceAll("(?is)<(script|style)\\b.*?</\\1>", " ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copied into an effectively final local because the lambda below cannot capture the
            // reassigned html.
            String page = html;
            // UI work goes back to the main thread. Html.fromHtml decodes entities and drops tags,
            // then runs of spaces, tabs and similar characters collapse to one space while
            // newlines remain.
            runOnUiThread(() -> {
                progressDialog.dismisss();
                // A null page means the fetch or read threw; an empty page still replaces the
                // field's text.
                if (page == null)
                    Toast.makeText(this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
                else
                    editText.setText(Html.fromHtml(page).toString().replaceAll("[ \\t\\x0B\\f\\r]+", " ").trim());
            });
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results with no URI are ignored.
        if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // Fallback name used if the provider gives no DISPLAY_NAME row; the query may fail or
            // return nothing.
            String name = uri.getLastPathSegment();
            try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst())
                    name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.progrssDialog(this);
            // The progress dialog shown here is dismissed by the task's onPostExecute.
            new UploadPickedFileTask(this, name, uri).execute();
        }
    }

    /**
     * Copies the picked document into the app's files.
     */
    void createFile(String name, Uri uri) {
        // new File(name).getName() keeps only the last path segment of the display name, so the
        // copy lands directly in the files directory; the "" + turns a null name into the text
        // null.
        pickedFile = new File(getFilesDir(), new File("" + name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(pickedFile)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream; the loop also stops on 0, which a blocking
            // stream does not return for a non-empty buffer.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String getExtension(String path) {
        int dot = path.lastIndexOf('.');
        // Text after the last dot, lowercased: "Report.PDF" gives "pdf", and a name with no dot
        // gives "".
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
    }

    /**
     * Sends the file to the pdfExtract service and puts the text it returns into the text field.
     */
    void uploadFile(String path) {
        File file = new File(path);
        // Sent as the form field "file" with a generic binary type, so the service receives PDF
        // and text files the same way.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        RetroClient.getApiService().extract(part).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Retrofit on Android delivers callbacks on the main thread, so the runOnUiThread
                // below runs its block at once.
                JsonObject body = response.body();
                runOnUiThread(() -> {
                    // Success needs a body whose code text contains 200; a non-2xx reply has a
                    // null body and also shows the upload-failure message.
                    if (body != null && body.get("code").getAsString().contains("200"))
                        editText.setText(body.getAsJsonObject("data").get("text").getAsString());
                    else
                        Toast.makeText(NavDrawerNDMain.this, getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();
                });
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or parsing failures show the connection message rather than the upload
                // one.
                runOnUiThread(() -> Toast.makeText(NavDrawerNDMain.this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener only if it is still this activity, so a newer main screen that
        // registered itself is not unset.
        if (CheckPlagiarismSingleton.getPlagiarismCheckingResponseMainScreen() == this)
            CheckPlagiarismSingleton.setPlagiarismCheckingResponseMainScreen(null);
    }

    /**
     * Dialog button handler that clears the main text field. The analytics event is logged before the
     * text is cleared.
     */
    private static class ClearTextListener implements DialogInterface.OnClickListener {
        final NavDrawerNDMain navDrawer;

        ClearTextListener(NavDrawerNDMain navDrawer) {
            this.navDrawer = navDrawer;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            CommonClass.logFirebaseViewEvent(this.navDrawer.getString(R.string.event_clearTextBtnMainScreen), this.navDrawer, null);
            this.navDrawer.editText.setText("");
            dialog.cancel();
        }
    }

    /**
     * Dialog button handler that only closes the dialog, leaving the text untouched.
     */
    private static class CancelClearListener implements DialogInterface.OnClickListener {
        final NavDrawerNDMain navDrawer;

        CancelClearListener(NavDrawerNDMain navDrawer) {
            this.navDrawer = navDrawer;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Greys out the "go" view while the field does not hold a usable URL, and colours it colorPrimary
     * once it does.
     */
    private static class UrlWatcher implements TextWatcher {
        final NavDrawerNDMain navDrawer;
        final EditText urlText;
        final TextView go;

        UrlWatcher(NavDrawerNDMain navDrawer, EditText editText, TextView textView) {
            this.navDrawer = navDrawer;
            this.urlText = editText;
            this.go = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Same two checks as the go button, so the colour shows whether a tap will act.
            if (!URLUtil.isValidUrl(this.urlText.getText().toString())
                    || !Patterns.WEB_URL.matcher(this.urlText.getText().toString()).find()) {
                this.go.setTextColor(this.navDrawer.getResources().getColor(R.color.colorlightGray));
            } else {
                this.go.setTextColor(this.navDrawer.getResources().getColor(R.color.colorPrimary));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Runs createFile off the main thread, then uploads the file path on the main thread and dismisses
     * the progress dialog.
     */
    private static class UploadPickedFileTask extends AsyncTask<Void, Void, Void> {
        final NavDrawerNDMain navDrawer;
        final String name;
        final Uri uri;

        UploadPickedFileTask(NavDrawerNDMain navDrawer, String name, Uri uri) {
            this.navDrawer = navDrawer;
            this.name = name;
            this.uri = uri;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread, so the stream copy does not block the UI.
            this.navDrawer.createFile(this.name, this.uri);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (NavDrawerNDMain.getExtension(this.navDrawer.pickedFile.getPath()).contains("pdf")) {

                // selectedFilePath is read from pickedFile only after doInBackground has
                // returned.
                this.navDrawer.selectedFilePath = this.navDrawer.pickedFile.getPath();
                this.navDrawer.uploadFile(this.navDrawer.selectedFilePath);

            } else {
                this.navDrawer.selectedFilePath = this.navDrawer.pickedFile.getPath();
                this.navDrawer.uploadFile(this.navDrawer.selectedFilePath);

            }
            // onPostExecute runs on the main thread, where the dialog can be dismissed.
            this.navDrawer.progressDialog.dismisss();
        }
    }
}
