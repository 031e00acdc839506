package com.calridor.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.R;
import com.calridor.Utills.CommonClass;
import com.calridor.Utills.Response_msgs;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New-password form, sent like UsernameEditActivity's name: updateProfile with act "password" and
 * the md5 of the new password.
 */
public class PasswordChangeActivity extends AppCompatActivity {

    private ProgressDialog dialog;

    EditText etNewPassword, etConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);

        dialog = new ProgressDialog(this);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        findViewById(R.id.saveBtn).setOnClickListener(v -> {
            String password = etNewPassword.getText().toString().trim();
            if (password.isEmpty()) {
                Toast.makeText(this, getString(R.string.str_please_enter_new_pass), Toast.LENGTH_LONG).show();
            } else if (password.length() < 6) {
                Toast.makeText(this, getString(R.string.enterAtLeast), Toast.LENGTH_LONG).show();
            } else if (!password.equals(etConfirmPassword.getText().toString().trim())) {
                Toast.makeText(this, getString(R.string.str_both_passwords_are_not_same), Toast.LENGTH_LONG).show();
            } else {
                CommonClass.checkUrls(this, () -> {
                    volleyMethod(CommonClass.getAppKeysClass().getUpdateProfile(), CommonClass.md5(password));
                    return Unit.INSTANCE;
                });
            }
        });
    }

    public void volleyMethod(String serverURL, String passwordMd5) {
        dialog.setMessage(getString(R.string.processingWeight));
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, serverURL, s -> {
            if (dialog.isShowing())
                dialog.dismiss();
            try {
                JSONObject obj = new JSONObject(s);
                String code = obj.getString("code");
                if (code.contains("200")) {
                    Toast.makeText(this, getString(R.string.str_password_updated), Toast.LENGTH_LONG).show();
                    finish();
                } else if (code.contains("105")) {
                    SharedPrefManager.getInstance(getApplicationContext()).logout();
                    Toast.makeText(this, getString(R.string.str_login_expired), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Response_msgs.responce(Integer.parseInt(code.replaceAll("[\\D]", "")), this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            if (dialog.isShowing())
                dialog.dismiss();
            Toast.makeText(this, getString(error.toString().contains("NoConnectionError")
                    ? R.string.interntPrb : R.string.string_upload_fail), Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<>();
                data.put("act", "password");
                data.put("new_password", passwordMd5);
                data.put("req_hash", CommonClass.getUser().getReqHash());
                data.put("token", CommonClass.getUser().getToken());
                Map<String, String> params = new HashMap<>();
                params.put("raw_data", new Gson().toJson(data));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("User-agent", CommonClass.getAgentString());
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
