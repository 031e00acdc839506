// The view properties that kotlinx.android.synthetic generated for layout
// activity_change_password_sync_accounts (the plugin cannot run in this build), for the names
// ChangePasswordSyncAccounts uses.
package kotlinx.android.synthetic.main.activity_change_password_sync_accounts

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.calridor.R

/**
 * Each property runs findViewById on the activity's window every time it is read, with no caching.
 * The properties are available on any Activity, not only ChangePasswordSyncAccounts.
 */
val Activity.changePassSyncAccountsSkip: View get() = findViewById(R.id.changePassSyncAccountsSkip)
val Activity.changePassSyncAccountsChangePassword: View get() = findViewById(R.id.changePassSyncAccountsChangePassword)
/**
 * The declared type is what the generic findViewById returns, so a view of another class under
 * this id fails with a cast error when read.
 */
val Activity.changePassSyncAccountsNewPassText: EditText get() = findViewById(R.id.changePassSyncAccountsNewPassText)
val Activity.changePassSyncAccountsConfirmPassText: EditText get() = findViewById(R.id.changePassSyncAccountsConfirmPassText)
val Activity.changePassSyncAccountsNewPassEyeIcon: ImageView get() = findViewById(R.id.changePassSyncAccountsNewPassEyeIcon)
val Activity.changePassSyncAccountsConfirmPassEyeIcon: ImageView get() = findViewById(R.id.changePassSyncAccountsConfirmPassEyeIcon)
