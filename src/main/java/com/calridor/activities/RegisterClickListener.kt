/*
 * On a click, hides the keyboard for the tapped view, then hands registerUserNew to
 * CommonClass.checkUrls; an IllegalArgumentException from that call is only printed.
 */
package com.calridor.activities

import android.view.View
import com.calridor.Utills.CommonClass

internal class RegisterClickListener(var login: SignUpandLogin) : View.OnClickListener {
    override fun onClick(v: View) {
        login.hideKeyboards(v)
        try {
            CommonClass.checkUrls(
                login
            ) { login.registerUserNew() }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

    }

}
