/*
 * Dialog button handler that closes the dialog reached through the wrapped listener's login field,
 * whichever button was pressed.
 */
package com.calridor.activities

import android.content.DialogInterface

internal class DismissDialogClickListener(var listener: SocialLoginResponseListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        listener.login.dialog.dismiss()
    }
}
