// The view properties that kotlinx.android.synthetic generated for layout
// activity_confirm_forgot_pass (the plugin cannot run in this build), for the names
// ConfirmForgotPassActivity uses.
package kotlinx.android.synthetic.main.activity_confirm_forgot_pass

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.calridor.R

/**
 * Like the other view properties here, each read searches the current window afresh. On a screen
 * whose layout lacks the id, the lookup finds nothing.
 */
val Activity.confirmForgotPassChangePassword: View get() = findViewById(R.id.confirmForgotPassChangePassword)
val Activity.confirmForgotPassResendCode: View get() = findViewById(R.id.confirmForgotPassResendCode)
/**
 * The code, new-password and confirm fields are typed as EditText, so callers can read and set
 * their text directly; the test types into them by the same ids.
 */
val Activity.confirmForgotPassCodeText: EditText get() = findViewById(R.id.confirmForgotPassCodeText)
val Activity.confirmForgotPassNewPassText: EditText get() = findViewById(R.id.confirmForgotPassNewPassText)
val Activity.confirmForgotPassConfirmPassText: EditText get() = findViewById(R.id.confirmForgotPassConfirmPassText)
/**
 * These two resolve to ImageView, so a view of another class under these ids fails with a cast
 * error when read.
 */
val Activity.confirmForgotPassNewPassEyeIcon: ImageView get() = findViewById(R.id.confirmForgotPassNewPassEyeIcon)
val Activity.confirmForgotPassConfirmPassEyeIcon: ImageView get() = findViewById(R.id.confirmForgotPassConfirmPassEyeIcon)
