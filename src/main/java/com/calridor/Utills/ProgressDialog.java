/*
 * Wraps one Dialog showing the progress_dialog layout: progrssDialog builds and shows it, and
 * dismisss closes it.
 */
package com.calridor.Utills;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calridor.R;

public class ProgressDialog {
   Dialog progess_dialog;
    TextView tvProcessing;

    public void progrssDialog(Context context) {
        progess_dialog = new Dialog(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.progress_dialog, null);
        tvProcessing = view.findViewById(R.id.tvProcessing);
        progess_dialog.setContentView(view);
        // Not cancelable, so Back or an outside touch cannot close it; only dismisss can.
        progess_dialog.setCancelable(false);
        progess_dialog.show();
    }

    /**
     * progrssDialog must run first, because until then the field is null and this throws
     * NullPointerException.
     */
    public void dismisss(){
        progess_dialog.dismiss();
    }
}
