package com.calridor.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import com.calridor.R;

/**
 * Greys out the "go" view while the field does not hold a usable URL, and colours it colorPrimary
 * once it does.
 */
class NavDrawerNDMain$9 implements TextWatcher {
    final NavDrawerNDMain navDrawer;
    final EditText urlText;
    final TextView go;

    NavDrawerNDMain$9(NavDrawerNDMain navDrawer, EditText editText, TextView textView) {
        this.navDrawer = navDrawer;
        this.urlText = editText;
        this.go = textView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (!URLUtil.isValidUrl(this.urlText.getText().toString())
                || !Patterns.WEB_URL.matcher(this.urlText.getText().toString()).find()) {
            this.go.setTextColor(this.navDrawer.getResources().getColor(R.color.colorlightGray));
        } else {
            this.go.setTextColor(this.navDrawer.getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
