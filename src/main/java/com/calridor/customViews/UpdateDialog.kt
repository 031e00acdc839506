/*
 * Shows an app-update prompt in one of two modes chosen by cancelableA. In the cancelable mode the
 * cross is visible, back can close it, and either button stores 127 in Paper under
 * CommonClass.versionForNormalUpdate; showDialog then skips the dialog while that value is stored.
 * In the other mode the cross is hidden, nothing is stored and showDialog always shows it.
 */
package com.calridor.customViews

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.calridor.KotlinExtensions.visibleCustom
import com.calridor.R
import com.calridor.Utills.CommonClass
import io.paperdb.Paper

class UpdateDialog internal constructor(var activity: Activity, private var cancelableA: Boolean) :
    Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.update_dialog_layout)

        // Paper is set up again here because its book is written in the click handlers below.
        Paper.init(context)
        setCancelable(cancelableA)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        findViewById<ImageView>(R.id.updateDialogCross).setOnClickListener {
            if (cancelableA) {
                Paper.book().write(CommonClass.versionForNormalUpdate, 127)
            }
            dismiss()
        }

        // Pressing update does not dismiss the dialog, so in the non-cancelable mode it is still
        // there when the user returns from the store page.
        findViewById<TextView>(R.id.updateDialogUpdateNow).setOnClickListener {
            if (cancelableA) {
                Paper.book().write(CommonClass.versionForNormalUpdate, 127)
            }

            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")
                )
            )
        }

        findViewById<ImageView>(R.id.updateDialogCross).visibleCustom(cancelableA)


    }

    object ShowUpdate {
        val DoNotShowUpdate = 1
        val ShowNormalUpdate = 2
        val ShowForceUpdate = 3
    }

    fun showDialog() {
        if (!isShowing) {
            if (!cancelableA) {
                show()
            } else {
                // Paper is set up here as well because showDialog can run before the first show,
                // when onCreate has not run yet.
                Paper.init(context)
                val savedVersion = Paper.book().read<Int>(
                    CommonClass.versionForNormalUpdate,
                    0
                )
                // 127 marks that the user already dismissed this normal update
                if (savedVersion != 127) {
                    show()
                }

            }

        }
    }


}
