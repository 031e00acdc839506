/*
 * Shows the stored username and email with fixed placeholder text in the password field, and hides
 * the password row when the google or facebook flag is set in the "plagiarism" preferences that
 * ProfileActivity also writes. editThis opens the password or username editor chosen by the
 * clicked view's id, and onResume reloads the fields so edits made there show on return. A static
 * field holds the live instance until it is destroyed.
 */
package com.calridor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calridor.Preferences.SharedPrefManager;
import com.calridor.R;

public class ProfileEditActivity extends AppCompatActivity {
    
    /**
     * onDestroy clears this only if it still refers to the instance being destroyed.
     */
    static ProfileEditActivity profileEditActivity;
    RelativeLayout etPasswordlayout;
    TextView tv_username,tv_email,tv_password;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Clicks from views other than editPassword and editUsername are ignored.
     */
    public void editThis(View view) {
        switch (view.getId()) {
            case R.id.editPassword:
                startActivity(new Intent(this, PasswordChangeActivity.class));
                break;
            case R.id.editUsername:
                startActivity(new Intent(this, UsernameEditActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        tv_username = findViewById(R.id.etUserName);
        tv_email = findViewById(R.id.etEmail);
        tv_password = findViewById(R.id.etPassword);
        etPasswordlayout = findViewById(R.id.etPasswordlayout);

        tv_username.setText(SharedPrefManager.getInstance(getApplicationContext()).getUser().getUsername());
        tv_email.setText(SharedPrefManager.getInstance(getApplicationContext()).getUser().getEmail());
        // The literal text only fills the field; no stored password is read.
        tv_password.setText("password");

        profileEditActivity = this;

        pref = getSharedPreferences("plagiarism", MODE_PRIVATE);
        editor = pref.edit();

        // Missing keys read as false here, so the password row stays visible unless a social
        // sign-in flag was stored as true.
        if (pref.getBoolean("google", false) || (pref.getBoolean("facebook", false))){
            etPasswordlayout.setVisibility(View.GONE);
        }else {
            etPasswordlayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        tv_username.setText(SharedPrefManager.getInstance(getApplicationContext()).getUser().getUsername());
        tv_email.setText(SharedPrefManager.getInstance(getApplicationContext()).getUser().getEmail());
        tv_password.setText("password");
        Log.e("pNames", String.valueOf(pref.getBoolean("google",false)));
        if (pref.getBoolean("google", false) || (pref.getBoolean("facebook", false))){
            etPasswordlayout.setVisibility(View.GONE);
        }else {
            etPasswordlayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        tv_username.setText(SharedPrefManager.getInstance(getApplicationContext()).getUser().getUsername());
        tv_email.setText(SharedPrefManager.getInstance(getApplicationContext()).getUser().getEmail());
        tv_password.setText("password");
        if (pref.getBoolean("google", false) || (pref.getBoolean("facebook", false))){
            etPasswordlayout.setVisibility(View.GONE);
        }else {
            // INVISIBLE keeps the row's space, unlike GONE; onResume runs right after and sets
            // VISIBLE in this case.
            etPasswordlayout.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (profileEditActivity == this) profileEditActivity = null;
    }

    public void finishThis() {
        finish();
    }
}
