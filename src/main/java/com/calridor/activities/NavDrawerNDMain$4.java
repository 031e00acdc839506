package com.calridor.activities;

import android.content.DialogInterface;

import com.calridor.R;
import com.calridor.Utills.CommonClass;

/**
 * Dialog button handler that clears the main text field. The analytics event is logged before the
 * text is cleared.
 */
class NavDrawerNDMain$4 implements DialogInterface.OnClickListener {
    final NavDrawerNDMain navDrawer;

    NavDrawerNDMain$4(NavDrawerNDMain navDrawer) {
        this.navDrawer = navDrawer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CommonClass.logFirebaseViewEvent(this.navDrawer.getString(R.string.event_clearTextBtnMainScreen), this.navDrawer, null);
        this.navDrawer.editText.setText("");
        dialog.cancel();
    }
}
