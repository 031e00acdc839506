/*
 * Builds a bottom-anchored dialog with a transparent background from the pro_dialog layout, with a
 * premium button, a watch-ad button and a close icon. All views and listeners are set up in init,
 * so show and dismiss work right after construction. Each action button reports to the callback
 * and then dismisses, while the close icon only dismisses. A true flag hides the premium button
 * and both extra texts and swaps in a different message.
 */
package com.example.lableprinting.Dialogs

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calridor.R

class ProDialog

    (var activity: Activity, var callBack: ProDialogCallBack, var flag: Boolean) {
    // Assigned in init rather than at declaration, so it is ready before show or dismiss can run.
    var customDialog: AlertDialog
    var btnYes: Button
    var btnNo: Button
    var btnCross: ImageView
    lateinit var dialogText:TextView
    lateinit var textVideo:TextView
    lateinit var text_or:TextView

    fun show() {
        customDialog.show()
    }

    fun dismiss() {
        customDialog.dismiss()
    }

    interface ProDialogCallBack {
        fun proDialogPremium()
        fun proDialogWatchAd()
    }

    init {
        customDialog = AlertDialog.Builder(activity).create()
        val view = LayoutInflater.from(this.activity).inflate(R.layout.pro_dialog, null)
        customDialog.setView(view)
        customDialog.window!!.setGravity(Gravity.BOTTOM)
        customDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        btnYes = view.findViewById(R.id.btn_yes)
        btnNo = view.findViewById(R.id.btn_no)
        btnCross = view.findViewById(R.id.imageView62)
        dialogText = view.findViewById(R.id.textView525)
         textVideo = view.findViewById(R.id.textVideo)
         text_or = view.findViewById(R.id.text_or)

        // With flag true, only the watch-ad button and the close icon stay visible.
        if (flag) {
            btnYes.visibility = View.GONE
            textVideo.visibility = View.GONE
            text_or.visibility = View.GONE
            dialogText.text = activity.getString(R.string.pro_dialog_text1);
        }

        // The callback runs before dismiss, so the dialog is still showing while the caller
        // reacts.
        btnYes.setOnClickListener {
            callBack.proDialogPremium()
            dismiss()

        }
        btnNo.setOnClickListener {
            callBack.proDialogWatchAd()
            dismiss()
        }
        btnCross.setOnClickListener {

            dismiss()
        }
    }
}
