/*
 * Shows a list of accounts as rows with a name, a remaining-queries count, a platform logo and a
 * radio button, so the user can pick one account. The constructor copies the given list, and each
 * row binding reads that copy along with the shared selectedPosition. Clicking a row's radio
 * button stores its position and redraws every row, so only one stays checked. Callers read the
 * choice through getSelectedAccount and the summed counts through getTotalRemainingQueries.
 */
package com.calridor.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.calridor.KotlinExtensions.setTextSimple
import com.calridor.Model.User
import com.calridor.R

import java.util.ArrayList
import java.util.Locale

class ShowMultipleAccountAdapter(context: Context, data: ArrayList<User>) :
    RecyclerView.Adapter<ShowMultipleAccountAdapter.ViewHolder>() {
    private var adapterData = ArrayList<User>()
    var context: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Index into adapterData of the checked row, starting at the first row.
     */
    var selectedPosition = 0

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userName: TextView = itemView.findViewById(R.id.showMultiAccountsRowUsername)
        var description: TextView = itemView.findViewById(R.id.showMultiAccountsRowDescription)
        var logo: ImageView = itemView.findViewById(R.id.showMultiAccountsRowLogo)
        var radioButton: RadioButton = itemView.findViewById(R.id.showMultiAccountsRowRadioButton)

    }

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(
            R.layout.show_multi_accounts_row_layout,
            parent,
            false
        )
        return ViewHolder(view)
    }

    // binds the account data to the views in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.userName.text = adapterData[position].username
        holder.description.setTextSimple(": ${adapterData[position].remaining_queries}")
        // Clears the recycled view's old background before the new one is set.
        holder.logo.background = null
        // Platform is matched case-insensitively: "Android" gets the Android logo and any other
        // value gets the Apple logo.
        if (adapterData[position].platform.lowercase(Locale.ROOT) == "mac") {
            holder.logo.setBackgroundResource(R.drawable.apple_logo)
        } else if (adapterData[position].platform.lowercase(Locale.ROOT) == "android") {
            holder.logo.setBackgroundResource(R.drawable.android_logo)
        } else {
            holder.logo.setBackgroundResource(R.drawable.apple_logo)
        }
        // Rows are recycled, so the check state is set on every bind, not only on click.
        holder.radioButton.isChecked = selectedPosition == position
        holder.radioButton.setOnClickListener {
            selectedPosition = position
            notifyDataSetChanged()
        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        return adapterData.size
    }

    init {
        adapterData = ArrayList(
            data
        )
    }

    /**
     * The list must hold a row at selectedPosition, or the lookup throws.
     */
    fun getSelectedAccount(): User {
        return adapterData[selectedPosition]
    }


    fun getTotalRemainingQueries(): Int {
        var totalRemaining = 0
        for (account in adapterData) {
            // Counts that are empty or not integers add nothing, so "12", "", "x" and "3" give 15.
            if (account.remaining_queries != "")
                try {
                    totalRemaining += account.remaining_queries.toInt()
                } catch (e: Exception) {
                }

        }
        return totalRemaining
    }


}
