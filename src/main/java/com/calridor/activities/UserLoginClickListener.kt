/*
 * On a click, hides the keyboard and hands userLogin to CommonClass.checkUrls, then sets both the
 * "facebook" and "google" preferences to false.
 */
package com.calridor.activities

import android.view.View
import com.calridor.Utills.CommonClass

internal class UserLoginClickListener(var login: SignUpandLogin) : View.OnClickListener {
    override fun onClick(v: View) {
        login.hideKeyboards(v)
        try {
            CommonClass.checkUrls(
                login
            ) { login.userLogin() }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

        // These lines run right after checkUrls returns, even if it threw, because that exception
        // is caught above.
        login.editor.putBoolean("facebook", false)
        login.editor.commit()

        login.editor.putBoolean("google", false)
        login.editor.commit()
    }
}
