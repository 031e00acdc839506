/*
 * Keeps one dialog per activity so repeated show calls do not stack dialogs. showDialog builds a
 * new one only when none is showing and the activity is not finishing, and dismissDialog closes
 * only one that is showing.
 */
package com.calridor.Utills;

import android.app.Activity;
import android.app.Dialog;

/**
 * The "processing" dialog of CommonClass.showAndProgressDialog, shown and dismissed on demand.
 */
public class LoaderDialog {
    private final Activity activity;
    private Dialog dialog;

    public LoaderDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        if ((dialog == null || !dialog.isShowing()) && !activity.isFinishing())
            dialog = CommonClass.showAndProgressDialog(activity);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
