/*
 * Holds the launch screen until three steps are done: a two-second delay, remote config setup, and
 * a profile refresh for a logged-in user. Each step sets its own flag and then checks the other
 * two, so whichever step finishes last triggers navigation. The profile step only starts from
 * remoteConfigInitialized and is skipped, counting as done, when no user is logged in or no app
 * keys are available. Navigation goes to the sign-up and login screen or the main drawer screen,
 * depending on the stored login state. It is held back while the open-app ad is showing and
 * retried on the second onResume.
 */
package com.calridor.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.calridor.Model.User;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.R;
import com.calridor.Utills.ApiCaller;
import com.calridor.Utills.App;
import com.calridor.Utills.CommonClass;
import com.calridor.Utills.FirebaseRemoteConfigUtils;
import com.calridor.Utills.InterstitialAdClass;
import com.calridor.activities.NavDrawerNDMain;
import com.calridor.activities.SignUpandLogin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity implements FirebaseRemoteConfigUtils.RemoteConfigCallBack {

    /**
     * Navigation needs all three flags to be true. Each is set only by its own step, so a step
     * that never completes keeps the activity on this screen.
     */
    Boolean splashTimeDone=false,
    getProfileApiDone=false,
    remoteConfigDone=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonClass.logFirebaseViewEvent(getString(R.string.event_splash_s_view), this,null);

        // The instance is not kept. This activity is passed as the callback, and
        // remoteConfigInitialized is where remoteConfigDone is set and the profile step begins.
        new FirebaseRemoteConfigUtils(this,this);

        setContentView(R.layout.activity_splash);
        InterstitialAdClass.initialize(getApplicationContext());
        //Initial Setup
        SharedPrefManager.getInstance(getApplicationContext()).initializeUser();
        //Toolbar
        Toolbar toolbar= (findViewById(R.id.toolbar));
        setSupportActionBar(toolbar);

        // The delay runs on a separate thread so the main thread is not blocked. If the sleep is
        // interrupted, the catch only prints the error and splashTimeDone stays false.
        final Thread splashThread = new Thread() {
            public void run() {
                try {
                    sleep(2000);
                    // The flags are read and set on the main thread only, as the callbacks do.
                    runOnUiThread(() -> {
                        splashTimeDone=true;
                        if (getProfileApiDone&&remoteConfigDone)
                            jumpOnNextScreen();
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        splashThread.start();
    }

    /**
     * While the open-app ad is showing, this does nothing and leaves navigation to onResume.
     */
    public void jumpOnNextScreen(){
        if(!App.openAppAd.isShowingAd()){
            jumpCodeRefactored();
        }
    }



    /**
     * Posts the stored user's req_hash and token to the profile URL from the app keys, which
     * remoteConfigInitialized has already checked are non-null. Every outcome except the
     * expired-session code marks the step done.
     */
    public void getProfileApi(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CommonClass.getAppKeysClass().getGetProfile(), new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    Log.e("ApiResult",obj.getString("code")+"");
                    // The code is matched as a substring, so any code string containing 200 takes
                    // this branch. The refreshed user then replaces the stored login before the
                    // done check.
                    if(obj.getString("code").contains("200")){
                        JSONObject data_obj = obj.getJSONObject("data").getJSONObject("userData");
                        User user_obj=new User();
                        user_obj.initializeBySingleUserDataObject(data_obj);
                        SharedPrefManager.getInstance(getApplicationContext()).userLogin(user_obj);
                        getProfileApiDone=true;
                        if (splashTimeDone&&remoteConfigDone)
                            jumpOnNextScreen();
                    }
                    else if(obj.getString("code").contains("105")){
                        // An expired session clears the stored login and closes the activity
                        // without setting getProfileApiDone, so this screen never navigates
                        // onward.
                        SharedPrefManager.getInstance(getApplicationContext()).logout();
                        Toast.makeText(Splash.this,getString(R.string.str_login_expired),Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else{
                        // Other codes leave the stored user unchanged but still complete the step,
                        // so the launch screen does not stall.
                        getProfileApiDone=true;
                        if (splashTimeDone&&remoteConfigDone)
                            jumpOnNextScreen();
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable body is treated like any other failure and completes the
                    // step.
                    getProfileApiDone=true;
                    if (splashTimeDone&&remoteConfigDone)
                        jumpOnNextScreen();
                }

                Log.d("response plag", response);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(error.getMessage()!=null)
                    Log.e("ApiResult",error.getMessage());
                // Network and server failures also complete the step, and the app continues with
                // whatever user data is already stored.
                getProfileApiDone=true;
                if (splashTimeDone&&remoteConfigDone)
                    jumpOnNextScreen();
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // The body is a single form field, raw_data, holding a JSON object with req_hash
                // and token.
                Map<String, String> params = new HashMap<String, String>();
                Map<String, String> raw_data = new HashMap<String, String>();
                raw_data.put("req_hash", CommonClass.getUser().getReqHash());
                raw_data.put("token",  CommonClass.getUser().getToken());

                Gson gson = new Gson();
                String raw_data_string = gson.toJson(raw_data);
                params.put("raw_data", raw_data_string);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent",CommonClass.getAgentString());

                return headers;
            }
        };



        RequestQueue requestQueue = ApiCaller.getRequestQueue();
        // Sets each attempt's timeout to 50000 ms and uses Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    public void remoteConfigInitialized() {
        // The flag is set before the branches below, so their done checks already see remote
        // config as finished.
        remoteConfigDone=true;
        if(SharedPrefManager.getInstance(Splash.this).isLoggedIn()){
            if (CommonClass.getAppKeysClass()!=null)
                getProfileApi();
            else {
                getProfileApiDone=true;
                if (splashTimeDone&&remoteConfigDone)
                    jumpOnNextScreen();
            }
        }else {
            getProfileApiDone=true;
            if (splashTimeDone&&remoteConfigDone)
                jumpOnNextScreen();
        }
    }

    /**
     * Counts onResume calls. Only the exact second call can navigate, so later resumes do nothing
     * here.
     */
    int onResumeCalledCounter = 0;
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("SplashScreenA","OnResumeCalled");
        onResumeCalledCounter++;
        // The first onResume is the normal start. The second follows a return to this activity,
        // for example after a jump skipped while the ad showed, and navigates once every step is done.
        if(onResumeCalledCounter == 2 && splashTimeDone && getProfileApiDone && remoteConfigDone) {
            jumpCodeRefactored();
        }
    }

    /**
     * Chooses the next screen from the stored login state at call time. It then finishes this
     * activity so Back does not return to the launch screen.
     */
    public void jumpCodeRefactored() {
        if (!SharedPrefManager.getInstance(Splash.this).isLoggedIn()) {
            Log.e("SplashResult", SharedPrefManager.getInstance(Splash.this).isLoggedIn() + "");
            Log.e("SplashResult", "SignUp");
            Intent i = new Intent(getBaseContext(), SignUpandLogin.class);
            // Only the sign-up path passes this boolean extra.
            i.putExtra(CommonClass.getConstJumpToInApp(), true);
            startActivity(i);
            finish();
        } else {
            Log.e("SplashResult", "SignedIn");
            Log.e("SplashResult", SharedPrefManager.getInstance(Splash.this).getUser().getEmail());
            Intent i = new Intent(getBaseContext(), NavDrawerNDMain.class);
            startActivity(i);
            finish();
        }
    }
}
