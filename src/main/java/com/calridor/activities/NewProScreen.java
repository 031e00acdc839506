/*
 * Shows a subscription screen with four monthly plans. It merges prices and free-trial periods
 * from the Play Billing library with word allowances from a server plan list, and starts a
 * purchase for the chosen plan. onCreate binds views and click handlers, then init starts the
 * billing queries and the plan-list POST side by side. The flags getSkuDetailsDone and
 * getAllPlansDone let whichever answer arrives last call updateSaveHeadingText, which computes
 * savings labels, caches everything with Paper and fills the plan rows. A completed purchase is
 * sent to the server through ApiCaller, after which getProfileApi stores the refreshed user and
 * closes the screen with RESULT_OK.
 */
package com.calridor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
import com.calridor.Utills.ExtensionsKt;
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
import java.util.Objects;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in stages: views by initViews, prices and trial periods by the billing
 * callbacks, and word counts by the plan-list response. Any method that formats text may therefore
 * run while some fields still hold their 0, 0.0 or empty defaults.
 */
public class NewProScreen extends AppCompatActivity {

    // views
    ConstraintLayout premiumPlanContainer,enterprisePlanContainer,
            standardPlanContainer, basicPlanContainer;
    LinearLayout basicLayout,proLayout,enterpriseLayout;
    TextView basicPlanPrice,standardPlanPrice,premiumPlanPrice,enterprisePlanPrice;
    TextView tvBasicPlanWordsCount,tvStandardPlanWordsCount,tvPremiumPlanWordsCount,tvEnterprisePlanWordsCount;
    TextView basicPlanSaveMoneyText,standardPlanSaveMoneyText,premiumPlanSaveMoneyText,enterprisePlanSaveMoneyText;
    TextView tvPremium, tvStandard, tvBasic, tvEnterprise;
    ImageView basicPlanRadioButton, enterprisePlanRadioButton, standardPlanRadioButton,
            premiumPlanRadioButton;
    TextView btnLimitedVersion;
    TextView  tvContinueBtn, tvTermsOfUse, tvPrivacyPolicy, tvDesc1, tvSubDesc2, tvSubDesc5;
    LinearLayout btnContinue, containerLimitedVersion, subsDescLL, subsDescLL2, subsDescLL3, subsDescLL4;
    ScrollView scrollView;
    ImageView btnCross;
    RelativeLayout continuePlan;
    TextView showStartPackage;
    RelativeLayout bg_image_when_purchased;
    /**
     * Billing product id of the tapped plan, taken from the *_plan_v1 string resources. It stays
     * null until a plan row is clicked, either by the user or by the performClick on the Standard
     * row when billing reports no subscription. The Continue handler passes this value to
     * subscribeWithCustomParams.
     */
    String selectedPlan;
    TextView basicPrice,proPrice,enterprisePrice;
    TextView proSaveHeading,enterpriseSaveHeading,basicSaveHeading;
    TextView basicPlanWordsCount,proPlanWordsCount,enterprisePlanWordsCount;
    TextView subDialogFreeTrial;

    /**
     * Looked up with the same id as btnCross, so the listener set on it in onCreate replaces the
     * one onClicks attached; both log the same event and finish.
     */
    ImageView inAppScreenCrossLayout;
    LinearLayout inAppScreenViewAllPlansView;

    //Costs & plans
    double basicPriceValue = 0.0; String basicFreeTrial = "";
    /**
     * Monthly prices in currency units, as returned by GoogleBillingFs.getPriceValueFromMicros,
     * each paired with the plan's Play free-trial period string. An empty trial string means no
     * trial, and getFreeTrialText turns it into an empty label.
     */
    double standardPriceValue = 0.0; String standardFreeTrial = "";
    double proPriceValue = 0.0; String proFreeTrial = "";
    double enterprisePriceValue = 0.0; String enterpriseFreeTrial = "";
    /**
     * Word allowance of the plan-list entry whose console_pid matches free_trial_plan_console_id.
     * updateSaveHeadingText caches it, and assignFreeTrialTime reads it back for the trial labels.
     */
    int freeTrialWords = 0;
    /**
     * Word allowances per plan from the plan list. basicWordsCount is the divisor of every savings
     * figure in updateSaveHeadingText, so those figures only make sense once it is filled.
     */
    int basicWordsCount = 0,standardWordsCount = 0,proWordsCount = 0,enterpriseWordsCount = 0;
    /**
     * The four SKU ids in basic, standard, pro, enterprise order, built in onCreate and handed to
     * getSkuDetails.
     */
    ArrayList<String> subscriptionPlans;
    /**
     * Non-cancelable dialog shown by assignWordsToUserApiNew while a purchase is being registered;
     * the success and error listeners of getProfileApi dismiss it.
     */
    private ProgressDialog pd;
    /**
     * Join flags for the two asynchronous sources. Each source sets its own flag and calls
     * updateSaveHeadingText only if the other flag is already set, so savings and caching run once
     * both prices and word counts are known.
     */
    boolean getSkuDetailsDone = false,getAllPlansDone = false;
    /**
     * Currency code taken from the basic plan's SKU and prefixed to every price label. onCreate
     * restores it from Paper so the click handlers can format prices before billing answers.
     */
    String priceCurrency = "";

    /**
     * Created in onCreate. updateSaveHeadingText checks it for null, but getAllPlansApi_2 and
     * getProfileApi call it without a check, so it must exist before either network response
     * arrives.
     */
    SubscriptionPlansDialog subDialog = null;
    String TAG = "inAppScreen";


    /**
     * Standard-plan summary strings rebuilt by skuDetail, getSkuDetails, getAllPlansApi_2 and
     * updateSaveHeadingText. For example, currency USD and price 9.99 give showPackagePrice "USD
     * 9.99" and packageSelectedPrice "9.99" plus the month-with-slash resource.
     */
    String showPackagePrice = "";
    String packageSelectedPrice = "";
    String showPackage = "";
    /**
     * trialWords holds freeTrialWords as text, and trialText holds the dialog's trial line;
     * getAllPlansApi_2 sets both.
     */
    String trialWords = "";
    String trialText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_pro_screen);

        // The dialog is created before init starts any request, so the response listeners that
        // build trial text or dismiss it find it set.
        subDialog = new SubscriptionPlansDialog(this);


        // The analytics screen-view event carries a bundle whose one key is the TAG value.
        Bundle bundle = new Bundle();
        bundle.putString(TAG, "ScreenView");
        CommonClass.logFirebaseViewEvent(getString(R.string.event_inAppScreenView), this, bundle);


        // Views must be bound first, because the listeners in onClicks and the billing callbacks
        // registered by init write to these fields. init also starts the plan-list requests.
        initViews();
        init();
        onClicks();
        // Paper.init has to run before the Paper.book() reads below. Those reads restore the
        // currency and plan prices cached by updateSaveHeadingText on an earlier visit, defaulting
        // to "" and 0.0 on a first run.
        Paper.init(this);
        // The list order basic, standard, pro, enterprise matches the order of the plan rows.
        subscriptionPlans = new ArrayList<>();
        subscriptionPlans.add(getString(R.string.basic_plan_v1));
        subscriptionPlans.add(getString(R.string.standard_plan_v1));
        subscriptionPlans.add(getString(R.string.pro_plan_v1));
        subscriptionPlans.add(getString(R.string.enterprise_plan_v1));


        priceCurrency = Paper.book().read(CommonClass.getConstPriceCurrency(),"");
        basicPriceValue = Paper.book().read(CommonClass.getConstBasicPlanPrice(),0.0);
        standardPriceValue = Paper.book().read(CommonClass.getConstStandardPlanPrice(),0.0);
        proPriceValue = Paper.book().read(CommonClass.getConstProPlanPrice(),0.0);
        enterprisePriceValue = Paper.book().read(CommonClass.getConstEnterprisePlanPrice(),0.0);


        // Replaces the listener onClicks put on this same view; closing still logs the cross event
        // and finishes without a result.
        inAppScreenCrossLayout = findViewById(R.id.btnCross);
        inAppScreenCrossLayout.setOnClickListener(v -> {
            CommonClass.logFirebaseViewEvent(getString(R.string.event_crossSubscriptionScreen), this,null);
            finish();
        });
        // Because the dialog cannot be cancelled by back or an outside touch, the user waits until
        // getProfileApi dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage("Processing...");
        pd.setCancelable(false);

        GoogleBillingFs googleBillingFs = GoogleBillingFs.INSTANCE;
        googleBillingFs.isSubscribedSaved();

    }

    /**
     * Attaches every click handler: two external links, Continue, the close actions and the four
     * plan rows. Each plan-row handler toggles the benefit rows, writes the charge line into
     * tvSubDesc5, sets selectedPlan, and restyles the rows with the chosen row passed first to
     * proButtonClicks and selectCheckbox. It then relabels the Continue button.
     */
    private void onClicks() {
        Log.d(TAG, "onClicks: ");

        // Both links open with ACTION_VIEW only when a network is available. The catch keeps the
        // screen alive if no installed app can handle the URI.
        tvTermsOfUse.setOnClickListener(view -> {
            if (!Helpers.isNetworkAvailable(this)) {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.app-vendor.example/usageterms"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tvPrivacyPolicy.setOnClickListener(view -> {
            if (!Helpers.isNetworkAvailable(this)) {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.app-vendor.example/privacy"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Continue logs an event, then refuses to proceed when offline or when Constants already
        // marks the user as premium. Otherwise it starts the purchase of selectedPlan, passing two
        // inline JSON strings as custom parameters; the second carries the user's request hash.
        btnContinue.setOnClickListener(v -> {
            CommonClass.logFirebaseViewEvent(getString(R.string.event_continueSubscriptionPopup), this,null);
            if (!Helpers.isNetworkAvailable(this)) {
                Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            } else if (Constants.getPremiumUser()) {
                Toast.makeText(NewProScreen.this, "Already Subscribed", Toast.LENGTH_SHORT).show();
            } else {
                // CommonClass.getUser must return a user here. Android runs with assertions off by
                // default, so the assert does not guard at runtime, and a null user would surface
                // at getReqHash.
                User user = CommonClass.getUser();
                assert user != null;

                GoogleBillingFs.subscribeWithCustomParams(NewProScreen.this, selectedPlan, "{\"pid\":\"com.plagiarismchecker.standard1\"}", "{\"req_hash\":\""+user.getReqHash()+"\"}");

                Log.d(TAG, "selectedPlan: "+ Constants.getSelectedPlan());
            }
        });

        // Closing by the cross or the limited-version link finishes without setting a result, so a
        // caller that started this screen for a result receives RESULT_CANCELED.
        btnCross.setOnClickListener(view -> {
            CommonClass.logFirebaseViewEvent(getString(R.string.event_crossSubscriptionScreen), this,null);

            finish();
        });

        containerLimitedVersion.setOnClickListener(view -> {
            CommonClass.logFirebaseViewEvent(getString(R.string.event_crossSubscriptionScreen), this,null);
            finish();
        });


        // Basic has no trial text here: the benefit rows hide and tvSubDesc5 states the monthly
        // charge. The price is a raw double, so 5.0 prints as "USD 5.0" and 4.99 as "USD 4.99".
        basicPlanContainer.setOnClickListener(view -> {
            hideShowDesc(true);
            String price = priceCurrency+" "+basicPriceValue;
            tvSubDesc5.setText(getResources().getString(R.string.you_will_be_charged)+" "+price+" "+getResources().getString(R.string.per_month));
            selectedPlan = getString(R.string.basic_plan_v1);
            // The chosen row's views go first in each group passed to proButtonClicks, followed by
            // the others; the other three handlers follow the same convention.
            ExtensionsKt.proButtonClicks(this,
                    basicPlanContainer, standardPlanContainer, enterprisePlanContainer, premiumPlanContainer,
                    tvBasic, tvStandard, tvPremium, tvEnterprise,
                    basicPlanPrice, standardPlanPrice, enterprisePlanPrice,premiumPlanPrice,
                    tvBasicPlanWordsCount, tvStandardPlanWordsCount, tvPremiumPlanWordsCount ,tvEnterprisePlanWordsCount);

            ExtensionsKt.selectCheckbox(basicPlanRadioButton ,standardPlanRadioButton,
                    enterprisePlanRadioButton, premiumPlanRadioButton);

            tvContinueBtn.setText(getString(R.string.start_subscription));
        });

        // Standard is the trial plan on this screen. It shows the benefit rows, replaces the
        // charge text through setTrialDates, and labels the button as starting a trial.
        standardPlanContainer.setOnClickListener(view -> {
            hideShowDesc(false);
            setTrialDates();
            selectedPlan = getString(R.string.standard_plan_v1);
            ExtensionsKt.proButtonClicks(this,
                    standardPlanContainer, basicPlanContainer, enterprisePlanContainer, premiumPlanContainer,
                    tvStandard, tvPremium, tvBasic, tvEnterprise,
                    standardPlanPrice, basicPlanPrice, enterprisePlanPrice, premiumPlanPrice,
                    tvStandardPlanWordsCount, tvPremiumPlanWordsCount, tvBasicPlanWordsCount, tvEnterprisePlanWordsCount);

            ExtensionsKt.selectCheckbox(standardPlanRadioButton,basicPlanRadioButton,
                    enterprisePlanRadioButton, premiumPlanRadioButton);
            tvContinueBtn.setText(getString(R.string.start_trial_and_subscription));
        });

        premiumPlanContainer.setOnClickListener(view -> {
            hideShowDesc(true);
            String price = priceCurrency+" "+proPriceValue;
            tvSubDesc5.setText(getResources().getString(R.string.you_will_be_charged)+" "+price+" "+getResources().getString(R.string.per_month));
            selectedPlan = getString(R.string.pro_plan_v1);
            ExtensionsKt.proButtonClicks(this,
                    premiumPlanContainer, enterprisePlanContainer, basicPlanContainer, standardPlanContainer,
                    tvPremium, tvBasic, tvStandard, tvEnterprise,
                    premiumPlanPrice, basicPlanPrice, standardPlanPrice,enterprisePlanPrice,
                    tvPremiumPlanWordsCount, tvBasicPlanWordsCount, tvStandardPlanWordsCount, tvEnterprisePlanWordsCount);

            ExtensionsKt.selectCheckbox(premiumPlanRadioButton,enterprisePlanRadioButton,
                    basicPlanRadioButton, standardPlanRadioButton);
            tvContinueBtn.setText(getString(R.string.start_subscription));
            // Only this handler forces the Standard row back to its unselected background after
            // the shared restyling.
            findViewById(R.id.standardPlanContainer).setBackgroundResource(R.drawable.pro_unselected_bg);
        });

        // Same steps as the Basic and Pro handlers, using the enterprise price in the charge line.
        enterprisePlanContainer.setOnClickListener(view -> {
            hideShowDesc(true);
            String price = priceCurrency+" "+enterprisePriceValue;
            tvSubDesc5.setText(getResources().getString(R.string.you_will_be_charged)+" "+price+" "+getResources().getString(R.string.per_month));
            selectedPlan = getString(R.string.enterprise_plan_v1);
            ExtensionsKt.proButtonClicks(this,
                    enterprisePlanContainer, basicPlanContainer, standardPlanContainer, premiumPlanContainer,
                    tvEnterprise, tvBasic, tvStandard, tvPremium,
                    enterprisePlanPrice, basicPlanPrice, standardPlanPrice, premiumPlanPrice,
                    tvEnterprisePlanWordsCount, tvBasicPlanWordsCount, tvStandardPlanWordsCount, tvPremiumPlanWordsCount);

            ExtensionsKt.selectCheckbox(enterprisePlanRadioButton,basicPlanRadioButton,
                    standardPlanRadioButton, premiumPlanRadioButton);
            tvContinueBtn.setText(getString(R.string.start_subscription));
        });
    }



    /**
     * Fills the Standard trial description. The date pair from ExtensionsKt.getFormattedDates(3)
     * goes into tvDesc1 as start and end, tvSubDesc5 states the monthly price after the trial, and
     * tvSubDesc2 shows a zero amount due today, for example "USD 0.00" after the resource text.
     */
    private void setTrialDates() {
        Pair<String, String> dates = ExtensionsKt.getFormattedDates(3);
        String start = dates.getFirst(), end = dates.getSecond();
        tvDesc1.setText(getResources().getString(R.string.trial_starts_on)+" "+start+" "+getResources().getString(R.string.and_ends_on)+" "+end);
        String price = priceCurrency+" "+standardPriceValue;
        tvSubDesc5.setText(getResources().getString(R.string.after_the_trial_ends)+" "+price+" "+getResources().getString(R.string.per_month));
        tvSubDesc2.setText(getResources().getString(R.string.due_amount_today)+" "+priceCurrency+" 0.00");
    }

    /**
     * Binds the views from test_pro_screen that the listeners and formatters write to. It must run
     * before onClicks, which calls setOnClickListener on these fields.
     */
    private void initViews() {
        btnContinue = findViewById(R.id.btnContinue);
        continuePlan = findViewById(R.id.continueButton);
        tvContinueBtn = findViewById(R.id.tvContinueButton);
        tvBasicPlanWordsCount = findViewById(R.id.tvBasicPlanWordsCount);
        tvStandardPlanWordsCount = findViewById(R.id.tvStandardPlanWordsCount);
        tvPremiumPlanWordsCount = findViewById(R.id.tvPremiumPlanWordsCount);
        tvEnterprisePlanWordsCount = findViewById(R.id.tvEnterprisePlanWordsCount);

        basicPlanPrice = findViewById(R.id.basicPlanPrice);
        standardPlanPrice = findViewById(R.id.standardPlanPrice);
        premiumPlanPrice = findViewById(R.id.premiumPlanPrice);
        enterprisePlanPrice = findViewById(R.id.enterprisePlanPrice);

        basicPlanSaveMoneyText = findViewById(R.id.basicPlanSaveMoneyText);
        standardPlanSaveMoneyText = findViewById(R.id.standardPlanSaveMoneyText);
        premiumPlanSaveMoneyText = findViewById(R.id.premiumPlanSaveMoneyText);
        enterprisePlanSaveMoneyText = findViewById(R.id.enterprisePlanSaveMoneyText);

        basicPlanContainer = findViewById(R.id.basicPlanContainer);
        standardPlanContainer = findViewById(R.id.standardPlanContainer);
        premiumPlanContainer = findViewById(R.id.premiumPlanContainer);
        enterprisePlanContainer = findViewById(R.id.enterprisePlanContainer);
        tvBasic = findViewById(R.id.tvBasic);
        tvStandard = findViewById(R.id.tvStandard);
        tvPremium = findViewById(R.id.tvPremium);
        tvEnterprise = findViewById(R.id.tvEnterprise);
        basicPlanRadioButton = findViewById(R.id.basicPlanRadioButton);
        standardPlanRadioButton = findViewById(R.id.standardPlanRadioButton);
        premiumPlanRadioButton = findViewById(R.id.premiumPlanRadioButton);
        enterprisePlanRadioButton = findViewById(R.id.enterprisePlanRadioButton);

        btnLimitedVersion = findViewById(R.id.btnLimitedVersion);
        btnCross = findViewById(R.id.btnCross);
        tvTermsOfUse = findViewById(R.id.tvTermsOfUse);
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        tvDesc1 = findViewById(R.id.tvDesc1);
        tvSubDesc5 = findViewById(R.id.tvSubDesc5);
        tvSubDesc2 = findViewById(R.id.tvSubDesc2);

        subsDescLL = findViewById(R.id.subsDescLL);
        subsDescLL2 = findViewById(R.id.subsDescLL2);
        subsDescLL3 = findViewById(R.id.subsDescLL3);
        subsDescLL4 = findViewById(R.id.subsDescLL4);
        containerLimitedVersion = findViewById(R.id.containerLimitedVersion);


    }

    /**
     * Registers a completed purchase with the server. It shows the progress dialog, passes the
     * encoded purchase as state to ApiCaller.assignWordsApiCall, and chains getProfileApi only
     * when the callback reports true; getProfileApi's listeners then close the dialog.
     */
    public void assignWordsToUserApiNew(String state) {
        if (pd != null)
            pd.show();
        ApiCaller.assignWordsApiCall(this,this,state,
                false, aBoolean -> {
            if(aBoolean) {
                getProfileApi();
            }
            // The callback is a Kotlin function returning Unit, so the Java lambda returns null.
            return null;
        });
    }

    /**
     * POSTs to the plan-list URL from CommonClass.getAppKeysClass(); nothing is sent when that
     * object is null. When the response code contains 200, it walks the data array, matching each
     * console_pid against the plan id resources to record word allowances. It then sets
     * getAllPlansDone and runs updateSaveHeadingText if SKU details have already arrived.
     */
    public void getAllPlansApi(){
        Log.e("dialogText","Get");
        String getAllPlansUrl;
        if (CommonClass.getAppKeysClass()!=null){
            getAllPlansUrl = CommonClass.getAppKeysClass().getAllPlans();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, getAllPlansUrl , response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.getString("code");
                    // Strips every non-digit before parsing, so a code string such as "E105"
                    // becomes 105 for Response_msgs.responce. A code with no digits makes parseInt
                    // throw, and the generic catch below swallows it.
                    int responseNum = Integer.parseInt(responseCode.replaceAll("[\\D]", ""));
                    Response_msgs.responce(responseNum,this);
                    Log.e("ApiResult",responseCode);
                    Log.e("ApiResultCodeIS",""+responseNum);
                    // Success is decided on the raw code text, so any code containing 200 counts,
                    // not only a parsed value of exactly 200.
                    if (jsonObject.getString("code").contains("200")) {
                        JSONArray jsonArrayPlans = jsonObject.getJSONArray("data");
                        // Each entry is compared against all five ids independently. An entry
                        // matching none is ignored, and a later duplicate overwrites earlier
                        // values.
                        for (int i = 0; i < jsonArrayPlans.length(); i++) {
                            JSONObject jsonObject1 = jsonArrayPlans.getJSONObject(i);
                            if(jsonObject1.getString("console_pid").equals(getString(R.string.basic_plan_v1))){
                                tvBasicPlanWordsCount.setText(""+jsonObject1.getString("plan_words"));
                                // plan_words must be an integer string. Anything else throws out
                                // of the loop, leaving the remaining entries unread and
                                // getAllPlansDone unset.
                                basicWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));
                            }
                            if(jsonObject1.getString("console_pid").equals(getString(R.string.standard_plan_v1))){
                                standardWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));
                            }
                            if(jsonObject1.getString("console_pid").equals(getString(R.string.pro_plan_v1))){
                                tvPremiumPlanWordsCount.setText(""+jsonObject1.getString("plan_words"));
                                proWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));
                            }
                            if(jsonObject1.getString("console_pid").equals(getString(R.string.enterprise_plan_v1))){
                                tvEnterprisePlanWordsCount.setText(""+jsonObject1.getString("plan_words"));
                                enterpriseWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));
                            }
                            if(jsonObject1.getString("console_pid").equals(getString(R.string.free_trial_plan_console_id))){
                                freeTrialWords = Integer.parseInt(jsonObject1.getString("plan_words"));
                                Log.e("freeTrialPlans",jsonObject1.getString("plan_words"));
                            }
                        }

                        // showPackage holds the Standard allowance as text, so 5000 words give
                        // "5000".
                        showPackage = ""+standardWordsCount;
                        getAllPlansDone = true;
                        if(getSkuDetailsDone){
                            updateSaveHeadingText();
                        }
                    }else{
                        Toast.makeText(this, getString(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }

                Log.d("response plagiarism",response);
            }, error -> {
                if (error.getMessage() != null) {
                    Log.e("ApiResult",error.getMessage());
                }
                String errorMsg = error.getLocalizedMessage();
                if (error.toString().contains("NoConnectionError")) {
                    Toast.makeText(this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "" + getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();
                    if (errorMsg !=null) {
                        Log.d("log Error Queries",errorMsg);
                    }
                }
            }){
                // The body is a single form field, raw_data, holding a JSON object with the plans
                // token and req_type "1". Volley encodes the map as x-www-form-urlencoded,
                // matching the header below.
                @Override
                protected Map<String, String> getParams(){
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> rawParam = new HashMap<>();
                    rawParam.put("token", CommonClass.getAppKeysClass().getGetPlansToken());
                    rawParam.put("req_type", "1");
                    params.put("raw_data", new Gson().toJson(rawParam));
                    Log.e("ApiResult",rawParam.keySet().toString());

                    return params;
                }

                // The content type matches the form-encoded body, and the user agent comes from
                // CommonClass.getAgentString.
                @Override
                public Map<String, String> getHeaders(){
                    Map<String, String> headers = new HashMap<>();
                    String contentType = "Content-Type";
                    headers.put(contentType, "application/x-www-form-urlencoded");
                    headers.put("User-agent", CommonClass.getAgentString());

                    return headers;
                }
            };
            RequestQueue requestQueue = ApiCaller.getRequestQueue();
            // 50000 ms initial timeout, one retry, backoff multiplier 1.0. Volley adds timeout
            // times multiplier on retry, so the retry waits up to 100000 ms, and an unresponsive
            // server can delay the error listener by about 150 seconds.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                    1,
                    1.0f));
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Sends the same request as getAllPlansApi and parses the same fields, also filling the
     * Standard word label. It additionally builds trialWords and trialText through
     * subDialog.getFreeTrialText_2. Only JSONException is caught here, so a NumberFormatException
     * from parseInt propagates out of the listener.
     */
    public void getAllPlansApi_2(){
        Log.e("dialogText","Get");
        String getAllPlansUrl;
        if (CommonClass.getAppKeysClass()!=null){
            CommonClass.getAppKeysClass().getAllPlans();
            getAllPlansUrl = CommonClass.getAppKeysClass().getAllPlans();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, getAllPlansUrl , response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.getString("code");
                    int responseNum = Integer.parseInt(responseCode.replaceAll("[\\D]", ""));
                    Response_msgs.responce(responseNum,this);
                    Log.e("ApiResult",responseCode);
                    if (jsonObject.getString("code").contains("200")) {
                        JSONArray jsonArrayPlans = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArrayPlans.length(); i++) {
                            JSONObject jsonObject1 = jsonArrayPlans.getJSONObject(i);
                            if(jsonObject1.getString("console_pid").equals(getString(R.string.basic_plan_v1))){
                                tvBasicPlanWordsCount.setText(""+jsonObject1.getString("plan_words"));
                                basicWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));
                            }
                            if(jsonObject1.getString("console_pid").equals(getString(R.string.standard_plan_v1))){
                                tvStandardPlanWordsCount.setText(""+jsonObject1.getString("plan_words"));
                                standardWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));
                            }
                            if(jsonObject1.getString("console_pid").equals(getString(R.string.pro_plan_v1))){
                                tvPremiumPlanWordsCount.setText(""+jsonObject1.getString("plan_words"));
                                proWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));
                            }
                            if(jsonObject1.getString("console_pid").equals(getString(R.string.enterprise_plan_v1))){
                                tvEnterprisePlanWordsCount.setText(""+jsonObject1.getString("plan_words"));
                                enterpriseWordsCount = Integer.parseInt(jsonObject1.getString("plan_words"));
                            }
                            if(jsonObject1.getString("console_pid").equals(getString(R.string.free_trial_plan_console_id))){
                                freeTrialWords = Integer.parseInt(jsonObject1.getString("plan_words"));
                            }
                        }
                        // trialWords is "0" when the list had no free-trial entry.
                        trialWords = ""+freeTrialWords;
                        showPackage = ""+standardWordsCount;
                        Log.e("dialogText",priceCurrency+" "+standardPriceValue);
                        Log.e("dialogText",""+standardWordsCount);

                        // Uses standardPriceValue as it is at this moment, which is still 0.0 if
                        // SKU details have not arrived.
                        trialText = subDialog.getFreeTrialText_2(trialWords,""+standardPriceValue);
                        Log.d("free_trial_text", "freeTrial: "+trialText);

                        getAllPlansDone = true;
                        if(getSkuDetailsDone){
                            updateSaveHeadingText();
                        }
                    }else{
                        Toast.makeText(this, getString(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("response plagiarism",response);
            }, error -> {
                if (error.getMessage() != null) {
                    Log.e("ApiResult",error.getMessage());
                }
                String errorMsg = error.getLocalizedMessage();
                if (error.toString().contains("NoConnectionError")) {
                    Toast.makeText(this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "" + getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();
                    if (errorMsg !=null) {
                        Log.d("log Error Queries",errorMsg);
                    }
                }
            }){
                @Override
                protected Map<String, String> getParams(){
                    Map<String, String> params = new HashMap<>();
                    Map<String, String> rawParam = new HashMap<>();
                    rawParam.put("token", CommonClass.getAppKeysClass().getGetPlansToken());
                    rawParam.put("req_type", "1");
                    params.put("raw_data", new Gson().toJson(rawParam));
                    Log.e("ApiResult",rawParam.keySet().toString());

                    return params;
                }

                @Override
                public Map<String, String> getHeaders(){
                    Map<String, String> headers = new HashMap<>();
                    String contentType = "Content-Type";
                    headers.put(contentType, "application/x-www-form-urlencoded");
                    headers.put("User-agent", CommonClass.getAgentString());

                    return headers;
                }
            };
            RequestQueue requestQueue = ApiCaller.getRequestQueue();
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                    1,
                    1.0f));
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Fetches the current user with the stored request hash and token, then branches on the
     * response code. A code containing 200 stores the refreshed user through SharedPrefManager,
     * sets RESULT_OK and finishes. One containing 105 logs out, shows the expired-login message
     * and finishes. Anything else leaves the screen open with a retry toast.
     */
    public void getProfileApi(){
        String getProfile;
        // Requires CommonClass.getAppKeysClass() to be non-null now, and CommonClass.getUser() to
        // be non-null when Volley asks for the params.
        getProfile = CommonClass.getAppKeysClass().getGetProfile();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getProfile , response -> {
            // The dialog is dismissed before parsing, so it is closed on every response path;
            // isFinishing avoids touching a window that is being torn down.
            if(pd.isShowing() && (!isFinishing())){
                pd.dismiss();
            }

            try {
                JSONObject jsonObject = new JSONObject(response);
                String responseCode = jsonObject.getString("code");
                int responseNum = Integer.parseInt(responseCode.replaceAll("[\\D]", ""));
                Response_msgs.responce(responseNum,this);
                Log.e("ApiResult",responseCode);
                // Success and expiry are both tested with contains on the raw code text, success
                // first.
                if (jsonObject.getString("code").contains("200")) {
                    JSONObject jsonObjectWords = jsonObject.getJSONObject("data");
                    JSONObject jsonObjectUser = jsonObjectWords.getJSONObject("userData");
                    User user = new User();
                    user.initializeBySingleUserDataObject(jsonObjectUser);
                    SharedPrefManager.getInstance(getApplicationContext()).userLogin(user);
                    // RESULT_OK is set before finish, so the caller's result callback can tell a
                    // completed purchase apart from a plain close.
                    setResult(RESULT_OK);
                    if (!isFinishing()){
                        subDialog.dismissDialog();
                    }
                    finish();
                }
                else if (jsonObject.getString("code").contains("105")) {
                    SharedPrefManager.getInstance(getApplicationContext()).logout();
                    Toast.makeText(this, getString(R.string.str_login_expired), Toast.LENGTH_LONG).show();
                    subDialog.dismissDialog();
                    finish();
                }
                else{
                    Toast.makeText(this, getString(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("response plagiarism",response);
        }, error -> {
            if(pd.isShowing()){
                pd.dismiss();
            }
            if (error.getMessage() != null) {
                Log.e("ApiResult", error.getMessage());
            }
            String errorMsg = error.getLocalizedMessage();
            if (error.toString().contains("NoConnectionError")) {
                Toast.makeText(this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "" + getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();
                if (errorMsg !=null) {
                    Log.d("log Error Queries",errorMsg);
                }
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                Map<String, String> rawParam = new HashMap<>();
                rawParam.put("req_hash", CommonClass.getUser().getReqHash());
                rawParam.put("token", CommonClass.getUser().getToken());
                params.put("raw_data", new Gson().toJson(rawParam));
                Log.e("ApiResult",rawParam.keySet().toString());
                return params;
            }
            @Override
            public Map<String, String> getHeaders(){
                Map<String, String> headers = new HashMap<>();
                String contentType = "Content-Type";
                headers.put(contentType, "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());
                return headers;
            }
        };
        RequestQueue requestQueue = ApiCaller.getRequestQueue();
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                1,
                1.0f));
        requestQueue.add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Queries the four subscription SKUs in subscriptionPlans and copies price, currency and trial
     * period for each match into the fields; a null list is ignored. Unlike skuDetail, it writes
     * to basicPrice, proPrice and enterprisePrice rather than the plan-row labels.
     */
    public void getSkuDetails(){
        GoogleBillingFs.getSubscriptionsSkuDetails(subscriptionPlans, false, this, skuDetailsList -> {
            if(skuDetailsList!=null) {
                for (SkuDetails skuDetail : skuDetailsList) {
                    if (skuDetail.getSku().equals(getString(R.string.basic_plan_v1))) {
                        TextViewKt.setTextSimple(basicPrice,
                                skuDetail.getPriceCurrencyCode() + " " + GoogleBillingFs.getPriceValueFromMicros(skuDetail.getPriceAmountMicros())
                        );
                        // Play reports prices in micro-units, so an amount of 4990000 micros
                        // stands for 4.99.
                        basicPriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetail.getPriceAmountMicros());
                        // The currency comes from the basic SKU only, and every label built later
                        // uses this one code.
                        priceCurrency = skuDetail.getPriceCurrencyCode();
                        basicFreeTrial = skuDetail.getFreeTrialPeriod();
                    }
                    if (skuDetail.getSku().equals(getString(R.string.standard_plan_v1))) {
                        standardPriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetail.getPriceAmountMicros());
                        standardFreeTrial = skuDetail.getFreeTrialPeriod();
                    }
                    if (skuDetail.getSku().equals(getString(R.string.pro_plan_v1))) {
                        TextViewKt.setTextSimple(proPrice,
                                skuDetail.getPriceCurrencyCode() + " " + GoogleBillingFs.getPriceValueFromMicros(skuDetail.getPriceAmountMicros())
                        );
                        proPriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetail.getPriceAmountMicros());
                        proFreeTrial = skuDetail.getFreeTrialPeriod();
                    }
                    if (skuDetail.getSku().equals(getString(R.string.enterprise_plan_v1))) {
                        TextViewKt.setTextSimple(enterprisePrice,
                                skuDetail.getPriceCurrencyCode() + " " + GoogleBillingFs.getPriceValueFromMicros(skuDetail.getPriceAmountMicros())
                        );
                        enterprisePriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetail.getPriceAmountMicros());
                        enterpriseFreeTrial = skuDetail.getFreeTrialPeriod();
                    }

                    showPackagePrice = priceCurrency+" "+standardPriceValue;
                    packageSelectedPrice = (standardPriceValue)+" "+getString(R.string.str_month_with_slash);
                    showPackage = ""+standardWordsCount;

                    // Set inside the loop, so once the plan list is loaded, updateSaveHeadingText
                    // runs after each matched SKU and the last pass uses all four prices.
                    getSkuDetailsDone = true;
                    if(getAllPlansDone){
                        updateSaveHeadingText();
                    }
                }
            }
        });
    }

    /**
     * Computes how much each larger plan saves against buying its words at the basic per-word
     * rate: basicPrice × planWords ÷ basicWords − planPrice, rounded. Example: basic 5.0 for 1000
     * words and standard 20.0 for 5000 words give 5.0×5−20 = 5, so mStandard reads the save text,
     * then "USD5" with no space. It then caches all values with Paper and, if the dialog exists
     * and the activity is alive, fills the rows.
     */
    public void updateSaveHeadingText(){
        // Only logs pro's per-word cost relative to basic as a percentage. Pro at 20.0 for 10000
        // words against basic at 5.0 for 1000 gives round(4×0.1×100) = 40.
        Log.e("ApiResult",(proPriceValue)+" "+(basicPriceValue)+" "+(basicWordsCount)+" "+(proWordsCount)+" "+Math.round(((proPriceValue / basicPriceValue) * (((double)basicWordsCount) / proWordsCount) * 100)));
        // With basicWordsCount 0, the division gives Infinity, or NaN when the plan count or the
        // basic price is also 0. Math.round then returns Long.MAX_VALUE or 0 respectively.
        String mStandard = getString(R.string.save)+" "+priceCurrency+Math.round(basicPriceValue*((double)standardWordsCount/basicWordsCount)-standardPriceValue);
        String mPro = getString(R.string.save)+" "+priceCurrency+Math.round(basicPriceValue*((double)proWordsCount/basicWordsCount)-proPriceValue);
        String mEnterprise = getString(R.string.save)+" "+priceCurrency+Math.round(basicPriceValue*((double)enterpriseWordsCount/basicWordsCount)-enterprisePriceValue);


        // These cached values are what onCreate and assignFreeTrialTime read back, so the writes
        // must come before assignFreeTrialTime below.
        Paper.book().write(CommonClass.getConstBasicPlanWords(),basicWordsCount);
        Paper.book().write(CommonClass.getConstStandardPlanWords(),standardWordsCount);
        Paper.book().write(CommonClass.getConstProPlanWords(),proWordsCount);
        Paper.book().write(CommonClass.getConstEnterprisePlanWords(),enterpriseWordsCount);

        Paper.book().write(CommonClass.getConstBasicPlanPrice(),basicPriceValue);
        Paper.book().write(CommonClass.getConstStandardPlanPrice(),standardPriceValue);
        Paper.book().write(CommonClass.getConstProPlanPrice(),proPriceValue);
        Paper.book().write(CommonClass.getConstEnterprisePlanPrice(),enterprisePriceValue);

        Paper.book().write(CommonClass.getConstPriceCurrency(),priceCurrency);


        Paper.book().write(CommonClass.getConstStandardPlanSaveHeading(),mStandard);
        Paper.book().write(CommonClass.getConstProPlanSaveHeading(),mPro);
        Paper.book().write(CommonClass.getConstEnterprisePlanSaveHeading(),mEnterprise);

        Paper.book().write(CommonClass.getConstBasicPlanFreeTrial(),basicFreeTrial);
        Paper.book().write(CommonClass.getConstStandardPlanFreeTrial(),standardFreeTrial);
        Paper.book().write(CommonClass.getConstProPlanFreeTrial(),proFreeTrial);
        Paper.book().write(CommonClass.getConstEnterprisePlanFreeTrial(),enterpriseFreeTrial);

        Paper.book().write(CommonClass.getConstFreeTrialWords(),freeTrialWords);
        showPackagePrice = priceCurrency+" "+standardPriceValue;
        showPackage = ""+standardWordsCount;
        Log.e("dialogText",priceCurrency+" "+standardPriceValue);
        Log.e("dialogText",""+standardWordsCount);



        // Row texts are filled only while the activity is alive. The order matters:
        // assignFreeTrialTime runs after assignSaveText and overwrites a plan's save text with
        // trial text when that plan has a trial.
        if(subDialog!=null && !isFinishing()){
            showPackagePrice = priceCurrency+" "+standardPriceValue;
            showPackage = ""+standardWordsCount;
            Log.e("dialogText",priceCurrency+" "+standardPriceValue);
            Log.e("dialogText",""+standardWordsCount);
            assignWords(basicWordsCount,standardWordsCount,proWordsCount,enterpriseWordsCount);
            assignPrice(priceCurrency+" "+basicPriceValue,priceCurrency+" "+standardPriceValue,
                    priceCurrency+" "+proPriceValue,priceCurrency+" "+enterprisePriceValue);
            assignSaveText(mStandard,mPro,mEnterprise);
            assignFreeTrialTime();
        }

    }

    /**
     * Rebuilds each plan's trial label from the values just cached in Paper. A plan counts as
     * having a trial when getFreeTrialText returns a non-empty string, which happens exactly when
     * its stored period is non-empty. The four flags choose the tint of each save-money label and
     * decide which labels assignFreeWords replaces.
     */
    private void assignFreeTrialTime() {
        // This local shadows the field and already ends with a space, so "USD " plus 9.99 gives
        // "USD 9.99".
        String priceCurrency = Paper.book().read(CommonClass.getConstPriceCurrency(),"")+" ";
        String basicPriceVal = priceCurrency+String.valueOf(Paper.book().read(CommonClass.getConstBasicPlanPrice(),0.0));
        String standardPriceVal = priceCurrency+String.valueOf(Paper.book().read(CommonClass.getConstStandardPlanPrice(),0.0));
        String proPriceVal = priceCurrency+String.valueOf(Paper.book().read(CommonClass.getConstProPlanPrice(),0.0));
        String enterprisePriceVal = priceCurrency+String.valueOf(Paper.book().read(CommonClass.getConstEnterprisePlanPrice(),0.0));
        String basicFt = Paper.book().read(CommonClass.getConstBasicPlanFreeTrial(),"");
        String standardFt = Paper.book().read(CommonClass.getConstStandardPlanFreeTrial(),"");
        String proFt = Paper.book().read(CommonClass.getConstProPlanFreeTrial(),"");
        String enterpriseFt = Paper.book().read(CommonClass.getConstEnterprisePlanFreeTrial(),"");
        String basicTrialText = getFreeTrialText(basicFt,basicPriceVal);
        String standardTrialText = getFreeTrialText(standardFt,standardPriceVal);
        String proTrialText = getFreeTrialText(proFt,proPriceVal);
        String enterpriseTrialText = getFreeTrialText(enterpriseFt,enterprisePriceVal);
        boolean b_basicTrial, b_standardTrial, b_proTrial, b_enterpriseTrial;
        b_basicTrial = !(basicTrialText.isEmpty());
        b_standardTrial = !(standardTrialText.isEmpty());
        b_proTrial = !(proTrialText.isEmpty());
        b_enterpriseTrial = !(enterpriseTrialText.isEmpty());


        ExtensionsKt.changeTextViewTint(this,basicPlanSaveMoneyText,b_basicTrial);
        ExtensionsKt.changeTextViewTint(this,standardPlanSaveMoneyText,b_standardTrial);
        ExtensionsKt.changeTextViewTint(this,premiumPlanSaveMoneyText,b_proTrial);
        ExtensionsKt.changeTextViewTint(this,enterprisePlanSaveMoneyText,b_enterpriseTrial);

        assignFreeWords(Paper.book().read(CommonClass.getConstFreeTrialWords(),0),
                b_basicTrial,
                b_standardTrial,
                b_proTrial,
                b_enterpriseTrial);


    }

    /**
     * Overwrites the save-money label of each plan whose flag is set with the free-trial word
     * count and that plan's monthly price from the fields. For example, 2000 free words and
     * Standard at USD 9.99 give "2000", the words-in-trial text, the then text, "USD 9.99", and
     * the per-month-after-trial text. Plans without a trial keep their save text.
     */
    private void assignFreeWords(int freeTrialWords, boolean b_basicTrial, boolean b_standardTrial, boolean b_proTrial, boolean b_enterpriseTrial) {
        String basicPriceVal = priceCurrency+" "+basicPriceValue;
        String standardPriceVal = priceCurrency+" "+standardPriceValue;
        String proPriceVal = priceCurrency+" "+proPriceValue;
        String enterprisePriceVal = priceCurrency+" "+enterprisePriceValue;
        if(b_basicTrial){
            TextViewKt.setTextSimple(basicPlanSaveMoneyText,freeTrialWords+" "+getString(R.string.str_words_in_free_trial)+" "+getString(R.string.then)+" "+basicPriceVal+" "+getString(R.string.per_month_after_trial_ends));
        }
        if(b_standardTrial){
            TextViewKt.setTextSimple(standardPlanSaveMoneyText,freeTrialWords+" "+getString(R.string.str_words_in_free_trial)+" "+getString(R.string.then)+" "+standardPriceVal+" "+getString(R.string.per_month_after_trial_ends));
        }
        if(b_proTrial){
            TextViewKt.setTextSimple(premiumPlanSaveMoneyText,freeTrialWords+" "+getString(R.string.str_words_in_free_trial)+" "+getString(R.string.then)+" "+proPriceVal+" "+getString(R.string.per_month_after_trial_ends));
        }
        if(b_enterpriseTrial){
            TextViewKt.setTextSimple(enterprisePlanSaveMoneyText,freeTrialWords+" "+getString(R.string.str_words_in_free_trial)+" "+getString(R.string.then)+" "+enterprisePriceVal+" "+getString(R.string.per_month_after_trial_ends));
        }

    }

    /**
     * Basic gets a fixed resource label because it is the reference rate; the other rows get the
     * headings computed in updateSaveHeadingText.
     */
    private void assignSaveText(String mStandard, String mPro, String mEnterprise) {
        basicPlanSaveMoneyText.setText(getResources().getString(R.string.basic));
        standardPlanSaveMoneyText.setText(mStandard);
        premiumPlanSaveMoneyText.setText(mPro);
        enterprisePlanSaveMoneyText.setText(mEnterprise);
    }


    /**
     * Each argument already holds currency and amount. The _month suffix is appended with no
     * separator, so any spacing must come from the resource.
     */
    private void assignPrice(String basicPriceVal, String standardPriceVal, String proPriceVal, String enterprisePriceVal) {
        String month = getString(R.string._month);
        basicPlanPrice.setText(basicPriceVal+month);
        standardPlanPrice.setText(standardPriceVal+month);
        premiumPlanPrice.setText(proPriceVal+month);
        enterprisePlanPrice.setText(enterprisePriceVal+month);
    }

    /**
     * Appends a literal " words", so 5000 gives "5000 words", replacing the bare numbers the
     * plan-list parsers set.
     */
    private void assignWords(int basicWordsCount, int standardWordsCount, int proWordsCount, int enterpriseWordsCount) {
        tvBasicPlanWordsCount.setText(basicWordsCount+" words");
        tvStandardPlanWordsCount.setText(standardWordsCount+" words");
        tvPremiumPlanWordsCount.setText(proWordsCount+" words");
        tvEnterprisePlanWordsCount.setText(enterpriseWordsCount+" words");

    }

    /**
     * Writes the purchase's account identifiers, signature, order id, package, time, state,
     * payload and auto-renew flag to the error log. The calls on getAccountIdentifiers() need it
     * to be non-null.
     */
    public void logPurchase(Purchase subscriptionObject){
        Log.e("Subscription1","SubscriptionObject $purchase");
        Log.e("Subscription1","AccountIdentifier "+subscriptionObject.getAccountIdentifiers());
        Log.e("Subscription1","AccountIdentifierProfile "+subscriptionObject.getAccountIdentifiers().getObfuscatedProfileId());
        Log.e("Subscription1","AccountIdentifierAccount "+subscriptionObject.getAccountIdentifiers().getObfuscatedAccountId());
        Log.e("Subscription1","Signature "+subscriptionObject.getSignature());
        Log.e("Subscription1","OrderId "+subscriptionObject.getOrderId());
        Log.e("Subscription1","PackageName "+subscriptionObject.getPackageName());
        Log.e("Subscription1","PurchaseTime "+subscriptionObject.getPurchaseTime());
        Log.e("Subscription1","PurchaseState "+subscriptionObject.getPurchaseState());
        Log.e("Subscription1","DeveloperPayLoad "+subscriptionObject.getDeveloperPayload());
        Log.e("Subscription1","AutoRenewing "+subscriptionObject.isAutoRenewing());
    }

    /**
     * Registers the billing queries and observers, logs the choose-plan event, then requests the
     * plan list twice. One request goes through CommonClass.checkUrls, whose callback runs
     * getAllPlansApi; the other is a direct call to getAllPlansApi_2. Both write the same
     * word-count fields and getAllPlansDone, so the later response leaves its values in place.
     */
    public void init() {
        googleBillingFunctionCalls(this, Constants.INSTANCE.getSubscriptionList(), Constants.INSTANCE.getProductKeyList());

        CommonClass.logFirebaseViewEvent(getString(R.string.event_choosePlanBtnSubscriptionScreen), this,null);

        CommonClass.checkUrls(this,  () -> {
            getAllPlansApi();
            return null;
        });
        Log.e("tempBilling", "As");
        getAllPlansApi_2();

    }

    public void updateUiIfPurchased(){
    }

    /**
     * Connects the screen to the billing wrapper with owner as lifecycle scope. SKU details feed
     * skuDetail; the subscription check sets the premium flag and the Continue label; the
     * any-purchase check mirrors state into TinyDb and Constants. The error observer shows toasts
     * for codes 2 and 3, and the purchase observer records a new purchase and registers it with
     * the server.
     */
    public void googleBillingFunctionCalls(LifecycleOwner owner, ArrayList<String> subscribeList, ArrayList<String> productKeyList) {


        GoogleBillingFs.getSubscriptionsSkuDetails(subscribeList, false, owner, skuDetailsList -> {
            if (skuDetailsList != null) {
                skuDetail(skuDetailsList);
            }
        });

        // A null answer is ignored. False marks the user as non-premium and preselects Standard
        // through performClick, which runs the Standard row handler and sets selectedPlan.
        GoogleBillingFs.isSubscribedOrPurchased(subscribeList, productKeyList, owner, aBoolean -> {
            if (aBoolean != null) {
                if (aBoolean) {
                    Constants.setPremiumUser(true);
                    tvContinueBtn.setText(getString(R.string.already_subbed));
                } else {
                    tvContinueBtn.setText(getString(R.string.start_subscription));
                    Constants.setPremiumUser(false);
                    TinyDb.getInstance(NewProScreen.this).putString("isPremium", "0");
                    standardPlanContainer.performClick();
                }
            }
        });


        // Premium state is kept as the string isPremium (set to "1", or left as is on false) and
        // the boolean checkPremium, alongside the static Constants flags. Either branch then
        // clears the selected plan and sets the lock flag.
        GoogleBillingFs.isPurchasedAny(subscribeList, owner, aBoolean -> {
            if (aBoolean != null) {
                if (aBoolean) {
                    Constants.setCheckFlag(false);
                    TinyDb.getInstance(this).putString("isPremium", "1");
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

        // Null, 0 and codes other than 2 and 3 are ignored. Code 3 saves the wrapper's current
        // error value and shows a toast only while getBillErrorFlag is false; flipping the flag to
        // true silences later code-3 toasts until something resets it.
        GoogleBillingFs.INSTANCE.setOnErrorObserver(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer != null) {
                    if (integer != 0) {
                        if (integer == 2) {
                            Log.e(TAG, "googleBillingError: 2 --> " + GoogleBillingFs.getErrorMessage(GoogleBillingFs.INSTANCE.getOnErrorValue()));
                            Toast.makeText(NewProScreen.this, "An error or please check your google account and internet connection", Toast.LENGTH_LONG).show();
                        } else if (integer == 3) {
                            Log.e(TAG, "googleBillingError: 3 --> " + GoogleBillingFs.getErrorMessage(GoogleBillingFs.INSTANCE.getOnErrorValue()));
                            Constants.setCodeOfError(GoogleBillingFs.INSTANCE.getOnErrorValue());
                            if (!Constants.getBillErrorFlag()) {
                                try {
                                    Toast.makeText(NewProScreen.this, "Please kindly check your google account", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    Log.e(TAG, "Exception: " + e.getMessage());
                                }
                                Constants.setBillErrorFlag(!Constants.getBillErrorFlag());
                            }
                        }
                    }
                }
            }
        });

        /*Observer for the purchase*/
        GoogleBillingFs.INSTANCE.setOnPurchasedObserver(this, purchase -> {
            // On a new purchase, premium flags are written locally first. The purchase JSON is
            // then Base64-encoded and sent by assignWordsToUserApiNew, whose success path
            // refreshes the profile and closes the screen.
            if (purchase != null) {
                Constants.setCheckFlag(false);
                TinyDb.getInstance(NewProScreen.this).putString("isPremium", "1");
                TinyDb.getInstance(NewProScreen.this).putBoolean("checkPremium", true);
                TinyDb.getInstance(NewProScreen.this).getString("isPremium","0");
                TinyDb.getInstance(NewProScreen.this).getBoolean("checkPremium",false);

                PreferenceUtils.setUserProValues("1");
                Constants.setSelectedPlan("");
                Constants.setCheckFlag(false);
                Constants.setLockFlag(true);

                assignWordsToUserApiNew(StringKt.encodeBase64(purchase.getOriginalJson()));
            }
        });
    }

    /**
     * Same SKU matching as getSkuDetails, but it writes the plan-row price labels with the _month
     * suffix; 4990000 micros in USD give "USD 4.99" followed by the suffix. Each plan's trial
     * period is stored, with an empty string meaning no trial.
     */
    private void skuDetail(List<SkuDetails> skuDetailsList) {
        for (SkuDetails skuDetails : skuDetailsList) {
            if (skuDetails.getSku().equals(getString(R.string.basic_plan_v1))) {
                TextViewKt.setTextSimple(basicPlanPrice, skuDetails.getPriceCurrencyCode() + " " + GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros()) + getResources().getString(R.string._month));
                basicPriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros());
                priceCurrency = skuDetails.getPriceCurrencyCode();
                basicFreeTrial = skuDetails.getFreeTrialPeriod();
            }
            if (skuDetails.getSku().equals(getString(R.string.standard_plan_v1))) {
                TextViewKt.setTextSimple(standardPlanPrice, skuDetails.getPriceCurrencyCode() + " " + GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros()) + getResources().getString(R.string._month));
                standardPriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros());
                standardFreeTrial = skuDetails.getFreeTrialPeriod();
            }
            if (skuDetails.getSku().equals(getString(R.string.pro_plan_v1))) {
                TextViewKt.setTextSimple(premiumPlanPrice, skuDetails.getPriceCurrencyCode() + " " + GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros()) + getResources().getString(R.string._month));
                proPriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros());
                proFreeTrial = skuDetails.getFreeTrialPeriod();
            }
            if (skuDetails.getSku().equals(getString(R.string.enterprise_plan_v1))) {
                TextViewKt.setTextSimple(enterprisePlanPrice, skuDetails.getPriceCurrencyCode() + " " + GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros()) + getResources().getString(R.string._month));
                enterprisePriceValue = GoogleBillingFs.getPriceValueFromMicros(skuDetails.getPriceAmountMicros());
                enterpriseFreeTrial = skuDetails.getFreeTrialPeriod();
            }

            // Logs the four trial periods gathered so far; each is empty for plans not yet matched
            // or without a trial.
            String trialLog = basicFreeTrial+" "+standardFreeTrial+" "+proFreeTrial+" "+enterpriseFreeTrial+" ";

            Log.e("trialLog", trialLog);

            showPackagePrice = priceCurrency+" "+standardPriceValue;
            packageSelectedPrice = (standardPriceValue)+" "+getString(R.string.str_month_with_slash);
            showPackage = ""+standardWordsCount;
            Log.e("dialogText",priceCurrency+" "+standardPriceValue);
            Log.e("dialogText",""+standardWordsCount);


            // As in getSkuDetails, the flag and the join check run once per SKU.
            getSkuDetailsDone = true;
            if(getAllPlansDone) updateSaveHeadingText();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        Constants.setSelectedPlan("");
    }

    // Builds the trial text from an ISO-8601 period such as "P3D" or "P1W2D"
    private String getFreeTrialText(String tempFreeTrialPeriod,String  tempPrice) {
        // An empty period means the plan has no trial and yields "", which assignFreeTrialTime
        // reads as no trial.
        if(tempFreeTrialPeriod.isEmpty()){
            return "";
        }
        // Keeps only digits and dots, which is the count for a single-unit period, so "P2M"
        // becomes "2". For mixed units this value is replaced below.
        String trialPeriod = tempFreeTrialPeriod.replaceAll("[^0-9.]","");
        Log.e("trialDetails",tempFreeTrialPeriod);
        // i counts how many of the letters D, W, M and Y appear, so "P1M2W" gives 2 and takes the
        // day-conversion branch.
        int i = 0;
        if(tempFreeTrialPeriod.contains("D")){
            i+=1;
        }
        if(tempFreeTrialPeriod.contains("W")){
            i+=1;
        }
        if(tempFreeTrialPeriod.contains("M")){
            i+=1;
        }
        if(tempFreeTrialPeriod.contains("Y")){
            i+=1;
        }
        String text_2;
        if (i > 1) {
            // mixed units are converted to a number of days
            String text = tempFreeTrialPeriod.split("P")[1];
            int days = 0;
            if(text.contains("Y")){
                days+=365*(Integer.parseInt(text.split("Y")[0]));
                text = text.split("Y")[1];
            }
            if(text.contains("M")){
                days+=30*(Integer.parseInt(text.split("M")[0]));
                text = text.split("M")[1];
            }
            if(text.contains("W")){
                days+=7*(Integer.parseInt(text.split("W")[0]));
                text = text.split("W")[1];
            }
            if(text.contains("D")){
                days+=(Integer.parseInt(text.split("D")[0]));
            }
            trialPeriod = ""+days;
            // The singular form is used only for exactly one day, so 44 days take the plural
            // resource.
            text_2 = (trialPeriod.equals("1")) ? getString(R.string.str_day) : getString(R.string.str_days);
        } else if(tempFreeTrialPeriod.contains("D")) {
            text_2 = trialPeriod.equals("1")?getString(R.string.str_day):getString(R.string.str_days);
        } else if (tempFreeTrialPeriod.contains("M")) {
            text_2 = trialPeriod.equals("1") ? getString(R.string.str_month) : getString(R.string.str_months);
        } else if (tempFreeTrialPeriod.contains("Y")) {
            text_2 = trialPeriod.equals("1") ? getString(R.string.str_year) : getString(R.string.str_years);
        } else if (tempFreeTrialPeriod.contains("W")) {
           text_2 = trialPeriod.equals("1")?getString(R.string.str_week):trialPeriod+" "+getString(R.string.str_weeks);
        }else{
            text_2 = "---";
        }

        // The result is the try-free text, the count and unit, " - ", the then text, and the price
        // followed by the month-with-slash resource. "P3D" with "USD 9.99" gives the try-free
        // text, then "3", the days text, " - ", the then text, and "USD 9.99" plus the suffix.
        String text = getString(R.string.str_try_free_for)+" "+trialPeriod+" "+text_2;
        text += " - "+getString(R.string.str_then)+" ";
        text += tempPrice+getString(R.string.str_month_with_slash);
        return text;
    }

    /**
     * Hides the four benefit rows for true and shows them for false; only the Standard handler
     * shows them, alongside its trial dates.
     */
    private void hideShowDesc(boolean hideBenefits) {
        int visiblity;
        if(hideBenefits){
            visiblity = View.GONE;
            subsDescLL.setVisibility(visiblity);
            subsDescLL2.setVisibility(visiblity);
            subsDescLL3.setVisibility(visiblity);
            subsDescLL4.setVisibility(visiblity);
        }else{
            visiblity = View.VISIBLE;
            subsDescLL.setVisibility(visiblity);
            subsDescLL2.setVisibility(visiblity);
            subsDescLL3.setVisibility(visiblity);
            subsDescLL4.setVisibility(visiblity);
        }
    }

}
