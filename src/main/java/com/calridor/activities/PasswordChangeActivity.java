/*
 * Checks a new password typed twice and, once it passes, posts its md5 as an updateProfile
 * request, then acts on the reply's code. The click handler trims both fields and refuses empty,
 * short or unequal input with a toast. Only valid input goes through CommonClass.checkUrls to
 * volleyMethod. volleyMethod packs act, hash, req_hash and token into one JSON string and hands it
 * to ApiCaller.callApi. Its callback closes the screen on success, and also on an expired login
 * after logging out.
 */
package com.calridor.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.calridor.Preferences.SharedPrefManager;
import com.calridor.R;
import com.calridor.Utills.ApiCaller;
import com.calridor.Utills.CommonClass;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * New-password form, sent through ApiCaller.callApi as UsernameEditActivity sends a name: updateProfile
 * with act "password" and the md5 of the new password.
 */
public class PasswordChangeActivity extends AppCompatActivity {

    EditText etNewPassword, etConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);

        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        // Checks run in order, and the first failure shows its toast and sends nothing. Length is
        // measured after trimming, so "abc   " counts as three characters and is refused.
        findViewById(R.id.saveBtn).setOnClickListener(v -> {
            String password = etNewPassword.getText().toString().trim();
            if (password.isEmpty()) {
                Toast.makeText(this, getString(R.string.str_please_enter_new_pass), Toast.LENGTH_LONG).show();
            } else if (password.length() < 6) {
                Toast.makeText(this, getString(R.string.enterAtLeast), Toast.LENGTH_LONG).show();
            } else if (!password.equals(etConfirmPassword.getText().toString().trim())) {
                Toast.makeText(this, getString(R.string.str_both_passwords_are_not_same), Toast.LENGTH_LONG).show();
            } else {
                // volleyMethod is called from inside the callback given to checkUrls, so the
                // update-profile URL is read only when that callback runs.
                CommonClass.checkUrls(this, () -> {
                    volleyMethod(CommonClass.getAppKeysClass().getUpdateProfile(), CommonClass.md5(password));
                    return Unit.INSTANCE;
                });
            }
        });
    }

    public void volleyMethod(String serverURL, String passwordMd5) {
        Map<String, String> data = new HashMap<>();
        data.put("act", "password");
        data.put("new_password", passwordMd5);
        data.put("req_hash", CommonClass.getUser().getReqHash());
        data.put("token", CommonClass.getUser().getToken());
        Map<String, String> params = new HashMap<>();
        // The server gets a single raw_data field holding the whole map as a JSON string, not
        // separate form fields.
        params.put("raw_data", new Gson().toJson(data));
        ApiCaller.callApi(this, serverURL, params, true, true, obj -> {
            // A null reply gives an empty code, which matches neither branch, so the screen stays
            // open with no toast. Codes are matched as substrings, not compared whole.
            String code = obj == null ? "" : obj.optString("code");
            if (code.contains("200")) {
                Toast.makeText(this, getString(R.string.str_password_updated), Toast.LENGTH_LONG).show();
                finish();
            } else if (code.contains("105")) {
                // Code 105 clears the saved login before the screen closes, so the next screen
                // that checks the login finds none.
                SharedPrefManager.getInstance(getApplicationContext()).logout();
                Toast.makeText(this, getString(R.string.str_login_expired), Toast.LENGTH_LONG).show();
                finish();
            }
            return Unit.INSTANCE;
        });
    }
}
