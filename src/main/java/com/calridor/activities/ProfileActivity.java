/*
 * Shows the signed-in user's profile: name, email, word usage with a progress bar, subscription
 * expiry, and controls for upgrading, add-ons, editing, logout and deletion. onCreate fills the
 * views from the locally stored User. getProfileApi then fetches fresh data, saves it through
 * SharedPrefManager and calls updateUserData to redraw, and onResume redraws again so changes made
 * on other screens appear. Logout clears the stored session and one sign-in flag in the
 * "plagiarism" preferences, signing out of Firebase, Google or Facebook as that flag requires.
 * Deletion goes through a confirm dialog whose radio choice sets userDataType, which deleteProfile
 * sends to the server.
 */
package com.calridor.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.calridor.GDrive.DriveServiceHelper;
import com.calridor.Google_UpdatedBilling.GoogleBillingFs;
import com.calridor.KotlinExtensions.TextViewKt;
import com.calridor.KotlinExtensions.ViewKt;
import com.calridor.Model.User;
import com.calridor.Payments.inAppsScreen;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.R;
import com.calridor.Utills.ApiCaller;
import com.calridor.Utills.CommonClass;
import com.calridor.Utills.PreferenceUtils;
import com.calridor.Utills.Response_msgs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User profile screen
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Preferences file "plagiarism" holding the email, google and facebook sign-in flags; assigned
     * in onCreate before any other method reads it.
     */
    SharedPreferences pref;

    /**
     * Single editor for pref; each write below is followed by commit(), which saves synchronously.
     */
    SharedPreferences.Editor editor;
    /**
     * Last created instance; onDestroy resets it only if it still points to the instance being
     * destroyed, so a newer instance keeps its reference.
     */
    static ProfileActivity profileActivity;
    TextView buyAddOnView;
    TextView profileUsedWordsView;
    TextView profileTotalWordsView;
    ProgressBar wordsProgressBar;
    TextView profileExpiryDateView;
    TextView profileExpiryDateHeadingView;
    Button profileGetProButton;
    private GoogleApiClient mGoogleApiClient;
    TextView textViewUsername, textViewEmail;
    /**
     * Used plus remaining queries, recomputed in onCreate and onResume; keeps its previous value
     * (0 at first) when the remaining count does not parse as a number.
     */
    int total;
    Drive googleDriveService;
    private DriveServiceHelper mDriveServiceHelper;
    InputStream in;
    BufferedOutputStream out;
    File futureStudioIconFile;
    /**
     * Does nothing unless the Google client is connected; after signing out it disconnects and
     * connects again so the client stays usable.
     */
    private void signOut() {
        if (mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    /**
     * Builds a fresh logout confirmation on each call. On Yes the screen finishes and the stored
     * session is cleared, then only the first flag in the order email, google, facebook that reads
     * true is reset, together with that provider's sign-out.
     */
    public void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.logout_dialog, null);
        AlertDialog dialog = builder.create();
        dialog.setView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView btnYes = dialogView.findViewById(R.id.btnYes);
        TextView btnNo = dialogView.findViewById(R.id.btnNo);
        btnYes.setOnClickListener(view -> {
            dialog.dismiss();
            finish();
            SharedPrefManager.getInstance(getApplicationContext()).logout();
            // getBoolean defaults to true here, so a missing email key takes this branch; the
            // google branch runs only when email was stored as false.
            if (pref.getBoolean("email", true)) {
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                editor.putBoolean("email", false);
                editor.commit();
            } else if (pref.getBoolean("google", true)) {
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                FirebaseAuth.getInstance().signOut();
                editor.putBoolean("google", false);
                editor.commit();
                signOut();

            } else if (pref.getBoolean("facebook", true)) {

                // Facebook and Firebase are both signed out before the local session is cleared
                // and the flag reset.
                LoginManager.getInstance().logOut();
                FirebaseAuth.getInstance().signOut();
                isLoggedIn();
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                editor.putBoolean("facebook", false);
                editor.commit();

            }
        });
        btnNo.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the connect() in onCreate.
        mGoogleApiClient.disconnect();
        if (profileActivity == this) profileActivity = null;
    }

    /**
     * True when the Facebook SDK holds a current access token.
     */
    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * Routes clicks by view id: edit opens ProfileEditActivity, logout logs an analytics event and
     * asks for confirmation first.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEditProfile:
                startActivity(new Intent(this, ProfileEditActivity.class));
                break;
            case R.id.btnLogout:
                CommonClass.logFirebaseViewEvent(getString(R.string.event_logoutBtnProfileScreen), this, null);
                showDialog();
                break;
        }

    }

    //onActivity results
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // ProfileEditActivity reads the "google" and "facebook" flags from this same file.
        pref = getSharedPreferences("plagiarism", MODE_PRIVATE);
        editor = pref.edit();

        // The Google client is connected here and disconnected in onDestroy; signOut acts only
        // while it is connected.
        mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();
        mGoogleApiClient.connect();

        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        JsonFactory jsonFactory = new GsonFactory();
        // Drive client built from the Android HTTP transport and a Gson JSON factory with no
        // request initializer, then wrapped in DriveServiceHelper.
        googleDriveService = new Drive.Builder(httpTransport, jsonFactory, null)
                .setApplicationName("Drive API Migration")
                .build();
        mDriveServiceHelper = new DriveServiceHelper(googleDriveService);

        // Without a stored login the signup/login screen is opened and this screen is finished.
        if (!SharedPrefManager.getInstance(this).isLoggedIn()) {
            startActivity(new Intent(this, SignUpandLogin.class));
            finish();
        }
        profileActivity = this;
        buyAddOnView = findViewById(R.id.buyAddOn);
        profileUsedWordsView = findViewById(R.id.profileUsedWords);
        profileTotalWordsView = findViewById(R.id.profileTotalWords);
        wordsProgressBar = findViewById(R.id.profileProgressBar);
        profileExpiryDateView = findViewById(R.id.profileExpiryDate);
        profileExpiryDateHeadingView = findViewById(R.id.profileExpiryDateHeading);
        profileGetProButton = findViewById(R.id.profileGetPro);
        textViewUsername = findViewById(R.id.textViewUsername);
        textViewEmail = findViewById(R.id.textViewEmail);


        // Fills name and email from the cached User before any network reply can refresh them.
        User user = SharedPrefManager.getInstance(this).getUser();
        textViewUsername.setText(user.getUsername());
        textViewEmail.setText(user.getEmail());


        try {
            int used = user.getUsed_queries();
            String remain = user.getRemaining_queries();
            int remainingQueries = Integer.parseInt(remain);

            // Example: used 120 and remaining "380" give total 500; a remaining value such as ""
            // or null makes parseInt throw NumberFormatException and total is left unchanged.
            total = used + remainingQueries;

        } catch (NumberFormatException e) {

            e.printStackTrace();

        }

        buyAddOnView.setOnClickListener((view) -> {
            FeedbackUtils.startAddOnEmail(this);
        });
        profileGetProButton.setOnClickListener((view) -> {
            Log.e("inAppScreenPress", "profileGetProBtn");
            CommonClass.logFirebaseViewEvent(getString(R.string.event_getProBtnProfileScreen), this, null);
            CommonClass.logFirebaseUserProperty(getString(R.string.str_inAppFrom), getString(R.string.str_get_pro_btn), this);
            startActivity(new Intent(this, inAppsScreen.class));

        });

        // getProfileApi is called only from the callback passed to CommonClass.checkUrls, while
        // updateUserData below draws cached data right away.
        CommonClass.checkUrls(this, () -> {

            getProfileApi();
            return null;
        });
        updateUserData();


        // The delete dialog is built once here and then shown from the delete row.
        setDeleteDialog();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Redraws from CommonClass.getUser, then recomputes total and the username from
        // SharedPrefManager's copy of the user.
        updateUserData();

        User user = SharedPrefManager.getInstance(this).getUser();

        try {
            int used = user.getUsed_queries();
            String remain = user.getRemaining_queries();
            int remainingQueries = Integer.parseInt(remain);
            total = used + remainingQueries;

            textViewUsername.setText(user.getUsername());

        } catch (NumberFormatException e) {

            e.printStackTrace();

        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Posts the session's req_hash and token to the profile endpoint; Volley delivers the reply to
     * these listeners on the main thread, so they can touch views and show toasts.
     */
    public void getProfileApi() {

        String url = CommonClass.getAppKeysClass().getGetProfile();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                (String response) -> {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String code = obj.getString("code");
                        // Non-digit characters are stripped before parsing, so a code such as
                        // "lo_200" is passed on as 200.
                        Response_msgs.responce(Integer.parseInt(code.replaceAll("[\\D]", "")), this);
                        Log.e("ApiResult", code);

                        // Branching uses contains on the raw code string, so any code containing
                        // "200" counts as success; otherwise one containing "105" is treated as an
                        // expired login that clears the session and closes the screen.
                        if (obj.getString("code").contains("200")) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            JSONObject dataObjUserData = dataObj.getJSONObject("userData");
                            User user = new User();
                            Log.e("wordsUsed", "ProfileActivity - getProfileAPI");
                            // A new User is filled from data.userData and saved as the logged-in
                            // user, so later getUser calls and updateUserData see the fresh
                            // values.
                            user.initializeBySingleUserDataObject(dataObjUserData);

                            SharedPrefManager.getInstance(this.getApplicationContext()).userLogin(user);

                            updateUserData();

                        } else if (obj.getString("code").contains("105")) {
                            SharedPrefManager.getInstance(this.getApplicationContext()).logout();
                            Toast.makeText(this, this.getString(R.string.str_login_expired), Toast.LENGTH_LONG).show();
                            finish();

                        } else {
                            Toast.makeText(this, this.getString(R.string.errorTryAgain), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("response plag", response);
                },
                error -> {
                    if (error.getMessage() != null) {
                        Log.e("ApiResult", error.getMessage());
                    }
                    error.getLocalizedMessage();
                    // A missing connection is recognised by the error's class name in its string
                    // form; every other error shows the upload-failure message.
                    if (error.toString().contains("NoConnectionError")) {
                        Toast.makeText(this, "" + this.getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "" + this.getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();

                    }

                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> mainparam = new HashMap<>();
                Map<String, String> params = new HashMap<>();
                // The two values are serialised with Gson into one JSON string, sent as the single
                // form field raw_data.
                params.put("req_hash", CommonClass.getUser().getReqHash());
                params.put("token", CommonClass.getUser().getToken());
                Gson gson = new Gson();
                Log.e("ApiResult", gson.toJson(params));
                mainparam.put("raw_data", gson.toJson(params));
                return mainparam;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());
                return headers;
            }
        };

        RequestQueue requestQueue = ApiCaller.getRequestQueue();
        // 50000 ms timeout per attempt with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(50000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Redraws counters, progress, name, email, upgrade links and expiry from CommonClass.getUser;
     * called from onCreate, onResume and after a successful profile fetch.
     */
    public void updateUserData() {

        User user = CommonClass.getUser();

        profileUsedWordsView.setText(String.valueOf(user.getUsedWordsWithCheck()));
        profileTotalWordsView.setText(String.valueOf(user.getTotalWordsWithCheck()));

        double percentage = 0;
        int progress;

        // Progress is used words as a truncated whole percent of total, and any nonzero usage
        // shows at least 1. Example: 3 of 1000 gives 0.3, truncated to 0 and raised to 1; 250 of
        // 1000 gives 25; zero used or zero total gives 0.
        if ((user.getTotalWordsWithCheck() != 0) && (user.getUsedWordsWithCheck() != 0)) {
            percentage = ((double) user.getUsedWordsWithCheck() / (double) user.getTotalWordsWithCheck()) * 100.0f;
            progress = (int) percentage;
            if (progress == 0) {
                progress = 1;
            }
        } else {
            progress = 0;
        }
        wordsProgressBar.setProgress(progress);

        textViewUsername.setText(user.getUsername());
        textViewEmail.setText(user.getEmail());


        // The saved subscription state shows the Get Pro button only to non-subscribers and the
        // add-on link only to subscribers.
        ViewKt.visibleCustom(profileGetProButton, !GoogleBillingFs.INSTANCE.isSubscribedSaved());
        if (GoogleBillingFs.INSTANCE.isSubscribedSaved()) {
            buyAddOnView.setVisibility(View.VISIBLE);
        } else {
            buyAddOnView.setVisibility(View.GONE);
        }

        // Expiry shows only for a subscribed user whose plan is not renewable; any exception while
        // formatting the date is ignored, leaving the date view as it was.
        if (user.getIsSubscribed() == 1) {

            if (user.getIsRenewable() == 0) {
                profileExpiryDateView.setVisibility(View.VISIBLE);
                profileExpiryDateHeadingView.setVisibility(View.VISIBLE);

                try {
                    TextViewKt.setDateWithGMTToLocalTimeConversion(profileExpiryDateView, user.getExpireDate());
                } catch (Exception e) {
                }

            } else {
                profileExpiryDateView.setVisibility(View.GONE);
                profileExpiryDateHeadingView.setVisibility(View.GONE);
            }
        } else {
            profileExpiryDateView.setVisibility(View.GONE);
            profileExpiryDateHeadingView.setVisibility(View.GONE);
        }

    }

    /**
     * Deletion type sent by deleteProfile: "user" by default, "data" once the data radio is
     * chosen.
     */
    String userDataType = "user";

    /**
     * Builds the delete dialog once and makes it non-cancelable, so it closes only through No or a
     * confirmed Yes.
     */
    private void setDeleteDialog() {
        LinearLayout deleteLL = findViewById(R.id.deleteLL);
        Dialog alert = new Dialog(this);
        alert.setContentView(R.layout.layout_dialog_delete);
        alert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button noTv = alert.findViewById(R.id.noTv);
        Button yesTv = alert.findViewById(R.id.yesTv);
        CheckBox checkBox = alert.findViewById(R.id.agreeToDelCb);
        RadioButton deleteAccountRb = alert.findViewById(R.id.deleteAccountRb);
        RadioButton deleteDataRb = alert.findViewById(R.id.deleteDataRb);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        alert.getWindow().setLayout(width, height);
        alert.setCancelable(false);
        deleteLL.setOnClickListener(view -> {
            alert.show();
        });
        noTv.setOnClickListener(view -> {
            alert.dismiss();
        });
        // The two radios are kept opposite by hand. Checking deleteDataRb unchecks
        // deleteAccountRb, whose listener fires and sets "user", but this listener's own
        // assignment runs after that call returns, so "data" remains.
        deleteDataRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                deleteDataRb.setChecked(isChecked);
                deleteAccountRb.setChecked(!isChecked);
                userDataType = "data";
            }
        });
        deleteAccountRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                deleteDataRb.setChecked(!isChecked);
                deleteAccountRb.setChecked(isChecked);
                userDataType = "user";

            }
        });
        // The checkbox only changes the Yes button's look; the check that gates deletion is made
        // in the Yes handler.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    yesTv.setBackgroundResource(R.drawable.shape_unselected_delete_bg);
                } else {
                    yesTv.setBackgroundResource(R.drawable.shape_selected_delete_bg);
                }
            }
        });
        // Yes does nothing until the agreement box is ticked; then the request is queued and the
        // dialog closes without waiting for the reply.
        yesTv.setOnClickListener(view -> {
            if (checkBox.isChecked()) {
                deleteProfile();
                alert.dismiss();
            }
        });
    }

    /**
     * Shows a progress dialog, posts the token, req_hash and userDataType, and dismisses the
     * progress dialog on success, on a parse failure and on a network error alike.
     */
    private void deleteProfile() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait!");
        dialog.show();
        StringRequest stringRequest = null;
        String API = CommonClass.getAppKeysClass().getDeleteAccount();
        // The JSON body is built by string concatenation from the values stored under SAVE_TOKEN
        // and SAVE_HASE_REQ and the current userDataType.
        String MY_DATA = "{\"token\":\"" + PreferenceUtils.getStringPreferences("SAVE_TOKEN") + "\",\"req_hash\":\"" + PreferenceUtils.getStringPreferences("SAVE_HASE_REQ") + "\",\"type\":\"" + userDataType + "\"}";

        RequestQueue requestQueue = ApiCaller.getRequestQueue();

        stringRequest = new StringRequest(Request.Method.POST, API, responce -> {
            try {
                JSONObject obj = new JSONObject(responce);
                String code = obj.getString("code");
                String msg = obj.getString("msg");
                // The "lo_" prefix is removed and the rest must equal "200" exactly. On success
                // logout clears the stored session and opens the login screen in a cleared task.
                String reqCode = code.replace("lo_", "");

                dialog.dismiss();
                if ("200".equals(reqCode)) {
                    SharedPrefManager.getInstance(this.getApplicationContext()).logout();
                    // userDataType is read again at reply time to choose the message.
                    if ("data".equals(userDataType)) {
                        Toast.makeText(this, "Account data is deleted", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Account is Deleted", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
                Log.d("deleteProfile", "code: " + code + " msg " + msg + " reqCode " + reqCode);


            } catch (JSONException e) {
                e.printStackTrace();
                dialog.dismiss();
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            dialog.dismiss();

            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("raw_data", MY_DATA);

                return params;

            }

            public Map<String, String> getHeaders() throws
                    AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());
                return headers;
            }
        };
        // Same 50000 ms timeout and default retry settings as getProfileApi.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(50000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
