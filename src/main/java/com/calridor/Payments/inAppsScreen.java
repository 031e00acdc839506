/*
 * Shows the subscription purchase screen. Plan prices come from Google Play Billing and word
 * allowances from the backend plans endpoint; the two are combined into "save" headings, and
 * everything is cached in Paper for the plans dialog. Prices arrive through skuDetail or
 * getSkuDetails and word counts through getAllPlansApi or getAllPlansApi_2; the getSkuDetailsDone
 * and getAllPlansDone flags let whichever side finishes last call updateSaveHeadingText. A
 * purchase reported by the GoogleBillingFs purchase observer is base64-encoded and sent through
 * assignWordsToUserApiNew; on success getProfileApi stores the refreshed user, returns RESULT_OK
 * and finishes the screen. Premium and plan-selection state is shared through Constants, TinyDb
 * and PreferenceUtils.
 */
package com.calridor.Payments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.calridor.Google_UpdatedBilling.GoogleBillingFs;
import com.calridor.KotlinExtensions.StringKt;
import com.calridor.KotlinExtensions.TextViewKt;
import com.calridor.Model.User;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.R;
import com.calridor.Utills.ApiCaller;
import com.calridor.Utills.CommonClass;
import com.calridor.Utills.Constants;
import com.calridor.Utills.Helpers;
import com.calridor.Utills.PreferenceUtils;
import com.calridor.Utills.Response_msgs;
import com.calridor.Utills.TinyDb;
import com.calridor.customViews.SubscriptionPlansDialog;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley listeners, GoogleBillingFs callbacks and click handlers all read and write the fields
 * below, so these fields are the state shared between the network loads, billing and the UI.
 */
public class inAppsScreen extends AppCompatActivity {

    RelativeLayout inAppScreenCrossLayout, bg_image_when_purchased;
    LinearLayout inAppScreenViewAllPlansView;
    LinearLayout proLayout;
    TextView proSaveHeading;
    TextView proPrice;
    LinearLayout basicLayout;
    TextView basicSaveHeading;
    TextView basicPrice;
    LinearLayout enterpriseLayout;
    TextView enterpriseSaveHeading;
    TextView enterprisePrice;
    ScrollView scrollView;
    TextView basicPlanWordsCount;
    TextView proPlanWordsCount;
    TextView enterprisePlanWordsCount;
    private ProgressDialog pd;

    TextView showStartPackage;

    /**
     * Plan prices in the currency's main unit. onCreate seeds them from the Paper cache, and the
     * SKU details overwrite them.
     */
    double basicPriceValue = 0.0;
    /**
     * Free-trial period strings taken from SkuDetails.getFreeTrialPeriod. They stay empty until
     * SKU details arrive; updateSaveHeadingText then caches them and passes them to the dialog.
     */
    String basicFreeTrial = "";
    double standardPriceValue = 0.0;
    String standardFreeTrial = "";
    double proPriceValue = 0.0;
    String proFreeTrial = "";
    double enterprisePriceValue = 0.0;
    String enterpriseFreeTrial = "";
    /**
     * Word allowances parsed from plan_words in the plans response. They stay zero until a
     * response arrives, and basicWordsCount is the divisor in every save heading.
     */
    int freeTrialWords = 0;
    int basicWordsCount = 0;
    int standardWordsCount = 0;
    int proWordsCount = 0;
    int enterpriseWordsCount = 0;
    /**
     * Completion flags for the two independent loads. The save headings need both prices and word
     * counts, so each loader calls updateSaveHeadingText only once the other flag is set. Nothing
     * resets the flags, so any later load recomputes at once.
     */
    boolean getSkuDetailsDone = false;
    boolean getAllPlansDone = false;
    /**
     * Currency code used as the prefix of every price string; only the basic SKU sets it.
     */
    String priceCurrency = "";
    TextView tvContinueBtn;

    /**
     * Product id picked by tapping a plan layout; onCreate starts it at the pro id.
     */
    String selectedPlan;
    LinearLayout continuePlan;

    TextView subDialogFreeTrial;
    SubscriptionPlansDialog subDialog = null;
    String TAG = "inAppScreen";
    /**
     * Display strings for the start-package text. showPackagePrice is "currency price" of the
     * standard plan and showPackage is its word count as text; both stay empty until a loader
     * fills them.
     */
    String showPackagePrice = "";
    String packageSelectedPrice = "";
    String showPackage = "";
    /**
     * Free-trial word count as text, and the dialog's trial sentence that getAllPlansApi_2 builds
     * from it.
     */
    String trialWords ="";
    String trialText="";

    /**
     * Play product ids that getSkuDetails queries, in basic, standard, pro, enterprise order.
     */
    ArrayList<String> subscriptionPlans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_apps_screen);


        // The dialog is created first so that the view-all click and updateSaveHeadingText can
        // feed it.
        subDialog = new SubscriptionPlansDialog(this);

        Bundle extras = new Bundle();
        extras.putString("inAppScreen", "ScreenView");
        // Logs a screen-view analytics event that carries a fixed marker extra.
        CommonClass.logFirebaseViewEvent(getString(R.string.event_inAppScreenView), inAppsScreen.this, extras);

        // initViews must run before init, because the billing observers registered in init write
        // to tvContinueBtn.
        initViews();
        init();
        // Paper.init must come before the cache reads below.
        Paper.init(this);
        subscriptionPlans = new ArrayList<>();
        subscriptionPlans.add(getString(R.string.basic_plan_v1));
        subscriptionPlans.add(getString(R.string.standard_plan_v1));
        subscriptionPlans.add(getString(R.string.pro_plan_v1));
        subscriptionPlans.add(getString(R.string.enterprise_plan_v1));

        // Cached values from an earlier updateSaveHeadingText let the screen work with the last
        // known prices before Play responds. With no cache the defaults are an empty currency and
        // 0.0. Word counts are not seeded here, so they stay zero until a plans response arrives.
        priceCurrency = Paper.book().read(CommonClass.getConstPriceCurrency(), "");
        basicPriceValue = Paper.book().read(CommonClass.getConstBasicPlanPrice(), 0.0);
        standardPriceValue = Paper.book().read(CommonClass.getConstStandardPlanPrice(), 0.0);
        proPriceValue = Paper.book().read(CommonClass.getConstProPlanPrice(), 0.0);
        enterprisePriceValue = Paper.book().read(CommonClass.getConstEnterprisePlanPrice(), 0.0);

        showStartPackage = findViewById(R.id.startPackage);
        continuePlan = findViewById(R.id.continueWithPlan);
        subDialogFreeTrial = findViewById(R.id.subDialogFreeTrial);


        bg_image_when_purchased = findViewById(R.id.bg_image_when_purchased);

        inAppScreenCrossLayout = findViewById(R.id.inAppScreenCross);
        inAppScreenCrossLayout.setOnClickListener(v -> {
            CommonClass.logFirebaseViewEvent(getString(R.string.event_crossSubscriptionScreen), inAppsScreen.this, null);
            finish();
        });
        inAppScreenViewAllPlansView = findViewById(R.id.inAppScreenViewAllPlans);

        proLayout = findViewById(R.id.inAppScreenProLayout);
        proSaveHeading = findViewById(R.id.inAppScreenProSaveHeading);
        proPrice = findViewById(R.id.inAppScreenProPrice);
        basicLayout = findViewById(R.id.inAppScreenBasicLayout);
        basicSaveHeading = findViewById(R.id.inAppScreenBasicSaveHeading);
        basicPrice = findViewById(R.id.inAppScreenBasicPrice);
        enterpriseLayout = findViewById(R.id.inAppScreenEnterpriseLayout);
        enterpriseSaveHeading = findViewById(R.id.inAppScreenEnterpriseSaveHeading);
        enterprisePrice = findViewById(R.id.inAppScreenEnterprisePrice);
        scrollView = findViewById(R.id.inAppScrollView);

        basicPlanWordsCount = findViewById(R.id.inAppScreenBasicWordsCount);
        proPlanWordsCount = findViewById(R.id.inAppScreenProWordsCount);
        enterprisePlanWordsCount = findViewById(R.id.inAppScreenEnterpriseWordsCount);

        // Pro is the starting selection. Each of the three tap handlers below gives its own layout
        // the bordered drawable and resets the other two, so exactly one plan looks selected and
        // selectedPlan matches it.
        selectedPlan = getString(R.string.pro_plan_v1);
        // showPackagePrice is still empty here, so the text shows the fixed 30000 figure and then
        // the month suffix with no price; the loaders rewrite it once a price is known.
        showStartPackage.setText(getString(R.string.get) + "30000" + " " + getString(R.string.get_words) + " " + getString(R.string.get_for) + " " + showPackagePrice + getString(R.string.str_month_with_slash));
        proLayout.setOnClickListener(v -> {
            proLayout.setBackgroundResource(R.drawable.sub_round_corner_simple_border);
            basicLayout.setBackgroundResource(R.drawable.sub_round_corner_simple);
            enterpriseLayout.setBackgroundResource(R.drawable.sub_round_corner_simple);
            selectedPlan = getString(R.string.pro_plan_v1);

        });
        basicLayout.setOnClickListener(v -> {
            proLayout.setBackgroundResource(R.drawable.sub_round_corner_simple);
            basicLayout.setBackgroundResource(R.drawable.sub_round_corner_simple_border);
            enterpriseLayout.setBackgroundResource(R.drawable.sub_round_corner_simple);
            selectedPlan = getString(R.string.basic_plan_v1);

        });
        enterpriseLayout.setOnClickListener(v -> {
            proLayout.setBackgroundResource(R.drawable.sub_round_corner_simple);
            basicLayout.setBackgroundResource(R.drawable.sub_round_corner_simple);
            enterpriseLayout.setBackgroundResource(R.drawable.sub_round_corner_simple_border);
            selectedPlan = getString(R.string.enterprise_plan_v1);

        });

        // Non-cancelable progress dialog shown while words are assigned; getProfileApi dismisses
        // it when its response or error arrives.
        pd = new ProgressDialog(this);
        pd.setMessage("Processing...");
        pd.setCancelable(false);

        // When GoogleBillingFs has a saved subscription, the plan list and scroll view are hidden
        // and the purchased background is shown, the same change updateUiIfPurchased makes.
        if (GoogleBillingFs.INSTANCE.isSubscribedSaved()){
            inAppScreenViewAllPlansView.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            findViewById(R.id.bg_image_when_purchased).setVisibility(View.VISIBLE);
        }

        // Opens the plans dialog and fills it from the Paper cache first, then starts fresh loads:
        // the URL check that leads to getAllPlansApi, a SKU query, and getAllPlansApi_2. Both plan
        // requests write the same fields. Each response that finds the other flag already set
        // reruns updateSaveHeadingText, which pushes the new values into the open dialog.
        inAppScreenViewAllPlansView.setOnClickListener(v -> {
            if (subDialog==null){
                return;
            }
            if (isFinishing()){
                return;
            }
            if (!isFinishing())
            {
                subDialog.showDialog();
                subDialog.reAssignDataFromPaperBook();
            }

            CommonClass.logFirebaseViewEvent(getString(R.string.event_choosePlanBtnSubscriptionScreen), inAppsScreen.this, null);

            // getAllPlansApi runs only inside the callback given to CommonClass.checkUrls, so it
            // starts only when that callback is invoked.
            CommonClass.checkUrls(inAppsScreen.this, () -> {
                getAllPlansApi();
                return null;
            });
            getSkuDetails();
            Log.e("tempBilling", "A");
            getAllPlansApi_2();
        });


        // Continue starts a purchase only when the network is up and Constants does not already
        // mark the user premium; otherwise it only shows a toast.
        continuePlan.setOnClickListener(v -> {
            Log.e("dialogText", showPackagePrice);

            if (!Helpers.isNetworkAvailable(this))
                Toast.makeText(this, "No internet available", Toast.LENGTH_SHORT).show();
            else if (Constants.getPremiumUser())
                Toast.makeText(this, "Already Subscribed", Toast.LENGTH_SHORT).show();
            else {
                // A purchase is launched only while Constants records no plan. Recording the
                // standard id before launching makes repeated taps skip the launch until
                // onBackPressed, the purchase observer or isPurchasedAny clears it to empty. The
                // id is fixed and does not follow selectedPlan. The user's req_hash is passed in
                // the custom params.
                if (Constants.getSelectedPlan().length() == 0) {
                    Constants.setSelectedPlan("com.plagiarismchecker.standard1");
                    GoogleBillingFs.subscribeWithCustomParams(
                            this,
                            "com.plagiarismchecker.standard1",
                            "{\"pid\":\"com.plagiarismchecker.standard1\"}",
                            "{\"req_hash\":\"" + CommonClass.getUser().getReqHash() + "\"}"
                    );
                }
                Log.d(TAG, "selectedPlan: " + Constants.getSelectedPlan());
            }

        });
    }

    /**
     * Only the continue label is bound here, because init's observers need it before onCreate
     * binds the other views.
     */
    private void initViews() {
        tvContinueBtn = findViewById(R.id.tvContinueBtn);
    }

    /**
     * Called by the purchase observer with the base64 of the purchase's original JSON. It shows
     * the progress dialog and hands the receipt to ApiCaller. Only a true result moves on to
     * getProfileApi, which is where the dialog gets dismissed; on a false result this method
     * itself never dismisses the dialog.
     */
    public void assignWordsToUserApiNew(String receipt_response) {


        if (pd != null) {
            pd.show();
        }
        ApiCaller.assignWordsApiCall(this, this, receipt_response, false, success -> {
            if (success) {
                getProfileApi();
            }
            return null;
        });

    }

    /**
     * Posts to the plans endpoint and copies each entry's plan_words into the count field, and
     * where one exists the label, of the plan whose console_pid matches. Entries matching no known
     * id are ignored. The standard plan has no label on this screen, so it only updates
     * standardWordsCount.
     */
    public void getAllPlansApi() {
        Log.e("dialogText", "Get");
        String url = CommonClass.getAppKeysClass().getAllPlans();

        Response.Listener<String> responseListener = response -> {


            try {
                JSONObject jsonObject = new JSONObject(response);
                String responseCode = jsonObject.getString("code");

                // Every non-digit is stripped before parsing, so a code of "E200" gives 200 for
                // Response_msgs.responce. The success test below checks the raw string instead.
                int val = Integer.parseInt(responseCode.replaceAll("[\\D]", ""));
                Response_msgs.responce(val, inAppsScreen.this);
                Log.e("ApiResult", responseCode);
                Log.e("ApiResultCodeIS", String.valueOf(val));


                if (jsonObject.getString("code").contains("200")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // When two entries share a console_pid, the later entry's values overwrite the
                    // earlier one's.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        if (jsonObject1.getString("console_pid").equals(getString(R.string.basic_plan_v1))) {
                            basicPlanWordsCount.setText(jsonObject1.getString("plan_words"));
                            basicWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));

                        }
                        if (jsonObject1.getString("console_pid").equals(getString(R.string.standard_plan_v1))) {
                            standardWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));

                        }
                        if (jsonObject1.getString("console_pid").equals(getString(R.string.pro_plan_v1))) {
                            proPlanWordsCount.setText(jsonObject1.getString("plan_words"));
                            proWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));

                        }
                        if (jsonObject1.getString("console_pid").equals(getString(R.string.enterprise_plan_v1))) {
                            enterprisePlanWordsCount.setText(jsonObject1.getString("plan_words"));
                            enterpriseWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));

                        }
                        if (jsonObject1.getString("console_pid").equals(getString(R.string.free_trial_plan_console_id))) {
                            freeTrialWords = Integer.parseInt(jsonObject1.getString("plan_words"));
                            Log.e("freeTrialPlans", jsonObject1.getString("plan_words"));
                        }

                    }
                    // showPackage is refreshed here, but unlike getAllPlansApi_2 this response
                    // does not rewrite the start-package text.
                    showPackage = String.valueOf(standardWordsCount);

                    Log.e("dialogText", priceCurrency + " " + standardPriceValue);
                    Log.e("dialogText", String.valueOf(standardWordsCount));

                    // Marks word counts as ready. If prices are already in, the headings are
                    // computed now; otherwise the SKU callback does it when it finishes.
                    getAllPlansDone = true;
                    if (getSkuDetailsDone) {
                        updateSaveHeadingText();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("response plagiarism", response);
        };
        // A NoConnectionError, detected through the error's string form, gets the internet
        // message; every other failure gets the generic failure toast. getAllPlansDone is left
        // unchanged, so the headings wait for a later successful load.
        Response.ErrorListener errorListener = error -> {

            if (error.getMessage() != null) {
                Log.e("ApiResult", error.getMessage());
            }

            String err = error.getLocalizedMessage();

            if (error.toString().contains("NoConnectionError"))
                Toast.makeText(this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(this, "" + this.getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();

                if (err != null)
                    Log.d("log Error Queries", err);
            }
        };
        // Form-encoded POST whose single raw_data field carries JSON with the plans token and
        // req_type 1.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                Map<String, String> body_params = new HashMap<>();
                body_params.put("token", CommonClass.getAppKeysClass().getGetPlansToken());
                body_params.put("req_type", "1");

                params.put("raw_data", new Gson().toJson(body_params));
                return params;
            }

            //This is for Headers
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("User-agent", CommonClass.getAgentString());
                return params;
            }
        };

        // The request goes on the queue shared through ApiCaller. The retry policy gives a
        // 50-second timeout with Volley's default retry count and backoff.
        RequestQueue rQueue = ApiCaller.getRequestQueue();

        //more time if required
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue.add(stringRequest);
    }

    /**
     * Sends the same request and does the same parsing as getAllPlansApi. It also turns the
     * free-trial word count into the dialog's trial text and rewrites the start-package text using
     * the standard plan's word count.
     */
    public void getAllPlansApi_2() {
        Log.e("dialogText", "Get");
        String url = CommonClass.getAppKeysClass().getAllPlans();

        Response.Listener<String> responseListener = response -> {


            try {
                JSONObject jsonObject = new JSONObject(response);
                String responseCode = jsonObject.getString("code");

                int val = Integer.parseInt(responseCode.replaceAll("[\\D]", ""));
                Response_msgs.responce(val, inAppsScreen.this);
                Log.e("ApiResult", responseCode);


                if (jsonObject.getString("code").contains("200")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        if (jsonObject1.getString("console_pid").equals(getString(R.string.basic_plan_v1))) {
                            basicPlanWordsCount.setText(jsonObject1.getString("plan_words"));
                            basicWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));

                        }
                        if (jsonObject1.getString("console_pid").equals(getString(R.string.standard_plan_v1))) {
                            standardWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));
                        }
                        if (jsonObject1.getString("console_pid").equals(getString(R.string.pro_plan_v1))) {
                            proPlanWordsCount.setText(jsonObject1.getString("plan_words"));
                            proWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));

                        }
                        if (jsonObject1.getString("console_pid").equals(getString(R.string.enterprise_plan_v1))) {
                            enterprisePlanWordsCount.setText(jsonObject1.getString("plan_words"));
                            enterpriseWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));

                        }
                        if (jsonObject1.getString("console_pid").equals(getString(R.string.free_trial_plan_console_id))) {
                            freeTrialWords = Integer.parseInt(jsonObject1.getString("plan_words"));

                        }
                    }
                    // freeTrialWords keeps its previous value, zero at first, when the response
                    // has no free-trial entry.
                    trialWords = String.valueOf(freeTrialWords);

                    showPackage = String.valueOf(standardWordsCount);

                    Log.e("dialogText", priceCurrency + " " + standardPriceValue);
                    Log.e("dialogText", String.valueOf(standardWordsCount));

                    // Uses the standard price as it stands at this moment, which is the cached
                    // value if SKU details have not arrived yet. It relies on onCreate having
                    // created subDialog.
                    trialText = subDialog.getFreeTrialText_2(trialWords,String.valueOf(standardPriceValue));
                    subDialogFreeTrial.setText(trialText);

                    // Unlike the other start-package writes, this one uses showPackage instead of
                    // the fixed figure. With standardWordsCount 50000 and showPackagePrice "USD
                    // 9.99", the middle reads 50000, the words text, the for text, then USD 9.99
                    // and the month suffix.
                    showStartPackage.setText(" " + getString(R.string.get) + " " + showPackage + " " + getString(R.string.get_words) + " " + getString(R.string.get_for) + " " + showPackagePrice + getString(R.string.str_month_with_slash));


                    getAllPlansDone = true;
                    if (getSkuDetailsDone) {
                        updateSaveHeadingText();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("response plagiarism", response);
        };
        Response.ErrorListener errorListener = error -> {

            if (error.getMessage() != null) {
                Log.e("ApiResult", error.getMessage());
            }

            String err = error.getLocalizedMessage();

            if (error.toString().contains("NoConnectionError"))
                Toast.makeText(this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(this, "" + this.getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();

                if (err != null)
                    Log.d("log Error Queries", err);
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                Map<String, String> body_params = new HashMap<>();
                body_params.put("token", CommonClass.getAppKeysClass().getGetPlansToken());
                body_params.put("req_type", "1");

                params.put("raw_data", new Gson().toJson(body_params));
                return params;
            }

            //This is for Headers
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("User-agent", CommonClass.getAgentString());
                return params;
            }
        };

        RequestQueue rQueue = ApiCaller.getRequestQueue();

        //more time if required
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue.add(stringRequest);
    }
    /**
     * Fetches the current user once words have been assigned. Code 200 stores the returned
     * userData through SharedPrefManager, reports RESULT_OK and closes the screen. Code 105 logs
     * the user out and closes the screen. Any other code only shows a retry toast and leaves the
     * screen open.
     */
    public void getProfileApi() {
        String url = CommonClass.getAppKeysClass().getGetProfile();

        Response.Listener<String> responseListener = response -> {
            // The success path dismisses the dialog only while the activity is not finishing; the
            // error path below dismisses it without that check.
            if (pd.isShowing()) {
                if (!isFinishing())
                    pd.dismiss();
            }


            try {
                JSONObject jsonObject = new JSONObject(response);
                String responseCode = jsonObject.getString("code");

                int val = Integer.parseInt(responseCode.replaceAll("[\\D]", ""));
                Response_msgs.responce(val, this);
                Log.e("ApiResult", responseCode);


                if (jsonObject.getString("code").contains("200")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    JSONObject jsonObject_ = jsonObject1.getJSONObject("userData");

                    User userData = new User();
                    userData.initializeBySingleUserDataObject(jsonObject_);
                    SharedPrefManager.getInstance(getApplicationContext()).userLogin(userData);
                    // setResult must come before finish so that the caller receives RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    if (!isFinishing())
                        subDialog.dismissDialog();
                    finish();
                } else if (jsonObject.getString("code").contains("105")) {
                    // An expired login clears the stored user before the screen closes.
                    SharedPrefManager.getInstance(getApplicationContext()).logout();
                    Toast.makeText(this, getString(R.string.str_login_expired), Toast.LENGTH_LONG).show();
                    subDialog.dismissDialog();
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("response plagiarism", response);
        };
        Response.ErrorListener errorListener = error -> {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (error.getMessage() != null) {
                Log.e("ApiResult", error.getMessage());
            }

            String err = error.getLocalizedMessage();

            if (error.toString().contains("NoConnectionError"))
                Toast.makeText(this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
            else {
                Toast.makeText(this, "" + this.getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();

                if (err != null)
                    Log.d("log Error Queries", err);
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                Map<String, String> body_params = new HashMap<>();
                // Authenticates with the stored user's req_hash and token inside the raw_data
                // JSON.
                body_params.put("req_hash", CommonClass.getUser().getReqHash());
                body_params.put("token", CommonClass.getUser().getToken());
                params.put("raw_data", new Gson().toJson(body_params));

                return params;
            }

            //This is for Headers
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("User-agent", CommonClass.getAgentString());
                return params;
            }
        };
        RequestQueue rQueue = ApiCaller.getRequestQueue();

        //more time if required
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue.add(stringRequest);
    }

    /**
     * Only forwards to the superclass; purchases reach this class through the observer in
     * googleBillingFunctionCalls.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Queries Play for the four subscriptionPlans through the callback form of GoogleBillingFs. A
     * null code is treated as success, and any non-null code is dropped with no feedback. Each
     * matching SKU writes its price label, numeric price and trial period.
     */
    public void getSkuDetails() {
        GoogleBillingFs.getSubscriptionsSkuDetails(subscriptionPlans, (code, skuDetailsList) -> {

            Log.e("tempBilling", "D");
            if (code == null) {
                if (skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku().equals(getString(R.string.basic_plan_v1))) {
                            // Label text is the currency code, a space, then the price converted
                            // from micros.
                            TextViewKt.setTextSimple(basicPrice, skuDetails.getPriceCurrencyCode() + " " + GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros()));
                            basicPriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros());
                            priceCurrency = skuDetails.getPriceCurrencyCode();
                            basicFreeTrial = skuDetails.getFreeTrialPeriod();


                        }
                        if (skuDetails.getSku().equals(getString(R.string.standard_plan_v1))) {
                            standardPriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros());
                            standardFreeTrial = skuDetails.getFreeTrialPeriod();

                        }
                        if (skuDetails.getSku().equals(getString(R.string.pro_plan_v1))) {
                            TextViewKt.setTextSimple(proPrice, skuDetails.getPriceCurrencyCode() + " " + GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros()));
                            proPriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros());
                            proFreeTrial = skuDetails.getFreeTrialPeriod();

                        }
                        if (skuDetails.getSku().equals(getString(R.string.enterprise_plan_v1))) {
                            TextViewKt.setTextSimple(enterprisePrice, skuDetails.getPriceCurrencyCode() + " " + GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros()));
                            enterprisePriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros());
                            enterpriseFreeTrial = skuDetails.getFreeTrialPeriod();

                        }
                        // These steps run after every SKU in the loop, not once at the end. If
                        // plans have already loaded, updateSaveHeadingText therefore runs once per
                        // SKU, and only the last run sees all four prices.
                        showPackagePrice = priceCurrency + " " + standardPriceValue;
                        packageSelectedPrice = standardPriceValue + " " + getString(R.string.str_month_with_slash);
                        showPackage = String.valueOf(standardWordsCount);
                        showStartPackage.setText(" " + getString(R.string.get) + " 30000 " + getString(R.string.get_words) + " " + getString(R.string.get_for) + " " + showPackagePrice + getString(R.string.str_month_with_slash));


                        getSkuDetailsDone = true;
                        if (getAllPlansDone) {
                            updateSaveHeadingText();
                        }
                    }
                }
            }
            return null;
        });
    }

    /**
     * Computes each plan's saving against buying the same words at the basic rate: basicPrice *
     * (planWords / basicWords) - planPrice, rounded. Example: basic 5.0 for 10000 words and pro
     * 20.0 for 50000 words give 5.0 * 5.0 - 20.0 = 5, so the heading is the save text, a space,
     * then the currency joined directly to 5. Everything is then cached in Paper and pushed into
     * subDialog.
     */
    public void updateSaveHeadingText() {
        // The percentage computed here is only logged.
        Log.e("ApiResult", proPriceValue + " " + basicPriceValue + " " + basicWordsCount + " " + proWordsCount + " " + (Math.round(proPriceValue / basicPriceValue * basicWordsCount / proWordsCount * 100)));
        // The double cast keeps the word ratio fractional. With basicWordsCount 0 the ratio
        // becomes infinite or NaN, and Math.round turns that into Long.MAX_VALUE or 0. The
        // standard heading has no view on this screen; it is only cached and passed to the dialog.
        String saveHeadingStandard = getString(R.string.save) + " " + priceCurrency + Math.round((basicPriceValue *  (standardWordsCount/ (double) basicWordsCount)) - standardPriceValue);
        String saveHeadingPro = getString(R.string.save) + " " + priceCurrency + Math.round((basicPriceValue *   (proWordsCount / (double) basicWordsCount)) - proPriceValue);
        TextViewKt.setTextSimple(proSaveHeading, saveHeadingPro);

        String saveHeadingEnterprise = getString(R.string.save) + " " + priceCurrency + Math.round((basicPriceValue * (enterpriseWordsCount / (double) basicWordsCount)) - enterprisePriceValue);
        TextViewKt.setTextSimple(enterpriseSaveHeading, saveHeadingEnterprise);

        //Paper DB
        Paper.book().write(CommonClass.getConstBasicPlanWords(), basicWordsCount);
        Paper.book().write(CommonClass.getConstStandardPlanWords(),standardWordsCount);
        Paper.book().write(CommonClass.getConstProPlanWords(), proWordsCount);
        Paper.book().write(CommonClass.getConstEnterprisePlanWords(), enterpriseWordsCount);
        // The price and currency keys are the ones onCreate reads, so the next launch starts from
        // these values.
        Paper.book().write(CommonClass.getConstBasicPlanPrice(), basicPriceValue);
        Paper.book().write(CommonClass.getConstStandardPlanPrice(),standardPriceValue);
        Paper.book().write(CommonClass.getConstProPlanPrice(), proPriceValue);
        Paper.book().write(CommonClass.getConstEnterprisePlanPrice(), enterprisePriceValue);
        Paper.book().write(CommonClass.getConstPriceCurrency(), priceCurrency);
        Paper.book().write(CommonClass.getConstStandardPlanSaveHeading(),saveHeadingStandard);
        Paper.book().write(CommonClass.getConstProPlanSaveHeading(), saveHeadingPro);
        Paper.book().write(CommonClass.getConstEnterprisePlanSaveHeading(), saveHeadingEnterprise);
        Paper.book().write(CommonClass.getConstBasicPlanFreeTrial(),basicFreeTrial);
        Paper.book().write(CommonClass.getConstStandardPlanFreeTrial(),standardFreeTrial);
        Paper.book().write(CommonClass.getConstProPlanFreeTrial(),proFreeTrial);
        Paper.book().write(CommonClass.getConstEnterprisePlanFreeTrial(),enterpriseFreeTrial);


        // The trial word count is cached too, and stays 0 when no free-trial plan was returned.
        Paper.book().write(CommonClass.getConstFreeTrialWords(),freeTrialWords);



        showPackagePrice = priceCurrency + " " + standardPriceValue;
        showPackage = String.valueOf(standardWordsCount);
        showStartPackage.setText(" " + getString(R.string.get) + " 30000 " + getString(R.string.get_words) + " " + getString(R.string.get_for) + " " + showPackagePrice + getString(R.string.str_month_with_slash));
        Log.e("dialogText", priceCurrency + " " + standardPriceValue);
        Log.e("dialogText", String.valueOf(standardWordsCount));


        // The dialog receives data only while the activity is alive. assignWords through
        // assignFreeTrialTime each take the plans in basic, standard, pro, enterprise order, and
        // the prices go in as "currency value" strings.
        if (subDialog != null) {
            if (!isFinishing()) {
                showPackagePrice = priceCurrency + " " + standardPriceValue;
                showPackage = String.valueOf(standardWordsCount);
                Log.e("dialogText", priceCurrency + " " + standardPriceValue);
                Log.e("dialogText", String.valueOf(standardWordsCount));
                showStartPackage.setText(" " + getString(R.string.get) + " 30000 " + getString(R.string.get_words) + " " + getString(R.string.get_for) + " " + showPackagePrice + getString(R.string.str_month_with_slash));

                subDialog.assignWords(basicWordsCount, standardWordsCount, proWordsCount, enterpriseWordsCount);
                subDialog.assignPrice(priceCurrency + " " + basicPriceValue, priceCurrency + " " + standardPriceValue, priceCurrency + " " + proPriceValue, priceCurrency + " " + enterprisePriceValue);
                Log.i("assignText", saveHeadingStandard);
                subDialog.assignSaveText( saveHeadingStandard, saveHeadingPro, saveHeadingEnterprise);
                subDialog.assignFreeWords(freeTrialWords);
                Log.i("freeperiodTrial", basicFreeTrial.toString());
                subDialog.assignFreeTrialTime(basicFreeTrial, standardFreeTrial, proFreeTrial, enterpriseFreeTrial, priceCurrency + " " + basicPriceValue, priceCurrency + " " + standardPriceValue, priceCurrency + " " + proPriceValue, priceCurrency + " " + enterprisePriceValue);
            }
        }
    }

    /**
     * Switches to the purchased look: shows the purchased background and hides the plan list and
     * scroll view.
     */
    public void updateUiIfPurchased() {
        bg_image_when_purchased.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        inAppScreenViewAllPlansView.setVisibility(View.GONE);
    }

    /**
     * Writes each field of a Purchase to the error log under the Subscription1 tag.
     */
    public void logPurchase( Purchase purchase) {

        Log.e("Subscription1", "SubscriptionObject "+purchase);
        Log.e("Subscription1","ResponseData "+purchase.getOriginalJson());
        Log.e("Subscription1","AccountIdentifier " +purchase.getAccountIdentifiers());
        Log.e("Subscription1","AccountIdentifierProfile "+purchase.getAccountIdentifiers().getObfuscatedProfileId());
        Log.e("Subscription1","AccountIdentifierAccount "+purchase.getAccountIdentifiers().getObfuscatedAccountId());
        Log.e("Subscription1","Signature "+purchase.getSignature());
        Log.e("Subscription1","OrderId "+purchase.getOrderId());
        Log.e("Subscription1","PackageName "+purchase.getPackageName());
        Log.e("Subscription1","PurchaseTime "+purchase.getPurchaseTime());
        Log.e("Subscription1","PurchaseState "+purchase.getPurchaseState());
        Log.e("Subscription1","DeveloperPayLoad "+purchase.getDeveloperPayload());
        Log.e("Subscription1","PurchaseToken "+purchase.getPurchaseToken());
        Log.e("Subscription1","AutoRenewing "+purchase.isAutoRenewing());

    }


    /**
     * Registers every GoogleBillingFs query and observer against this activity's lifecycle; it
     * uses the subscription and product id lists from Constants.
     */
    public void init() {
        googleBillingFunctionCalls(this, Constants.INSTANCE.getSubscriptionList(), Constants.INSTANCE.getProductKeyList());
    }
    /**
     * Registers four kinds of listener. SKU details feed skuDetail; two subscription checks set
     * the premium state in Constants and TinyDb; an error observer shows billing toasts; and the
     * purchase observer records the purchase and starts the words assignment.
     */
    public void googleBillingFunctionCalls(
            LifecycleOwner lifecycleOwner,
            ArrayList<String> subscriptions,
            ArrayList<String> products
    ) {
        // A null list is ignored, leaving the seeded or earlier prices in place.
        GoogleBillingFs.getSubscriptionsSkuDetails(subscriptions, false, lifecycleOwner, list -> {
            if (list != null) {
                skuDetail(list);
            }
        });

        GoogleBillingFs.isSubscribedOrPurchased(
                subscriptions,
                products,
                lifecycleOwner, aBoolean -> {
                    // A null result means the state is unknown and changes nothing.
                    if (aBoolean != null) {
                        if (aBoolean) {
                            Constants.setPremiumUser(true);
                            tvContinueBtn.setText(getString(R.string.already_subbed));
                        } else {
                            tvContinueBtn.setText(getString(R.string.str_continue));
                            // When the user is not subscribed, the start text is replaced by a
                            // fixed string resource until a loader writes it again.
                            showStartPackage.setText(getString(R.string.get_30_000_words_for_pkr_2250));
                            Constants.setPremiumUser(false);
                            TinyDb.getInstance(this).putString("isPremium","0");

                        }
                    }
                });

        // Checks for a purchase among the subscriptions only. Either way, the selected plan is
        // cleared and the check and lock flags are set, so Continue can launch a purchase again.
        GoogleBillingFs.isPurchasedAny(subscriptions, lifecycleOwner, aBoolean -> {
            if (aBoolean != null) {
                if (aBoolean) {
                    Constants.setCheckFlag(false);
                    TinyDb.getInstance(this).putString("isPremium","1");
                    TinyDb.getInstance(this).putBoolean("checkPremium", true);
                    Constants.setPremiumUser(true);

                } else {
                    Constants.setPremiumUser(false);
                    TinyDb.getInstance(this).putBoolean("checkPremium", false);
                }
                TinyDb.getInstance(this).getString("isPremium","0");
                Constants.setSelectedPlan("");
                Constants.setCheckFlag(false);
                Constants.setLockFlag(true);
            }
        });


        // Only non-OK codes act. SERVICE_UNAVAILABLE shows a toast every time. BILLING_UNAVAILABLE
        // stores the code in Constants and shows a toast only while the bill-error flag is false,
        // then sets the flag so repeats stay silent until something clears it.
        GoogleBillingFs.setOnErrorObserver(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer errorCode) {
                if (errorCode != null && errorCode != BillingClient.BillingResponseCode.OK) {
                    if (errorCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                        Log.e(TAG, "googleBillingError: 2 --> " + GoogleBillingFs.getErrorMessage(GoogleBillingFs.getOnErrorValue()));
                        Toast.makeText(inAppsScreen.this, "An error or please check your google account and internet connection", Toast.LENGTH_LONG).show();
                    } else if (errorCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        Log.e(TAG, "googleBillingError: 3 --> " + GoogleBillingFs.getErrorMessage(GoogleBillingFs.getOnErrorValue()));
                        Constants.setCodeOfError(GoogleBillingFs.getOnErrorValue());
                        if (!Constants.getBillErrorFlag()){
                            try {
                                Toast.makeText(inAppsScreen.this, "Please kindly check your google account", Toast.LENGTH_LONG).show();
                            }catch (Exception ex){
                                Log.e(TAG,  "Exception: " + ex.getMessage());
                            }
                            Constants.setBillErrorFlag(!Constants.getBillErrorFlag());
                        }

                    }
                }
            }
        });

        // For a non-null purchase, the premium flags are written first and the plan selection is
        // cleared; then the base64 of the original purchase JSON goes to assignWordsToUserApiNew,
        // which starts the backend words assignment.
        GoogleBillingFs.setOnPurchasedObserver(this, purchase -> {
            if (purchase != null) {

                Constants.setCheckFlag(false);
                TinyDb.getInstance(this).putString("isPremium","1");
                TinyDb.getInstance(this).putBoolean("checkPremium", true);
                TinyDb.getInstance(this).getString("isPremium","0");
                TinyDb.getInstance(this).getBoolean("checkPremium", false);
                PreferenceUtils.setUserProValues("1");
                Constants.setSelectedPlan("");
                Constants.setCheckFlag(false);
                Constants.setLockFlag(true);

                Log.d("getOriginalJson", "original: " + purchase.getOriginalJson());
                Log.d("getOriginalJson", "Decoded: " + StringKt.encodeBase64(purchase.getOriginalJson()));
                assignWordsToUserApiNew(StringKt.encodeBase64(purchase.getOriginalJson()));
            }
        });
    }


    /**
     * Handles SKU details from the lifecycle-bound query in googleBillingFunctionCalls the same
     * way getSkuDetails does, including the per-item completion flag and save-heading recompute.
     */
    private void skuDetail(List<SkuDetails> list) {
        for (SkuDetails skuDetails : list) {
            if (skuDetails.getSku().equals(getString(R.string.basic_plan_v1))) {
                TextViewKt.setTextSimple(basicPrice, skuDetails.getPriceCurrencyCode() + " " + GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros()));
                basicPriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros());
                priceCurrency = skuDetails.getPriceCurrencyCode();
                basicFreeTrial = skuDetails.getFreeTrialPeriod();
                Log.i("freeperiodTrial", "In SKU: " + basicFreeTrial.toString());
            }
            if (skuDetails.getSku().equals(getString(R.string.standard_plan_v1))) {
                standardPriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros());
                standardFreeTrial = skuDetails.getFreeTrialPeriod();
            }
            if (skuDetails.getSku().equals(getString(R.string.pro_plan_v1))) {
                TextViewKt.setTextSimple(proPrice, skuDetails.getPriceCurrencyCode() + " " + GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros()));
                proPriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros());
                proFreeTrial = skuDetails.getFreeTrialPeriod();
            }
            if (skuDetails.getSku().equals(getString(R.string.enterprise_plan_v1))) {
                TextViewKt.setTextSimple(enterprisePrice, skuDetails.getPriceCurrencyCode() + " " + GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros()));
                enterprisePriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros());
                enterpriseFreeTrial = skuDetails.getFreeTrialPeriod();
            }
            // Logs all four trial periods after each SKU, so the values still empty at that point
            // show which SKUs are yet to come.
            Log.e("trialLog",basicFreeTrial + " " + standardFreeTrial + " " + proFreeTrial + " " + enterpriseFreeTrial + " ");
            showPackagePrice = priceCurrency + " " + standardPriceValue;
            packageSelectedPrice = standardPriceValue + " " + getString(R.string.str_month_with_slash);
            showPackage = String.valueOf(standardWordsCount);
            Log.e("dialogText", priceCurrency + " " + standardPriceValue);
            Log.e("dialogText", String.valueOf(standardWordsCount));
            showStartPackage.setText(" " + getString(R.string.get) + " 30000 " + getString(R.string.get_words) + " " + getString(R.string.get_for) + " " + showPackagePrice + getString(R.string.str_month_with_slash));

            getSkuDetailsDone = true;
            if (getAllPlansDone) {
                updateSaveHeadingText();
            }
        }
    }

    /**
     * Clearing the selected plan on back lets a later Continue tap launch a purchase again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Constants.setSelectedPlan("");
    }
}
