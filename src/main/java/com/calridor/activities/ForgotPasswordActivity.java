/*
 * Lets a user ask for a password reset by email and moves them to the confirmation screen when the
 * server accepts. A click with a non-empty email goes through CommonClass.checkUrls, whose
 * callback posts to the forgot-password URL from CommonClass.getAppKeysClass(). The request sends
 * one form field, raw_data, holding JSON with the email, platform, client app and action
 * "gen_req". On success, the returned req_hash and the email are passed to
 * ConfirmForgotPassActivity after a two-second pause. Other codes go to Response_msgs, and
 * failures show toasts; one progress dialog spans each request and is dismissed on every path.
 */
package com.calridor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.calridor.R;
import com.calridor.Utills.ApiCaller;
import com.calridor.Utills.CommonClass;
import com.calridor.Utills.Response_msgs;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {
    EditText etEmail;
    Button saveBtn;
    /**
     * Created once in onCreate, shown when a request starts, and dismissed in each response,
     * parse-failure and error path.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        dialog = new ProgressDialog(this);
        etEmail = findViewById(R.id.etEmail);
        saveBtn = findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; an empty field shows a toast and no request is
                // made.
                if (!TextUtils.isEmpty(etEmail.getText())) {
                    // The request is started only from inside the checkUrls callback; returning
                    // null satisfies the Function0<Unit> signature.
                    CommonClass.checkUrls(ForgotPasswordActivity.this, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            volleyMethod(CommonClass.getAppKeysClass().getForgotPass());
                            return null;
                        }
                    });
                } else {

                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.enterEmail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void volleyMethod(String forgotPass) {
        // The dialog is shown before queueing so it covers the whole network round trip.
        dialog.setMessage(getString(R.string.processingWeight));
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "" + forgotPass, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    Log.e("ApiResult", response);
                    // Keeps only the digits of the code string, so for example "ERR_404" becomes
                    // 404; this number is what Response_msgs receives.
                    int responseCode = Integer.parseInt(jsonObject.getString("code").replaceAll("[\\D]", ""));

                    // Success is a substring test on the raw code text, so "200" and "HTTP_200"
                    // both pass.
                    if (jsonObject.getString("code").contains("200")) {
                        // req_hash is read before the delay, so a missing data object or hash
                        // throws here and lands in the JSONException branch.
                        final String req_hash = jsonObject.getJSONObject("data").getString("req_hash");
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.checkEmail), Toast.LENGTH_LONG).show();
                        Handler handler = new Handler();
                        // The 2000 ms delay lets the toast be seen before switching screens.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Dismissing is skipped if the activity is already finishing or
                                // the dialog is not showing.
                                if (dialog.isShowing() && !isFinishing()) {
                                    dialog.dismiss();
                                }
                                Intent intent = new Intent(getBaseContext(), ConfirmForgotPassActivity.class);
                                intent.putExtra(CommonClass.getConstReqHash(), req_hash);
                                // The email is read again from the field when the delayed task
                                // runs, trimmed like the one sent in the request.
                                intent.putExtra(CommonClass.getConstUserEmail(), etEmail.getText().toString().trim());
                                startActivity(intent);
                                // finish() removes this screen, so back navigation from the
                                // confirmation screen does not return here.
                                finish();
                            }
                        }, 2000);
                    } else {
                        Response_msgs.responce(responseCode, ForgotPasswordActivity.this);
                        if (dialog.isShowing() && !isFinishing()) {
                            dialog.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    // Reached for malformed JSON or missing keys; the dialog is closed and a
                    // generic failure toast is shown.
                    if (dialog.isShowing() && !isFinishing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The dismiss is wrapped because the dialog may no longer be attached to a
                    // window when the error arrives.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (NullPointerException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                error.getLocalizedMessage();

                // This chain shows at most one type-specific toast; the block below then always
                // queues a second toast for the same error.
                if (error instanceof NetworkError) {
                    Toast.makeText(ForgotPasswordActivity.this, "" + "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(ForgotPasswordActivity.this, "" + "The server could not be found. Please try again after some time!!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(ForgotPasswordActivity.this, "" + "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(ForgotPasswordActivity.this, "" + "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(ForgotPasswordActivity.this, "" + "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(ForgotPasswordActivity.this, "" + "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }

                // Checks the error's string form: a connection problem shows interntPrb, anything
                // else logs the message when present and shows the generic failure text.
                if (error.toString().contains("NoConnectionError")) {

                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();
                } else {
                    if (error.getMessage() != null) {
                        Log.e("ApiResult", error.getMessage());
                        Log.e("forgtpass", error.getMessage());
                    }

                    Toast.makeText(ForgotPasswordActivity.this, "" + getResources().getString(R.string.string_upload_fail), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                Map<String, String> rawData = new HashMap();
                rawData.put("rp_email", etEmail.getText().toString().trim());
                rawData.put("rp_platform", CommonClass.getAndroid_platform());
                rawData.put("client_app", CommonClass.getClient_app());
                rawData.put("act", "gen_req");

                params.put("raw_data", new Gson().toJson(rawData));
                Log.e("ApiResult", new Gson().toJson(rawData));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The form-urlencoded content type matches the params map sent as the body; the
                // user agent comes from CommonClass.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());
                return headers;
            }
        };
        // The queue is shared through ApiCaller rather than created per request.
        RequestQueue requestQueue = ApiCaller.getRequestQueue();
        // Sets a 50000 ms timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(stringRequest);
    }
}
