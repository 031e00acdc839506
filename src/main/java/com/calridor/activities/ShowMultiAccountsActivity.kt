/*
 * Lists the User accounts passed in the launching Intent through a ShowMultipleAccountAdapter and,
 * on Next, forwards the selected one to ChangePasswordSyncAccounts. The forwarded User is built
 * from the adapter's selection, gets the adapter's total remaining queries and travels with any
 * social login details read at start.
 */
package com.calridor.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.calridor.Adapters.ShowMultipleAccountAdapter
import com.calridor.Model.User
import com.calridor.R
import com.calridor.Utills.CommonClass

class ShowMultiAccountsActivity : AppCompatActivity() {

    private lateinit var multiAccountsAdapter : ShowMultipleAccountAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_multi_accounts)

        val userArray = intent.getSerializableExtra(CommonClass.constUserArray) as ArrayList<User>
        for (userElement in userArray) {
            Log.e("ApiResult", "1 " + Gson().toJson(userElement))
        }

        var socialKey = ""
        var socialUserName = ""
        // The social medium extra must be present, since !! throws otherwise; an empty string
        // means no social login, and only a non-empty value requires the key and user name extras
        // too.
        val socialMedium = intent.getStringExtra(CommonClass.constSocialMedium)!!
        if (socialMedium.isNotEmpty()){
            socialKey = intent.getStringExtra(CommonClass.constSocialKey)!!
            socialUserName = intent.getStringExtra(CommonClass.constSocialUserName)!!
        }

        multiAccountsAdapter = ShowMultipleAccountAdapter(this,userArray)
        findViewById<RecyclerView>(R.id.showMultiAccountsRecyclerView).adapter = multiAccountsAdapter

        findViewById<Button>(R.id.showMultiAccountsNext).setOnClickListener {
            val changesAccountIntent = Intent(this, ChangePasswordSyncAccounts::class.java)
            val selectedAccount = multiAccountsAdapter.getSelectedAccount()
            val modifiedUser = User(selectedAccount)
            // The forwarded user carries the adapter's total remaining queries as a string, not
            // the selected account's own count.
            modifiedUser.remaining_queries = multiAccountsAdapter.getTotalRemainingQueries().toString()
            changesAccountIntent.putExtra(CommonClass.constUserObject, modifiedUser)
            changesAccountIntent.putExtra(CommonClass.constSocialMedium, socialMedium)
            // Same condition as at start, so the social key and user name are sent only when a
            // social medium was given.
            if (socialMedium.isNotEmpty()){
                changesAccountIntent.putExtra(CommonClass.constSocialKey, socialKey)
                changesAccountIntent.putExtra(CommonClass.constSocialUserName, socialUserName)
            }
            // This screen is not finished, so Back from the next screen returns to the account
            // list.
            startActivity(changesAccountIntent)
            Log.e("ApiResult", Gson().toJson(modifiedUser))
        }
    }
}
