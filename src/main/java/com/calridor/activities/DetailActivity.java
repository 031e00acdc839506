/*
 * Runs a plagiarism check and shows its results on one screen. It reads sentence ids and sentences
 * from a JSON response passed in the intent, posts the ids to the check endpoint one chunk per
 * request, and tallies each answer into plagiarized, unique and unidentified percentages, list
 * rows and a circular progress value. checkPlagirism sends the first chunk, and each handled
 * response in sendSentences sends the next, so only one request is in flight at a time;
 * chunkTempCount, temporary_value, chunksSize and response_counter drive this chain. A request
 * error ends the pass, copies the ids still listed in idsArrayList and pendingSentences into
 * arr_Retry and arr_Retry_Sents, adds them as "Unidentified content" rows and shows the retry
 * icon. A retry click runs checkPlagirism2, which walks arr_Retry with its own counters through
 * sendSentences_retryAll, replacing matching rows in place and pausing 10 s between chunks.
 */
package com.calridor.activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.grabner.circleprogress.CircleProgressView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.droidnet.DroidListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.calridor.Adapters.ExpandableListAdapter2;
import com.calridor.KotlinExtensions.TextViewKt;
import com.calridor.Model.DataModel;
import com.calridor.Model.User;
import com.calridor.OldNetworkWorking.SocketManager;
import com.calridor.Payments.inAppsScreen;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.R;
import com.calridor.Utills.ApiCaller;
import com.calridor.Utills.CommonClass;
import com.calridor.Utills.Response_msgs;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DroidListener only to store the connectivity flag in isOnline. All result state lives
 * in fields that the Volley response and error handlers change while a chain runs.
 */
public class DetailActivity extends AppCompatActivity implements DroidListener {
    ImageView take_pdf, btnShowUniq, retry_iv;
    TextView plegpercent, unqpercent, unidetify_txt,refreshButton;
    /**
     * Passed into every ExpandableListAdapter2 built here. The retry chain sets it false when it
     * ends or fails.
     */
    boolean all_retry;
    /**
     * Request code that onRequestPermissionsResult matches before it reads the grant results.
     */
    public static final int RequestPermissionCode = 7;
    SocketManager socketManager;
    int indexCounter;
    String paragraph, plagresponse;
    /**
     * content_id is set from RES before the first request is sent and goes into the raw_data of
     * every check request, on both the first pass and the retry pass.
     */
    String id, currentQuerry, token, content_id = null;;
    /**
     * sentenceIds and sentencesArray are read from the same RES object, and the parsing loop pairs
     * them by index.
     */
    JSONArray sentenceIds = new JSONArray();
    JSONArray sentencesArray = new JSONArray();
    RequestQueue requestQueue;
    StringRequest stringRequest;
    ExpandableListAdapter2 listAdapter;
    ExpandableListView expListView;
    /**
     * valid_sentences from the response. It becomes the percentage denominator
     * totatSntncSizeForPercent.
     */
    int validSentSize;
    public int responses;
    /**
     * Rows of the default list: one row per first-pass result, plus one "Unidentified content" row
     * per id left pending when a request fails. The retry pass replaces rows here whose getS_ids
     * matches the returned query_id.
     */
    List<DataModel> listDataHeader = new ArrayList<DataModel>();
    /**
     * Removed from listDataHeader at the start of every retry request.
     */
    List<DataModel> listDataHeaderpdf = new ArrayList<DataModel>();
    /**
     * Rows the list shows when the switch is on and the list is rebuilt. Only unique results are
     * added here.
     */
    List<DataModel> listDataHeaderUniq = new ArrayList<DataModel>();

    /**
     * Gets the value 100 for each plagiarized result. It is cleared when the screen starts and on
     * every connected retry click.
     */
    List<Integer> pleged = new ArrayList<>();
    List<Integer> uniquepercent = new ArrayList<>();
    int total_sentences = 0;
    /**
     * Percentages out of 100, computed from plagCountr and uniqCountr over
     * totatSntncSizeForPercent. The unidentified value is whatever is left after the other two.
     */
    double plag_result, unique_result, unidetify_result;
    /**
     * Set to the number of ids before the first request. Each first-pass response lowers it by
     * one, whether or not the body parses, and zero means every id was answered. The retry path
     * adds one for each failed re-check.
     */
    int response_counter = 0;
    /**
     * Latest plagiarized and unique percentages. They are handed to GeneratePdfActivity as intent
     * extras.
     */
    Double uniquePercentGlobal = 0.0, plagiarizedPercentGlobal = 0.0;
    boolean isOnline = false;
    /**
     * Maps each plagiarized row to its list of source URLs, for the child rows of the expandable
     * list.
     */
    HashMap<DataModel, List<String>> listDataChild = new HashMap<DataModel, List<String>>();
    LinearLayout plegedd, uniqued, unidentifiedL, plegProgress;
    TextView tvCount;
    /**
     * Denominator for every percentage. It is assigned inside the id loop, so it stays 0 when
     * there are no sentence ids, and the first-pass percentage update is skipped in that case.
     */
    int totatSntncSizeForPercent;
    /**
     * Running counts of plagiarized and unique results across both passes. They are doubles, so
     * the percentage division keeps fractions.
     */
    double plagCountr, uniqCountr;
    CircleProgressView mCircleView;
    /**
     * arr holds the sentence ids in response order and is what the first pass slices into chunks.
     * sent holds the sentence texts at the same indices.
     */
    String[] sent, arr_Skip, arr;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * These lists are static, so they are shared across instances. onCreate replaces both with new
     * empty lists.
     */
    private static ArrayList<DataModel> data;
    private static ArrayList<DataModel> dataUnique;
    RelativeLayout main_view, pdf_showUniq_layout;

    /**
     * Static, so the toggle state is shared with any other instance; onCreate starts it off, as the
     * switch image is drawn.
     */
    public static boolean showUniq = false;
    /**
     * True once the first pass has ended, failed, or used up its chunks. When the circle view is
     * hidden, onBackPressed finishes the screen directly only if this flag is set.
     */
    boolean allowedToGoBack = false;
    Boolean retryBoolean = false, retryClickBoolean = false, unidetify_B = false;

    /**
     * A snapshot of the pending ids and their sentences, taken in an error handler when a request
     * fails. The retry chain slices arr_Retry; the sentence array lines up with it by index.
     */
    String[] arr_Retry;
    String[] arr_Retry_Sents;
    /**
     * Counts connected retry clicks. Error handlers show the retry icon only while this is below
     * 3. Retry results hide the icon once it is above 3.
     */
    int retrycountr = 0;
    Boolean pdfdBoolean = false;
    /**
     * Both lists start as copies of all ids and sentences. Each result removes its id and
     * sentence, so after an error they hold the items not yet answered.
     */
    ArrayList<String> idsArrayList = new ArrayList<>();
    ArrayList<String> pendingSentences = new ArrayList<>();
    /**
     * Spins retry_iv during a retry chain. Replacing it with a 0-to-0 rotation stops the visible
     * spin.
     */
    ObjectAnimator imageViewObjectAnimator;
    Boolean connected = true;
    /**
     * Ids per request. With 7 ids, chunk 1 gives 7 chunks; chunk 3 would give 3 chunks: ids 0–2,
     * 3–5 and 6.
     */
    int chunk = 1;
    /**
     * chunksSize is the number of first-pass chunks. chunkTempCount is the index in arr of the
     * next id to send. temporary_value counts the first-pass responses that went on to a next
     * step. The Retry fields do the same jobs for arr_Retry.
     */
    int chunksSize = 0;
    int chunksSizeRetry = 0;
    int chunkTempCount = 0;
    int chunkTempCountRetry = 0;
    int temporary_value = 0;
    int temporary_valueRetry = 0;
    /**
     * query_id and unique string of the result that the retry pass is currently handling.
     */
    String queryId,uniqueresponse = "";

    /**
     * Binds the views and click listeners, hides the result panels behind the progress layout, and
     * then starts the first check pass. The expandable list starts over listDataHeader because the
     * switch starts off.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Paper must be initialised before the retry listener reads and writes its book.
        Paper.init(this);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(view -> Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show());
        // This private preferences file only stores feedBackBoolean, so the rating dialog is
        // offered once.
        pref = getSharedPreferences("Plagirsm", Context.MODE_PRIVATE);
        editor = pref.edit();
        allowedToGoBack = false;
        // Reset here because the field is static and could still hold the value from an earlier
        // screen.
        showUniq = false;
        socketManager = SocketManager.getInstance();
        tvCount = findViewById(R.id.queriescount);
        plegedd = findViewById(R.id.pleged);
        uniqued = findViewById(R.id.uniqued);
        unidentifiedL = findViewById(R.id.unidentifiedL);
        plegProgress = findViewById(R.id.plagedProgress);


        refreshButton = findViewById(org.contentarcadeapps.plagiarismchecker.R.id.historyContentRefresh);
        // The refresh control is not used on this screen.
        refreshButton.setVisibility(View.GONE);

        plegProgress.setEnabled(false);
        take_pdf = findViewById(org.contentarcadeapps.plagiarismchecker.R.id.take_pdf);
        main_view = findViewById(R.id.main_view);
        mCircleView = findViewById(R.id.circleView);
        // Until a pass ends, only the progress layout is visible. Each end path later hides it and
        // shows the percentage panels, PDF button and switch row.
        plegProgress.setVisibility(View.VISIBLE);
        plegedd.setVisibility(View.GONE);
        uniqued.setVisibility(View.GONE);
        unidentifiedL.setVisibility(View.GONE);
        take_pdf.setVisibility(View.GONE);
        pdf_showUniq_layout = findViewById(R.id.afterplagir);
        pdf_showUniq_layout.setVisibility(View.GONE);
        expListView = findViewById(org.contentarcadeapps.plagiarismchecker.R.id.lvExp);
        // Passing null removes the default expand indicators from groups and children.
        expListView.setGroupIndicator(null);
        expListView.setChildIndicator(null);
        take_pdf.setVisibility(View.VISIBLE);
        plegpercent = findViewById(org.contentarcadeapps.plagiarismchecker.R.id.plegpercent);
        unqpercent = findViewById(org.contentarcadeapps.plagiarismchecker.R.id.unqpercent);
        unidetify_txt = findViewById(org.contentarcadeapps.plagiarismchecker.R.id.unidentifiedPercnt);
        btnShowUniq = findViewById(org.contentarcadeapps.plagiarismchecker.R.id.btnshowUnique);
        retry_iv = findViewById(R.id.retry_iv);
        btnShowUniq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the unique-percent label contains "true", the switch only shows or hides the
                // existing list. Otherwise each toggle builds a new adapter over either all rows
                // or only the unique rows.
                if (unqpercent.getText().toString().contains("true")) {
                    if (showUniq) {
                        btnShowUniq.setImageResource(R.drawable.switch_off);
                        showUniq = false;
                        expListView.setVisibility(View.INVISIBLE);
                    } else {
                        btnShowUniq.setImageResource(R.drawable.switch_on);
                        showUniq = true;
                        expListView.setVisibility(View.VISIBLE);
                    }
                    return;
                }

                if (showUniq) {
                    btnShowUniq.setImageResource(R.drawable.switch_off);
                    showUniq = false;
                    // Both adapters share listDataChild, so the URL children of plagiarized rows
                    // stay the same in either mode.
                    listAdapter = new ExpandableListAdapter2(DetailActivity.this, listDataHeader, listDataChild, all_retry);
                    expListView.setAdapter(listAdapter);
                } else {
                    btnShowUniq.setImageResource(R.drawable.switch_on);
                    showUniq = true;
                    listAdapter = new ExpandableListAdapter2(DetailActivity.this, listDataHeaderUniq, listDataChild, all_retry);
                    expListView.setAdapter(listAdapter);
                }
            }
        });
        retry_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // getNetworkInfo returns null for a network type the device lacks. The
                    // NullPointerException catch below then ends the click without retrying.
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo.State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
                    if (mobile == NetworkInfo.State.CONNECTED
                            || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                        connected = true;
                        // single_retry is written false and then read back just after, so every
                        // connected click starts a new retry chain.
                        Paper.book().write("all_retry", true);
                        Paper.book().write("single_retry", false);
                        retryClickBoolean = true;
                        // Counted before the chain starts. The error handlers compare this with 3
                        // to decide whether the icon comes back.
                        retrycountr = retrycountr + 1;
                        allowedToGoBack = false;
                        pleged.clear();
                        pdfdBoolean = false;
                        if (Paper.book().read("single_retry", false).equals(false)) {
                            // Keeps the retry icon spinning while the retry chain runs.
                            // Kept in the field, so the end of the chain can stop it.
                            imageViewObjectAnimator = ObjectAnimator.ofFloat(retry_iv, "rotation", 360, 0);
                            imageViewObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                            imageViewObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
                            imageViewObjectAnimator.setInterpolator(new AccelerateInterpolator());
                            imageViewObjectAnimator.start();

                            checkPlagirism2();
                        }
                        // connected was just set true, so the icon can't be clicked again while
                        // the chain runs. The chain's end paths make it clickable again.
                        if (connected) {
                            retry_iv.setClickable(false);
                        }
                    } else {
                        // Offline: nothing is sent, and the icon stays clickable so the user can
                        // try again.
                        Toast.makeText(DetailActivity.this, "" + getResources().getString(R.string.interntPrb), Toast.LENGTH_SHORT).show();
                        connected = false;
                        retry_iv.setClickable(true);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        // The paragraph text and the user token are read here. The check requests take req_hash
        // and token from CommonClass.getUser() instead.
        paragraph = getIntent().getStringExtra("paragraph");
        token = SharedPrefManager.getInstance(getApplicationContext()).getUserToken();
        // Counters are reset before the first pass, because the request chain reads them.
        responses = 0;
        response_counter = 0;
        pleged.clear();

        // Configured and then hidden once the check has started. Results are shown in the
        // expandable list.
        RecyclerView recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(DetailActivity.this));
        // Fresh lists for this screen, since the static fields may hold rows from an earlier
        // instance.
        data = new ArrayList<DataModel>();
        dataUnique = new ArrayList<DataModel>();
        // Subscribed or older users go to GeneratePdfActivity with both percentages and the rows
        // of the current switch mode. Other users are logged as coming from this screen and sent
        // to inAppsScreen.
        take_pdf.setOnClickListener(view -> {
            if (CommonClass.isOldOrSubscribedUserServer()) {
                Intent intent = new Intent(DetailActivity.this, GeneratePdfActivity.class);
                intent.putExtra(CommonClass.getConstPlagiarizedPercent(), plagiarizedPercentGlobal);
                intent.putExtra(CommonClass.getConstUniquePercent(), uniquePercentGlobal);
                if (showUniq) {
                    // new ArrayList copies the list itself, so rows added to or removed from the
                    // source list later don't change the PDF array.
                    CommonClass.setPdfDataArray(new ArrayList<>(listDataHeaderUniq));
                } else {
                    CommonClass.setPdfDataArray(new ArrayList<>(listDataHeader));
                }
                startActivity(intent);
            } else {
                Log.e("inAppScreenPress", "takePdf");
                CommonClass.logFirebaseUserProperty(getString(R.string.str_inAppFrom),getString(R.string.str_detail_actv_pro_actv),DetailActivity.this);
                startActivity(new Intent(DetailActivity.this, inAppsScreen.class));
            }
        });
        // Starts the first chain. listAdapter is assigned just after, and the response handlers
        // call notifyDataSetChanged on it.
        checkPlagirism();
        recyclerView.setVisibility(View.GONE);
        listAdapter = new ExpandableListAdapter2(this, listDataHeader, listDataChild, all_retry);
        expListView.setAdapter(listAdapter);
    }

    /**
     * For the RequestPermissionCode request, shows a denial toast when the result at index 1 is
     * not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestPermissionCode) {
            if (grantResults.length > 0) {
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(DetailActivity.this, "" + getString(R.string.permissionDenied), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Posts req_hash and token, as a JSON string in the raw_data form field, to the profile
     * endpoint. A "200" code stores the returned userData as the logged-in user, "105" logs the
     * user out and closes the screen, and any other code shows an error toast.
     */
    public void updateUserInfo() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CommonClass.getAppKeysClass().getGetProfile(), response -> {
            JSONObject obj = null;
            try {
                obj = new JSONObject(response);
                // Non-digits are stripped before parsing, so a code of "E200" is passed on as 200.
                Response_msgs.responce(Integer.parseInt(obj.getString("code").replaceAll("[\\D]", "")), DetailActivity.this);
                // Codes are matched as substrings of the code string, the same way as in the check
                // handlers.
                if (obj.getString("code").contains("200")) {

                    JSONObject jsonObject = obj.getJSONObject("data").getJSONObject("userData");
                    User user = new User();
                    user.initializeBySingleUserDataObject(jsonObject);

                    SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);
                } else if (obj.getString("code").contains("105")) {
                    SharedPrefManager.getInstance(getApplicationContext()).logout();
                    Toast.makeText(DetailActivity.this, getString(R.string.str_login_expired), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(DetailActivity.this, getString(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("response plag", response);
        }, error -> {
            error.getLocalizedMessage();
            // A connection failure is recognised by its class name in toString, and gets the
            // internet-problem message instead of the upload-failed one.
            if (error.toString().contains("NoConnectionError")) {
                Toast.makeText(DetailActivity.this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(DetailActivity.this, "" + getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();
            }
        }) {

            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                Map<String, String> raw_data = new HashMap<>();

                raw_data.put("req_hash", CommonClass.getUser().getReqHash());

                raw_data.put("token", CommonClass.getUser().getToken());

                // Gson turns the two-entry map into a JSON object string, which is sent as one
                // URL-encoded form field.
                String str_rawData = new Gson().toJson(raw_data);
                param.put("raw_data", str_rawData);
                return param;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());
                return headers;
            }
        };
        RequestQueue requestQueue = ApiCaller.getRequestQueue();
        // 50 s timeout and one retry. With backoff 1.0, Volley adds the current timeout times 1.0,
        // so the retry waits 100 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * Only runs when the intent carries through_api_call; otherwise no request is sent and the
     * progress layout stays. It parses RES, updates the user's word counts, fills arr, sent and
     * the pending lists, counts the chunks, and sends the first chunk. Missing sentences,
     * sentence_ids or valid_sentences throws a JSONException, which is caught, so nothing is sent.
     */
    public void checkPlagirism() {
        if (getIntent().getBooleanExtra("through_api_call", false)) {
            String jsonResponse = getIntent().getStringExtra("json_response");
            try {
                JSONObject root = new JSONObject(jsonResponse);
                JSONObject res = root.getJSONObject("RES");
                // optString gives "" when content_id is absent, and that empty value is then sent
                // with each request.
                content_id = res.optString("content_id");

                // The remaining word count from this check is stored on the user and saved again
                // as the login, before the profile refresh.
                int remainingWords = res.optInt("remaining_words");
                User user = CommonClass.getUser();
                user.setRemainingWordsWithCheck(remainingWords);
                user.updateUsedWordsWithCheck();
                SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);

                CommonClass.checkUrls(this, () -> {
                    updateUserInfo();
                    return null;
                });

                sentencesArray = res.getJSONArray("sentences");
                sentenceIds = res.getJSONArray("sentence_ids");
                validSentSize = res.getInt("valid_sentences");
                response_counter = validSentSize;
                total_sentences = sentenceIds.length();
                arr = new String[sentenceIds.length()];
                sent = new String[sentencesArray.length()];
                arr_Skip = new String[sentenceIds.length()];
                ArrayList<Object> senetencesList = new ArrayList<Object>();
                ArrayList<Object> sentencesIdsList = new ArrayList<Object>();

                // Reads sentencesArray at the ids' indices, so sentences must have at least as
                // many entries as sentence_ids.
                for (int i = 0; i < sentenceIds.length(); i++) {
                    arr[i] = sentenceIds.getString(i);
                    sent[i] = sentencesArray.getString(i);
                    senetencesList.add(sentencesArray.get(i));
                    sentencesIdsList.add(arr[i]);
                    totatSntncSizeForPercent = validSentSize;
                }
                // Copies, so removing answered items leaves arr and sent whole for the chunk
                // slices.
                idsArrayList = new ArrayList<>(Arrays.asList(arr));
                pendingSentences = new ArrayList<>(Arrays.asList(sent));


                // Overwrites the valid_sentences value with the id count. Each first-pass response
                // lowers it by one.
                response_counter = arr.length;

                // count the chunks of sentence ids that will be sent one request at a time
                for (int ch = 0; ch < arr.length; ch+=chunk) {
                    // Prints each chunk as it is counted. With chunk 1 and ids 12, 13, 14 this
                    // prints [12], [13] and [14], and chunksSize becomes 3.
                    System.out.println(Arrays.toString(Arrays.copyOfRange(arr, ch, Math.min(arr.length, ch + chunk))));
                    chunksSize++;
                }

                // Takes the ids from chunkTempCount up to chunkTempCount + chunk, clipped to the
                // array end. At start that is arr[0] alone.
                String[] queryChunk = Arrays.copyOfRange(arr, chunkTempCount, Math.min(arr.length, (chunk + chunkTempCount)));
                ArrayList<String> queryList = new ArrayList<String>();
                ArrayList<Object> queryIdsList = new ArrayList<Object>();

                for (int j = 0; j < queryChunk.length; j++) {
                    queryIdsList.add("query[" + j + "]");
                    queryList.add(queryChunk[j]);
                    // Advances chunkTempCount past each id taken, so the next slice in
                    // sendSentences starts after this chunk.
                    chunkTempCount++;
                }

                CommonClass.checkUrls(this, () -> {
                    // totalCount is the full id count and is used for the progress percentage.
                    // queryChunk.length tells the handler how many results to read.
                    sendSentences(queryList, arr.length, sentenceIds, queryChunk.length);
                    return null;
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the first retry chunk from arr_Retry and sends it through sendSentences_retryAll.
     * arr_Retry is only filled by the error handlers. If it is still null, the exception is caught
     * and no request is sent.
     */
    public void checkPlagirism2() {
        if (getIntent().getBooleanExtra("through_api_call", false)) {

            try {
                // Each retry chain counts its chunks afresh over the arr_Retry of this failure.
                chunksSizeRetry = 0;
                chunkTempCountRetry = 0;
                temporary_valueRetry = 0;
                ArrayList<String> querryList = new ArrayList<String>();
                ArrayList<Object> relist = new ArrayList<Object>();
                ArrayList<Object> querryIdsList = new ArrayList<Object>();

                for (int ch = 0; ch < arr_Retry.length; ch+=chunk) {
                    System.out.println(Arrays.toString(Arrays.copyOfRange(arr, ch, Math.min(arr_Retry.length, ch + chunk))));
                    chunksSizeRetry++;
                }

                // Same slicing as the first pass, but over arr_Retry with chunkTempCountRetry,
                // which was just reset to 0.
                String[] queryChunk = Arrays.copyOfRange(arr_Retry, chunkTempCountRetry, Math.min(arr_Retry.length, (chunk + chunkTempCountRetry)));


                for (int j = 0; j < queryChunk.length; j++) {
                    querryIdsList.add("query[" + j + "]");
                    relist.add("re_check[" + j + "]");
                    querryList.add(queryChunk[j]);
                    chunkTempCountRetry++;
                }


                CommonClass.checkUrls(this, () -> {
                    // queryChunk.length is passed as the result count for this request and for
                    // every later retry chunk of the chain.
                    sendSentences_retryAll(querryList, queryChunk.length);
                    return null;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirmation dialog for leaving: yes finishes the activity, and cancel only dismisses the
     * dialog. It is cancelable, so back or a tap outside also dismisses it.
     */
    public void back_dialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.back_dialog, null);
        Dialog builder = new Dialog(this);
        builder.setContentView(dialogLayout);
        builder.setCancelable(true);

        TextView cncl_tv, yes_tv;
        cncl_tv = dialogLayout.findViewById(R.id.cncl_tv);
        yes_tv = dialogLayout.findViewById(R.id.yes_tv);
        cncl_tv.setOnClickListener(view -> builder.dismiss());

        yes_tv.setOnClickListener(view -> finish());
        builder.show();

    }

    /**
     * Posts one chunk of ids. The response handler folds the results into the rows and
     * percentages, then sends the next chunk or shows the final view. params_array holds the ids
     * to send, totalCount is used for progress, idsArray labels unidentified rows, and
     * queryChunkSize is how many results to read.
     */
    public void sendSentences(ArrayList<String> params_array, int totalCount, JSONArray idsArray, int queryChunkSize) {
        try {
            String url = CommonClass.getAppKeysClass().getCheckPlagiarism();
            stringRequest = new StringRequest(Request.Method.POST, url, response -> {
                // Lowered before parsing, so a response that fails to parse still counts toward
                // finishing the pass.
                response_counter = response_counter - 1;
                try {
                    JSONObject obj = new JSONObject(response);
                    Log.e("ApiResult", obj.getString("code"));
                    Log.e("ApiResult", String.valueOf(obj));

                    if (obj.getString("code").contains("200")) {
                        JSONArray dataArray = obj.getJSONArray("data");
                        Log.e("ApiResult", dataArray.toString());
                        findViewById(org.contentarcadeapps.plagiarismchecker.R.id.notificatioN).setVisibility(View.GONE);
                        findViewById(org.contentarcadeapps.plagiarismchecker.R.id.progressBar1).setVisibility(View.GONE);
                        findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
                        // Progress is the share of answered ids. With 8 ids and 6 still pending:
                        // 100 − 6/8×100 = 75.
                        progressbarLib((int) Math.round(((100 - (((double) (response_counter) / (double) (totalCount)) * 100)))));
                        // params_array is passed as its list text, for example "[12]", which
                        // becomes the first field of each row in listDataHeader.
                        calculate_results_socket(dataArray, String.valueOf(params_array), queryChunkSize);
                        // Zero means every id has been answered, so the progress views are hidden
                        // and the result panels shown.
                        if (response_counter == 0) {
                            allowedToGoBack = true;
                            findViewById(org.contentarcadeapps.plagiarismchecker.R.id.progressBar1).setVisibility(View.GONE);
                            findViewById(R.id.progressBar2).setVisibility(View.GONE);

                            plegProgress.setVisibility(View.GONE);
                            plegedd.setVisibility(View.VISIBLE);
                            uniqued.setVisibility(View.VISIBLE);
                            unidentifiedL.setVisibility(View.VISIBLE);
                            take_pdf.setVisibility(View.VISIBLE);
                            pdf_showUniq_layout.setVisibility(View.VISIBLE);
                            // A unique label containing "100", such as "100%", switches the toggle
                            // image and flag on.
                            if (unqpercent.getText().toString().contains("100")) {
                                btnShowUniq.setImageResource(R.drawable.switch_on);
                                showUniq = true;
                            }
                        } else {
                            // Otherwise temporary_value counts this response. While it is below
                            // chunksSize, the next slice at chunkTempCount is sent; if not, the
                            // screen shows the final view. With chunk 1 and 3 ids, the first two
                            // responses send chunks 2 and 3, and the third ends with the counter
                            // at zero.
                            temporary_value += 1;
                            if (temporary_value < chunksSize) {
                                String[] queryChunk = Arrays.copyOfRange(arr, chunkTempCount, Math.min(arr.length, (chunk + chunkTempCount)));
                                ArrayList<String> queryList = new ArrayList<String>();
                                ArrayList<Object> queryIdsList = new ArrayList<Object>();
                                for (int j = 0; j < queryChunk.length; j++) {
                                    queryIdsList.add("query[" + j + "]");
                                    queryList.add(queryChunk[j]);
                                    chunkTempCount++;
                                }
                                sendSentences(queryList, arr.length, sentenceIds, queryChunk.length);
                            } else {
                                allowedToGoBack = true;
                                findViewById(org.contentarcadeapps.plagiarismchecker.R.id.progressBar1).setVisibility(View.GONE);
                                findViewById(R.id.progressBar2).setVisibility(View.GONE);

                                plegProgress.setVisibility(View.GONE);
                                plegedd.setVisibility(View.VISIBLE);
                                uniqued.setVisibility(View.VISIBLE);
                                unidentifiedL.setVisibility(View.VISIBLE);
                                take_pdf.setVisibility(View.VISIBLE);
                                pdf_showUniq_layout.setVisibility(View.VISIBLE);
                                if (unqpercent.getText().toString().contains("100")) {
                                    btnShowUniq.setImageResource(R.drawable.switch_on);
                                    showUniq = true;
                                }
                            }
                        }
                    } else if (obj.getString("code").contains("105")) {
                        SharedPrefManager.getInstance(getApplicationContext()).logout();
                        Toast.makeText(DetailActivity.this, getString(R.string.str_login_expired), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // Any other code only shows a toast, and the chain stops here as well.
                        Toast.makeText(DetailActivity.this, "" + getResources().getString(R.string.serverNotRes), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // An exception while handling a response skips that chunk's results but keeps
                    // the chain going, with the same next-chunk or end logic as the success path.
                    e.printStackTrace();
                    temporary_value += 1;
                    if (temporary_value < chunksSize) {
                        String[] queryChunk = Arrays.copyOfRange(arr, chunkTempCount, Math.min(arr.length, (chunk + chunkTempCount)));
                        ArrayList<String> queryList = new ArrayList<String>();
                        ArrayList<Object> queryIdsList = new ArrayList<Object>();

                        for (int j = 0; j < queryChunk.length; j++) {
                            queryIdsList.add("query[" + j + "]");
                            queryList.add(queryChunk[j]);
                            chunkTempCount++;
                        }

                        sendSentences(queryList, arr.length, sentenceIds, queryChunk.length);
                    } else {
                        allowedToGoBack = true;
                        findViewById(org.contentarcadeapps.plagiarismchecker.R.id.progressBar1).setVisibility(View.GONE);
                        findViewById(R.id.progressBar2).setVisibility(View.GONE);

                        plegProgress.setVisibility(View.GONE);
                        plegedd.setVisibility(View.VISIBLE);
                        uniqued.setVisibility(View.VISIBLE);
                        unidentifiedL.setVisibility(View.VISIBLE);
                        take_pdf.setVisibility(View.VISIBLE);
                        pdf_showUniq_layout.setVisibility(View.VISIBLE);
                        if (unqpercent.getText().toString().contains("100")) {
                            btnShowUniq.setImageResource(R.drawable.switch_on);
                            showUniq = true;

                        }
                    }
                }
            }, error -> {
                // Any Volley error ends the first pass: no next chunk is sent, and the pending ids
                // are turned into rows that can be retried.
                if (error.getMessage() != null) {
                    Log.e("ApiResult", error.getMessage());
                }
                String message = null;
                // NoConnectionError is a NetworkError subclass in Volley, so it takes the first
                // branch.
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                    Toast.makeText(DetailActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                    Toast.makeText(DetailActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                    Toast.makeText(DetailActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                    Toast.makeText(DetailActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                    Toast.makeText(DetailActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                } else {
                    message = "Something went wrong";
                }
                Toast.makeText(DetailActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                // Adds a second toast, chosen by the error's class name in toString.
                if (error.toString().contains("NoConnectionError") || error.toString().contains("ConnectException") || error.toString().contains("UnknownHostException")) {
                    Toast.makeText(DetailActivity.this, "" + getResources().getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(DetailActivity.this, "" + getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();
                }
                retryBoolean = true;

                // The retry icon comes back only while fewer than 3 retry clicks have been made.
                if (retrycountr < 3) {
                    retry_iv.setVisibility(View.VISIBLE);
                }
                pdfdBoolean = true;
                allowedToGoBack = true;
                findViewById(org.contentarcadeapps.plagiarismchecker.R.id.progressBar1).setVisibility(View.GONE);
                findViewById(R.id.progressBar2).setVisibility(View.GONE);

                plegProgress.setVisibility(View.GONE);
                plegedd.setVisibility(View.VISIBLE);
                uniqued.setVisibility(View.VISIBLE);
                unidentifiedL.setVisibility(View.VISIBLE);
                take_pdf.setVisibility(View.VISIBLE);
                pdf_showUniq_layout.setVisibility(View.VISIBLE);
                if (unqpercent.getText().toString().contains("100")) {
                    btnShowUniq.setImageResource(R.drawable.switch_on);
                    showUniq = true;
                }

                try {
                    arr_Skip = new String[sentenceIds.length()];
                    // Snapshots the ids and sentences not yet answered. The retry chain slices
                    // this array.
                    arr_Retry = idsArrayList.toArray(new String[idsArrayList.size()]);
                    arr_Retry_Sents = pendingSentences.toArray(new String[pendingSentences.size()]);
                    // the sentences still unchecked are listed as unidentified so they can be retried
                    for (int i = 0; i < arr_Retry.length; i++) {

                        // With 5 ids, 2 answered, and an error on the third, temporary_value is 2,
                        // which is below 5. The 3 pending ids each become an "Unidentified
                        // content" row.
                        if (temporary_value < totalCount) {
                            listDataHeader.add(new DataModel(arr_Retry[i], arr_Retry_Sents[i], "Unidentified content", null, idsArray.getString(i), null, null, arr_Retry_Sents[i], null));
                            listAdapter.notifyDataSetChanged();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                unidetify_B = true;
            }) {

                // Builds the JSON body by hand. For content_id c9 and ids 12, 13 it yields
                // {"req_hash":"…","token":"…","content_id":"c9","query":["12","13"]}.
                protected Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<>();
                    StringBuilder paramData = new StringBuilder("{\"req_hash\":\"" + CommonClass.getUser().getReqHash() + "\",\"token\":\"" + CommonClass.getUser().getToken() + "\",\"content_id\":\"" + content_id + "\",");
                    paramData.append("\"query\":[");

                    for (int index = 0; index < params_array.size(); index++) {
                        String querySt = params_array.get(index);
                        paramData.append("\"");

                        // Integer.parseInt writes each id in plain decimal form, so "007" is sent
                        // as "7".
                        paramData.append(Integer.parseInt(querySt));

                        paramData.append("\"");

                        if (index != params_array.size() - 1) {
                            paramData.append(",");
                        }
                    }
                    paramData.append("]}");
                    param.put("raw_data", paramData.toString());
                    return param;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("User-agent", CommonClass.getAgentString());
                    return headers;
                }
            };
            try {

                // The app's one queue serves every chunk of the first pass.
                if (requestQueue == null) {
                    requestQueue = ApiCaller.getRequestQueue();
                }
                // 800 s timeout with one retry. Backoff 1.0 makes the retry's timeout 1600 s.
                DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(800000, 1, 1.0f);

                stringRequest.setRetryPolicy(defaultRetryPolicy);
                requestQueue.add(stringRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-checks one chunk of pending ids, with a re_check flag for each. Results replace the rows
     * that have the same id. The next chunk follows after a 10 s pause, or right away when the
     * server answers without "success".
     */
    public void sendSentences_retryAll(ArrayList<String> params_array, int queryChunkSize) {
        retry_iv.setClickable(false);
        // The icon stays unclickable until this request's handler re-enables it.
        listDataHeader.removeAll(listDataHeaderpdf);
        String url = CommonClass.getAppKeysClass().getCheckPlagiarism();
        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            responses++;

            indexCounter = indexCounter + 1;
            // After more than 3 retry clicks, the icon is hidden on the first response.
            if (retrycountr > 3)
                retry_iv.setVisibility(View.GONE);

            try {
                JSONObject obj = new JSONObject(response);
                Log.e("ApiResult", obj.getString("code"));
                Log.e("ApiResult", String.valueOf(obj));
                // The retry pass tests the msg field for "success", while the first pass tests the
                // code field.
                if (obj.getString("msg").equals("success")) {
                    JSONArray dataArray = obj.getJSONArray("data");
                    findViewById(org.contentarcadeapps.plagiarismchecker.R.id.notificatioN).setVisibility(View.GONE);
                    findViewById(org.contentarcadeapps.plagiarismchecker.R.id.progressBar1).setVisibility(View.GONE);
                    findViewById(R.id.progressBar2).setVisibility(View.GONE);

                    // A non-empty idsArrayList means ids were still pending before this result was
                    // folded in. An empty list sends the handler to the end state below.
                    if (idsArrayList.size() > 0) {
                        calculate_results_socket_retryAll(dataArray, queryChunkSize);
                        retry_iv.setClickable(true);
                        // When response_counter is zero the chain ends here. Otherwise the next
                        // chunk is scheduled.
                        if (response_counter == 0) {
                            imageViewObjectAnimator.cancel();
                            allowedToGoBack = true;
                            findViewById(org.contentarcadeapps.plagiarismchecker.R.id.progressBar1).setVisibility(View.GONE);
                            findViewById(R.id.progressBar2).setVisibility(View.GONE);

                            plegProgress.setVisibility(View.GONE);
                            plegedd.setVisibility(View.VISIBLE);
                            uniqued.setVisibility(View.VISIBLE);
                            unidentifiedL.setVisibility(View.VISIBLE);
                            take_pdf.setVisibility(View.VISIBLE);
                            pdf_showUniq_layout.setVisibility(View.VISIBLE);
                            if (unqpercent.getText().toString().contains("100")) {
                                btnShowUniq.setImageResource(R.drawable.switch_on);
                                showUniq = true;
                            }
                        } else {
                            // send the next retry chunk after a pause, if the device is online
                            new Handler().postDelayed(() -> {
                                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo.State mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

                                if (mobile == NetworkInfo.State.CONNECTED
                                        || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                                    connected = true;

                                    // temporary_valueRetry counts handled retry responses. With 3
                                    // ids in arr_Retry, chunksSizeRetry is 3; the first two
                                    // responses send chunks 2 and 3, and the third stops the
                                    // animator.
                                    temporary_valueRetry += 1;
                                    if (temporary_valueRetry < chunksSizeRetry) {
                                        String[] querryChunk = Arrays.copyOfRange(arr_Retry, chunkTempCountRetry, Math.min(arr_Retry.length, (chunk + chunkTempCountRetry)));
                                        ArrayList<String> querryList = new ArrayList<String>();
                                        ArrayList<Object> querryIdsList = new ArrayList<Object>();

                                        for (int j = 0; j < querryChunk.length; j++) {
                                            querryIdsList.add("query[" + j + "]");
                                            querryList.add(querryChunk[j]);
                                            chunkTempCountRetry++;
                                        }

                                        sendSentences_retryAll(querryList, queryChunkSize);
                                    } else {
                                        imageViewObjectAnimator.cancel();
                                    }
                                } else {
                                    // Offline at send time: the chain stops, the spin stops, and
                                    // the icon becomes clickable for another try.
                                    Toast.makeText(DetailActivity.this, "" + getResources().getString(R.string.interntPrb), Toast.LENGTH_SHORT).show();
                                    connected = false;
                                    imageViewObjectAnimator.cancel();
                                    retry_iv.setClickable(true);
                                }
                            }, 10000);

                        }
                    } else {

                        // No ids were pending: the spin stops, and the final view is shown.
                        imageViewObjectAnimator.cancel();
                        retry_iv.setClickable(true);
                        all_retry = false;
                        allowedToGoBack = true;
                        findViewById(org.contentarcadeapps.plagiarismchecker.R.id.progressBar1).setVisibility(View.GONE);
                        findViewById(R.id.progressBar2).setVisibility(View.GONE);

                        plegProgress.setVisibility(View.GONE);
                        plegedd.setVisibility(View.VISIBLE);
                        uniqued.setVisibility(View.VISIBLE);
                        unidentifiedL.setVisibility(View.VISIBLE);
                        take_pdf.setVisibility(View.VISIBLE);
                        pdf_showUniq_layout.setVisibility(View.VISIBLE);
                        if (unqpercent.getText().toString().contains("100")) {
                            btnShowUniq.setImageResource(R.drawable.switch_on);
                            showUniq = true;
                        }
                    }
                } else {
                    // A non-success answer drops the first pending id and its rows, counts it back
                    // into response_counter, and sends the next retry chunk right away, without
                    // the 10 s pause.
                    if (idsArrayList.size() > 0) {
                        response_counter = response_counter + 1;

                        listDataHeader.removeIf(row -> idsArrayList.get(0).equals(row.getS_ids()));
                        idsArrayList.remove(0);
                        temporary_value += 1;
                        try {
                            temporary_valueRetry += 1;
                            if (temporary_valueRetry < chunksSizeRetry) {
                                String[] queryChunk = Arrays.copyOfRange(arr_Retry, chunkTempCountRetry, Math.min(arr_Retry.length, (chunk + chunkTempCountRetry)));
                                ArrayList<String> queryList = new ArrayList<String>();
                                ArrayList<Object> queryIdsList = new ArrayList<Object>();

                                for (int j = 0; j < queryChunk.length; j++) {
                                    queryIdsList.add("query[" + j + "]");
                                    queryList.add(queryChunk[j]);
                                    chunkTempCountRetry++;
                                }

                                sendSentences_retryAll(queryList, queryChunkSize);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            pdfdBoolean = false;
                            retry_iv.setVisibility(View.GONE);
                            allowedToGoBack = true;
                            findViewById(org.contentarcadeapps.plagiarismchecker.R.id.progressBar1).setVisibility(View.GONE);
                            findViewById(R.id.progressBar2).setVisibility(View.GONE);

                            plegProgress.setVisibility(View.GONE);
                            plegedd.setVisibility(View.VISIBLE);
                            uniqued.setVisibility(View.VISIBLE);
                            unidentifiedL.setVisibility(View.VISIBLE);
                            take_pdf.setVisibility(View.VISIBLE);
                            pdf_showUniq_layout.setVisibility(View.VISIBLE);
                            if (unqpercent.getText().toString().contains("100")) {
                                btnShowUniq.setImageResource(R.drawable.switch_on);
                                showUniq = true;
                            }
                        }

                    } else {
                        // Nothing was pending: only a toast is shown, and the icon is re-enabled.
                        retry_iv.setClickable(true);
                        all_retry = false;
                        Toast.makeText(DetailActivity.this, "" + getResources().getString(R.string.serverNotRes), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            if (error.getMessage() != null) {
                Log.e("ApiResult", error.getMessage());
            }
            // A retry error stops the spin by replacing the animator with a 0-to-0 rotation, and
            // makes the icon clickable.
            all_retry = false;
            retry_iv.setClickable(true);
            imageViewObjectAnimator.cancel();
            imageViewObjectAnimator = ObjectAnimator.ofFloat(retry_iv, "rotation", 0, 0);
            imageViewObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            imageViewObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
            imageViewObjectAnimator.setInterpolator(new AccelerateInterpolator());
            imageViewObjectAnimator.start();
            retry_iv.setClickable(true);
            Toast.makeText(DetailActivity.this, "" + getResources().getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
            // For a connection failure, the first pass's end view is shown again. The pending ids
            // are snapshotted again, so the next click retries only those.
            if (error.toString().contains("NoConnectionError")) {
                retry_iv.setClickable(true);
                Toast.makeText(DetailActivity.this, "" + getResources().getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
                retryBoolean = true;
                if (retrycountr < 3)
                    retry_iv.setVisibility(View.VISIBLE);
                pdfdBoolean = true;
                allowedToGoBack = true;
                findViewById(org.contentarcadeapps.plagiarismchecker.R.id.progressBar1).setVisibility(View.GONE);
                findViewById(R.id.progressBar2).setVisibility(View.GONE);

                plegProgress.setVisibility(View.GONE);
                plegedd.setVisibility(View.VISIBLE);
                uniqued.setVisibility(View.VISIBLE);
                unidentifiedL.setVisibility(View.VISIBLE);
                take_pdf.setVisibility(View.VISIBLE);
                pdf_showUniq_layout.setVisibility(View.VISIBLE);
                if (unqpercent.getText().toString().contains("100")) {
                    btnShowUniq.setImageResource(R.drawable.switch_on);
                    showUniq = true;
                }

                arr_Skip = new String[sentenceIds.length()];

                arr_Retry = idsArrayList.toArray(new String[idsArrayList.size()]);
                arr_Retry_Sents = pendingSentences.toArray(new String[pendingSentences.size()]);
                listAdapter.notifyDataSetChanged();
                unidetify_B = true;
                imageViewObjectAnimator = ObjectAnimator.ofFloat(retry_iv, "rotation", 0, 0);
                imageViewObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                imageViewObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
                imageViewObjectAnimator.setInterpolator(new AccelerateInterpolator());
                imageViewObjectAnimator.start();
            } else {
                Toast.makeText(DetailActivity.this, "" + getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();
            }
        }) {
            // Same body as the first pass plus a re_check array with "1" for each id. For id 12
            // that is
            // {"req_hash":"…","token":"…","content_id":"c9","query":["12"],"re_check":["1"]}.
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                StringBuilder paramData = new StringBuilder("{\"req_hash\":\"" + CommonClass.getUser().getReqHash() + "\",\"token\":\"" + CommonClass.getUser().getToken() + "\",\"content_id\":\"" + content_id + "\",");

                paramData.append("\"query\":[");

                for (int index = 0; index < params_array.size(); index++) {
                    String querySt = params_array.get(index);
                    paramData.append("\"");
                    paramData.append(Integer.parseInt(querySt));
                    paramData.append("\"");
                    if (index != params_array.size() - 1) {
                        paramData.append(",");
                    }
                }
                paramData.append("],");

                // every query of this request is flagged for re-checking
                paramData.append("\"re_check\":[");

                for (int index = 0; index < params_array.size(); index++) {
                    paramData.append("\"");
                    paramData.append(1);
                    paramData.append("\"");
                    if (index != params_array.size() - 1) {
                        paramData.append(",");
                    }
                }

                paramData.append("]}");

                param.put("raw_data", paramData.toString());
                return param;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());
                return headers;
            }
        };
        try {
            // Each retry request has a 50 s timeout and one retry.
            requestQueue = ApiCaller.getRequestQueue();
            // With backoff 1.0, the one retry waits 100 s after the 50 s first attempt.
            DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(50000, 1, 1.0f);

            stringRequest.setRetryPolicy(defaultRetryPolicy);
            requestQueue.add(stringRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Reads the first queryChunkSize results of a first-pass response. Each result removes its id
     * and sentence from the pending lists, adds a row according to is_plag, and then the
     * percentages are recomputed. A JSONException stops reading the rest of the chunk, but results
     * already read stay counted.
     */
    public void calculate_results_socket(JSONArray arr, String queryChunk, int queryChunkSize) {
        try {

            List<String> webs_url = new ArrayList<String>();
            List<String> titles = new ArrayList<String>();
            StringBuilder urls = null;
            for (int i = 0; i < queryChunkSize; i++) {
                JSONObject obj = arr.getJSONObject(i);
                JSONObject details = obj.getJSONObject("details");
                plagresponse = obj.getString("is_plag");
                String resultQueryId = obj.getString("query_id");
                currentQuerry = details.getString("query");
                uniqueresponse = details.getString("unique");
                // ArrayList.remove(Object) removes only the first equal entry. If a sentence text
                // appears twice, one copy stays pending.
                idsArrayList.remove(resultQueryId);
                pendingSentences.remove(currentQuerry);

                 // is_plag "0" counts as unique: the row goes to the full list and the unique
                 // list. Values other than "0" and "1" are not counted, so they fall into the
                 // unidentified share.
                 if (plagresponse.equals("0")) {
                    uniqCountr++;
                    listDataHeader.add(new DataModel(queryChunk, currentQuerry, uniqueresponse, null, plagresponse, currentQuerry, null, null, null));
                    listDataHeaderUniq.add(new DataModel(id, currentQuerry, uniqueresponse, null, plagresponse, currentQuerry, null, null, null));
                    data.add(new DataModel(id, currentQuerry, uniqueresponse, null, plagresponse, currentQuerry, null, null, null));
                    dataUnique.add(new DataModel(id, currentQuerry, uniqueresponse, null, plagresponse, currentQuerry, null, null, null));
                    runOnUiThread(() -> listAdapter.notifyDataSetChanged());
                }
                else if (plagresponse.equals("1")) {
                    plagCountr++;
                    pleged.add(100);
                    uniquepercent.add(100);
                    data.add(new DataModel(id, currentQuerry, uniqueresponse, webs_url, plagresponse, null, currentQuerry, null, null));
                    listDataHeader.add(new DataModel(queryChunk, currentQuerry, uniqueresponse, webs_url, plagresponse, null, currentQuerry, null, null));
                    listDataChild.put(new DataModel(id, currentQuerry, uniqueresponse, webs_url, plagresponse, null, currentQuerry, null, null), webs_url);
                    runOnUiThread(() -> listAdapter.notifyDataSetChanged());
                    unidetify_B = false;
                    try {
                        JSONArray webs = details.getJSONArray("webs");
                        for (int j = 0; j < webs.length(); j++) {
                            JSONObject objecte = webs.getJSONObject(j);
                            String web_titl = objecte.getString("title");
                            titles.add(web_titl);
                            String url = objecte.getString("url");
                            webs_url.add(url);
                            if (urls == null) {
                                urls = new StringBuilder(url);
                            } else {
                                urls.append("\n").append(url);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // With 10 valid sentences, 3 plagiarized and 6 unique, this gives 30%, 60% and 10%
            // unidentified. The zero check keeps Infinity or NaN out of the labels.
            if (totatSntncSizeForPercent != 0) {
                plag_result = (plagCountr * 100) / totatSntncSizeForPercent;
                unique_result = (uniqCountr * 100) / totatSntncSizeForPercent;
                unidetify_result = 100 - (plag_result + unique_result);
                TextViewKt.setTextSimple(plegpercent, Math.round(plag_result) + "%");
                TextViewKt.setTextSimple(unqpercent, Math.round(unique_result) + "%");
                plagiarizedPercentGlobal = plag_result;
                uniquePercentGlobal = unique_result;
                TextViewKt.setTextSimple(unidetify_txt, Math.round(unidetify_result) + "%");
            }
            // When nothing is left unidentified, the rating dialog is shown. The flag committed to
            // preferences keeps it from being offered again.
            if (unidetify_txt.getText().equals("0%") && !pref.getBoolean("feedBackBoolean", false)) {
                rateFeedBackUs();
                editor.putBoolean("feedBackBoolean", true);
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Folds the results of a retry response into the existing rows. It sorts them by the unique
     * string, not by is_plag: "true" counts as unique and "false" as plagiarized. Rows whose
     * getS_ids equals the query_id are replaced in place. Afterwards the retry icon is hidden when
     * clicks exceed 3 or nothing is pending.
     */
    public void calculate_results_socket_retryAll(JSONArray arr, int queryChunkSize) {
        List<String> webs_url = new ArrayList<String>();
        List<String> titles = new ArrayList<String>();
        StringBuilder urls = null;
        try {
            for (int i = 0; i < queryChunkSize; i++) {

                JSONObject obj = arr.getJSONObject(i);

                JSONObject details = obj.getJSONObject("details");
                plagresponse = obj.getString("is_plag");
                queryId = obj.getString("query_id");
                currentQuerry = details.getString("query");
                uniqueresponse = details.getString("unique");

                idsArrayList.remove(queryId);
                pendingSentences.remove(currentQuerry);


                // Only plagiarized results have their source URLs collected from details.webs. A
                // missing webs array throws and ends the loop.
                if (uniqueresponse.contentEquals("false")) {
                    unidetify_B = false;
                    JSONArray webs = details.getJSONArray("webs");
                    for (int j = 0; j < webs.length(); j++) {
                        JSONObject objecte = webs.getJSONObject(j);
                        String web_titl = objecte.getString("title");
                        titles.add(web_titl);
                        String url = objecte.getString("url");
                        webs_url.add(url);
                        if (urls == null) {
                            urls = new StringBuilder(url);
                        } else {
                            urls.append("\n").append(url);
                        }
                    }
                }
                if (uniqueresponse.equals("true")) {
                    uniqCountr++;
                    // Each matching row is replaced with a unique row, and a copy is added to the
                    // unique list.
                    for (int j = 0; j < listDataHeader.size(); j++) {
                        try {
                            if (queryId.equalsIgnoreCase(listDataHeader.get(j).getS_ids())) {
                                listDataHeader.set(j, new DataModel(queryId, currentQuerry, uniqueresponse, null, plagresponse, currentQuerry, null, null, null));
                                listDataHeaderUniq.add(new DataModel(queryId, currentQuerry, uniqueresponse, null, plagresponse, currentQuerry, null, null, null));
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                    runOnUiThread(() -> listAdapter.notifyDataSetChanged());
                    listDataHeader.remove(queryId);
                    data.remove(queryId);
                    listAdapter.notifyDataSetChanged();

                    // Suppose the first pass had 10 valid sentences, 3 plagiarized and 5 unique,
                    // with 20% unidentified. A retry answer of "true" raises unique to 6, so the
                    // labels read 30%, 60% and 10%.
                    if (sentencesArray.length() != 0) {
                        plag_result = (plagCountr * 100) / totatSntncSizeForPercent;
                        unique_result = (uniqCountr * 100) / totatSntncSizeForPercent;
                        unidetify_result = 100 - (plag_result + unique_result);
                        TextViewKt.setTextSimple(plegpercent, Math.round(plag_result) + "%");
                        TextViewKt.setTextSimple(unqpercent, Math.round(unique_result) + "%");
                        plagiarizedPercentGlobal = plag_result;
                        uniquePercentGlobal = unique_result;
                        TextViewKt.setTextSimple(unidetify_txt, Math.round(unidetify_result) + "%");
                    }
                }

                else if (uniqueresponse.equals("false")) {
                    plagCountr++;
                    pleged.add(100);
                    // Matching rows are replaced with plagiarized rows that carry this chunk's URL
                    // list.
                    for (int j = 0; j < listDataHeader.size(); j++) {
                        if (queryId.equalsIgnoreCase(listDataHeader.get(j).getS_ids())) {
                            listDataHeader.set(j, new DataModel(queryId, currentQuerry, uniqueresponse, webs_url, plagresponse, null, currentQuerry, null, null));
                        }
                    }
                    runOnUiThread(() -> listAdapter.notifyDataSetChanged());
                    listDataHeader.remove(queryId);
                    data.remove(queryId);
                    listAdapter.notifyDataSetChanged();

                    if (sentencesArray.length() != 0) {
                        plag_result = (plagCountr * 100) / totatSntncSizeForPercent;
                        unique_result = (uniqCountr * 100) / totatSntncSizeForPercent;
                        unidetify_result = 100 - (plag_result + unique_result);
                        TextViewKt.setTextSimple(plegpercent, Math.round(plag_result) + "%");
                        TextViewKt.setTextSimple(unqpercent, Math.round(unique_result) + "%");
                        plagiarizedPercentGlobal = plag_result;
                        uniquePercentGlobal = unique_result;
                        TextViewKt.setTextSimple(unidetify_txt, Math.round(unidetify_result) + "%");
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs whether or not the loop finished, so the icon's visibility follows the pending list
        // even after a parse failure.
        if (retrycountr > 3 || idsArrayList.size() == 0)
            retry_iv.setVisibility(View.GONE);
    }


    /**
     * Sets the circular progress to a value from 0 to 100; the change listener does nothing.
     */
    public void progressbarLib(int update_percent) {
        mCircleView.setValue(update_percent);
        mCircleView.setOnProgressChangedListener(value -> {
        });
    }

    public void rateFeedBackUs() {
        LayoutInflater inflater = DetailActivity.this.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.feedback_layout, null);
        Dialog builder = new Dialog(DetailActivity.this);

        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.setContentView(dialoglayout);
        Button notReally = dialoglayout.findViewById(R.id.notReally);
        Button goToRate = dialoglayout.findViewById(R.id.goToRate);
        builder.setCancelable(false);
        builder.show();
        goToRate.setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DetailActivity.this.getPackageName())));
            builder.dismiss();
        });
        notReally.setOnClickListener(view -> {
            FeedbackUtils.startFeedbackEmail(DetailActivity.this);
            builder.dismiss();
        });
    }


    /**
     * Sets RESULT_OK first. While the circle view is shown, the confirm dialog always appears.
     * Once it is hidden, the screen finishes directly only after a pass has ended.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        mCircleView.getVisibility();
        if (mCircleView.isShown()) {
            if (allowedToGoBack) {
                back_dialog();
            } else {
                back_dialog();
            }
        } else {
            if (allowedToGoBack) {
                finish();
            } else {
                back_dialog();
            }
        }
    }

    /**
     * Stores the connectivity reported by DroidListener.
     */
    @Override
    public void onInternetConnectivityChanged(boolean isConnected) {
        isOnline = isConnected;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * On return after a retry click, if the retry icon is showing, an interruption toast appears
     * and the spin stops through a 0-to-0 rotation. The flag is cleared so this happens once per
     * click.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (retryClickBoolean) {
            if (retry_iv.isShown()) {
                Toast.makeText(DetailActivity.this, "" + getResources().getString(R.string.procesInterup), Toast.LENGTH_SHORT).show();
                imageViewObjectAnimator = ObjectAnimator.ofFloat(retry_iv, "rotation", 0, 0);
                imageViewObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                imageViewObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
                imageViewObjectAnimator.setInterpolator(new AccelerateInterpolator());
                imageViewObjectAnimator.start();
                retryClickBoolean = false;
            }
        }
    }
}
