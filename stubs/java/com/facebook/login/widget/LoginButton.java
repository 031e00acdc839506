// Stand-in for the Facebook SDK's LoginButton: a real Button for XML layouts; a click runs
// LoginManager's login with the read permissions set here, reported to the registered callback.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = Collections.singletonList("public_profile");

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) setText("Continue with Facebook");
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        if (context instanceof Activity) LoginManager.getInstance().logInWithReadPermissions((Activity) context, readPermissions);
        // This is always true, even when no OnClickListener is set. View.performClick returns true
        // only when a listener ran.
        return true;
    }
}
