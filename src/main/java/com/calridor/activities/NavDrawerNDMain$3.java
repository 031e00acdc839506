package com.calridor.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler that only closes the dialog, leaving the text untouched.
 */
class NavDrawerNDMain$3 implements DialogInterface.OnClickListener {
    final NavDrawerNDMain navDrawer;

    NavDrawerNDMain$3(NavDrawerNDMain navDrawer) {
        this.navDrawer = navDrawer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
