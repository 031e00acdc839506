/*
 * On a click, passes CommonClass.checkUrls the login activity and a block that starts a Facebook
 * login asking for public_profile and email read permissions.
 */
package com.calridor.activities

import android.view.View
import com.facebook.login.LoginManager
import com.calridor.Utills.CommonClass
import java.util.Arrays

internal class FacebookLoginButtonClickListener(val login: SignUpandLogin) : View.OnClickListener {
    override fun onClick(view: View?) {
        CommonClass.checkUrls(login,
            { LoginManager.getInstance().logInWithReadPermissions(login, Arrays.asList("public_profile", "email")) }
        )
    }
}
