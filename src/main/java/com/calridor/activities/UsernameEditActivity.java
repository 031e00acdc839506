/*
 * Lets the user change their username. The field is prefilled from the stored user, and save posts
 * the trimmed name to the update-profile URL. The request runs only inside the callback given to
 * CommonClass.checkUrls, and a progress dialog covers it until either listener dismisses it. Code
 * 200 stores the new name locally and closes the screen, while 105 logs the user out and closes
 * it. Other codes go to Response_msgs with their digits, and transport errors become toasts chosen
 * by Volley error type.
 */
package com.calridor.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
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
import com.calridor.Preferences.SharedPrefManager;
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

public class UsernameEditActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and reused for each save. Both the success and error listeners
     * dismiss it.
     */
    private ProgressDialog dialog;

    EditText etUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_username_edit);

        dialog = new ProgressDialog(this);

        etUsername = findViewById(R.id.etUserName);
        etUsername.setText(SharedPrefManager.getInstance(getApplicationContext()).getUser().getUsername());

        findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.saveBtn) {

                    // A field that is empty once trimmed is rejected; the name sent and stored later
                    // is trimmed.
                    if (etUsername.getText().toString().trim().length() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.enterNewName), Toast.LENGTH_LONG).show();
                    } else {
                        // The update URL is read from the app keys only when this callback runs,
                        // after checkUrls. Returning null serves as the Unit result.
                        CommonClass.checkUrls(UsernameEditActivity.this, new Function0<Unit>() {
                            @Override
                            public Unit invoke() {

                                volleyMethod(CommonClass.getAppKeysClass().getUpdateProfile());

                                return null;
                            }
                        });
                    }
                }
            }
        });


    }

    /**
     * The string concatenation turns a null URL into the text null instead of a null argument.
     */
    public void volleyMethod(String serverURL) {

        dialog.setMessage(getString(R.string.processingWeight));
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "" + serverURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The dialog is dismissed before parsing, so it also closes when the body
                        // is not valid JSON.
                        if (dialog.isShowing())
                            dialog.dismiss();

                        try {
                            JSONObject obj = new JSONObject(s);
                            // Strips every non-digit before parsing, so a code such as E12 becomes
                            // 12 for Response_msgs.
                            String code = obj.getString("code").replaceAll("[\\D]", "");

                            int responce_code = Integer.parseInt(code);

                            // Branching uses a substring match on the raw code string, not the
                            // parsed number.
                            if (obj.getString("code").contains("200")) {

                                Toast.makeText(UsernameEditActivity.this, getString(R.string.userNameUpdated), Toast.LENGTH_LONG).show();
                                // The field is read again at response time, so the name stored is
                                // the text present now.
                                SharedPrefManager.getInstance(getApplicationContext()).updateUsername(etUsername.getText().toString().trim() + "");
                                finish();

                            } else if (obj.getString("code").contains("105")) {
                                SharedPrefManager.getInstance(getApplicationContext()).logout();
                                Toast.makeText(UsernameEditActivity.this, getString(R.string.str_login_expired), Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                // Codes other than 200 and 105 are handed to Response_msgs with
                                // their numeric value.
                                Response_msgs.responce(responce_code, UsernameEditActivity.this);

                            }


                        } catch (JSONException e) {
                            // A malformed body only prints the error, so the screen stays open
                            // with no message.
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if(dialog.isShowing())
                            dialog.dismiss();
                        String message = volleyError.getLocalizedMessage();

                        // The checks run in order and the first match wins. In Volley,
                        // NoConnectionError and TimeoutError are subclasses of other error types
                        // here, so the earlier branch supplies their message.
                        if (volleyError instanceof NetworkError) {
                            Toast.makeText(UsernameEditActivity.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                        } else if (volleyError instanceof ServerError) {
                            Toast.makeText(UsernameEditActivity.this, "The server could not be found. Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (volleyError instanceof AuthFailureError) {
                            Toast.makeText(UsernameEditActivity.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                        } else if (volleyError instanceof ParseError) {
                            Toast.makeText(UsernameEditActivity.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (volleyError instanceof NoConnectionError) {
                            Toast.makeText(UsernameEditActivity.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_SHORT).show();
                        } else if (volleyError instanceof TimeoutError) {
                            Toast.makeText(UsernameEditActivity.this, "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_SHORT).show();
                        } else if (volleyError.toString().contains("NoConnectionError")) {

                            Toast.makeText(UsernameEditActivity.this, getString(R.string.interntPrb), Toast.LENGTH_LONG).show();

                        } else {

                            Toast.makeText(UsernameEditActivity.this, UsernameEditActivity.this.getResources().getString(R.string.string_upload_fail) + "", Toast.LENGTH_LONG).show();
                        }

                    }
                }) {

            // Volley calls this when it builds the body, so new_name is the trimmed field text at
            // send time. All four values go inside one JSON string in the raw_data form field.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                Map<String, String> data_send = new HashMap<>();
                data_send.put("act", "name");
                data_send.put("new_name", etUsername.getText().toString().trim() + "");
                data_send.put("req_hash", CommonClass.getUser().getReqHash());
                data_send.put("token", CommonClass.getUser().getToken());

                
                Gson gson = new Gson();
                String raw_data_string = gson.toJson(data_send);
                params.put("raw_data", raw_data_string);

                //returning parameters
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The form content type matches the URL-encoded raw_data body built in getParams.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());

                return headers;
            }

        };

        //creating a request queue
        RequestQueue requestQueue = ApiCaller.getRequestQueue();

        // Sets each attempt's timeout to 50000 ms, with Volley's default retry count and backoff.
        // A slow save can therefore keep the dialog up for a long time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //adding the request to volley
        requestQueue.add(stringRequest);
    }
}
