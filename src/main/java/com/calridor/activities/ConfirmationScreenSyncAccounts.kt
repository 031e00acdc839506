/*
 * Shows a summary for a synced account: it reads the User passed in the launching Intent, writes
 * its total, used and remaining word counts and its remaining queries into four text views, and on
 * Continue moves on to NavDrawerNDMain.
 */
package com.calridor.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.calridor.KotlinExtensions.setTextSimple
import com.calridor.Model.User
import com.calridor.R
import com.calridor.Utills.CommonClass

class ConfirmationScreenSyncAccounts : AppCompatActivity() {
    lateinit var user: User
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirmation_screen_sync_accounts)

        // The extra must be present and hold a User; otherwise the cast throws and the screen
        // fails to open.
        user = intent.getSerializableExtra(CommonClass.constUserObject) as User

        findViewById<TextView>(R.id.confirmScreenSyncAccountsTotalWordsCount).setTextSimple(getString(R.string.str_total_words)+"\n" + user.totalWordsWithCheck + " "+ getString(R.string.words))
        findViewById<TextView>(R.id.confirmScreenSyncAccountsUsedWordsCount).setTextSimple(getString(R.string.str_used_words)+"\n" + user.usedWordsWithCheck + " "+ getString(R.string.words))
        findViewById<TextView>(R.id.confirmScreenSyncAccountsRemainingWordsCount).setTextSimple(getString(R.string.str_remainingWords)+"\n" + user.remainingWordsWithCheck + " "+ getString(R.string.words))
        findViewById<TextView>(R.id.confirmScreenSyncAccountsTotalQueries).setTextSimple(user.remaining_queries +" "+ getString(R.string.str_queries_simple))

        findViewById<Button>(R.id.confirmScreenSyncAccountsContinue).setOnClickListener {
            // finish() after starting the next screen removes this one from the back stack, so
            // Back does not return to the summary.
            startActivity(Intent(baseContext, NavDrawerNDMain::class.java))
            finish()
        }

    }
}
