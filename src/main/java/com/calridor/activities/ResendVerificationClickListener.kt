/*
 * Dialog button handler that closes the login dialog, then asks the login screen to resend the
 * verification code to the listener's email.
 */
package com.calridor.activities

import android.content.DialogInterface

internal class ResendVerificationClickListener(var listener: SocialLoginResponseListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        listener.login.dialog.dismiss()
        listener.login.resendVerificationCode(listener.email)
    }
}
