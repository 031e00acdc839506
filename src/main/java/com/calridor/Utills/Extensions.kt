/*
 * Top-level helpers for an Android UI: a connectivity check, single-selection of views, a
 * conditional red tint, a pair of start and end dates for a trial, and restyling of four plan
 * cards so one looks highlighted. The functions share no state and may be called in any order;
 * three of the five are Context extensions so they can resolve colors, drawables and system
 * services.
 */
package com.calridor.Utills

import android.content.Context
import android.content.res.ColorStateList
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calridor.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Returns false when the active network has no capabilities object; true only means the network
 * declares NET_CAPABILITY_INTERNET, which is not a check that access actually works.
 */
fun Context.isConnected(): Boolean {
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = connectivityManager.activeNetwork
    val capabilities = connectivityManager.getNetworkCapabilities(network)
    return (capabilities != null &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
}

/**
 * The first argument becomes selected and every later one deselected, so the caller must pass the
 * chosen view first; with no arguments nothing changes.
 */
fun selectCheckbox(vararg checkBoxes: View) {
    if (checkBoxes.isNotEmpty()) {
        // Select the first checkbox
        checkBoxes[0].isSelected = true

        // Unselect all other checkboxes
        for (i in 1 until checkBoxes.size) {
            checkBoxes[i].isSelected = false
        }
    }
}
/**
 * Only ever applies the red tint; when shouldChangeColor is false the current tint is left as it
 * was, not reset.
 */
fun Context.changeTextViewTint(
    textView: TextView,
    shouldChangeColor: Boolean
) {
    val changeColor =
        ContextCompat.getColor(this, R.color.colorRed)
    if (shouldChangeColor) {
        textView.backgroundTintList = ColorStateList.valueOf(changeColor)
    }
}
fun getFormattedDates(trialDays: Int): Pair<String, String> {
    val dateFormat = SimpleDateFormat("MMMM d, yyyy", Locale.getDefault())

    // The day count is multiplied as an Int until the final 1000L, so trialDays times 86,400 must
    // fit an Int; for 7 days the offset is 604,800,000 ms.
    val endTimeMillis = System.currentTimeMillis() + (trialDays * 24 * 60 * 60 * 1000L)

    val startDate = dateFormat.format(Date(System.currentTimeMillis()))
    val endDate = dateFormat.format(Date(endTimeMillis))

    return Pair(startDate, endDate)
}
/**
 * Colors follow argument position, not which view is selected: the first plan, price and
 * word-count labels turn black and the other three of each light grey, so the caller must pass the
 * selected card's labels first.
 */
fun Context.proButtonClicks(
    selectedView: View,
    unselectedView1: View,
    unselectedView2: View,
    unselectedView3: View,
    tvPlan1: TextView,
    tvPlan2: TextView,
    tvPlan3: TextView,
    tvPlan4: TextView,
    tvPrice1: TextView,
    tvPrice2: TextView,
    tvPrice3: TextView,
    tvPrice4: TextView,
    tvWordCount1: TextView,
    tvWordCount2: TextView,
    tvWordCount3: TextView,
    tvWordCount4: TextView,
) {
    val selectedBgDrawable = ContextCompat.getDrawable(this, R.drawable.pro_selected_bg)
    val unselectedBgDrawable = ContextCompat.getDrawable(this, R.drawable.pro_unselected_bg)

    val highlightColor = ContextCompat.getColor(this, R.color.black)
    val lightGrayColor = ContextCompat.getColor(this, R.color.lightGrey)

    selectedView.background = selectedBgDrawable
    unselectedView1.background = unselectedBgDrawable
    unselectedView2.background = unselectedBgDrawable
    unselectedView3.background = unselectedBgDrawable

    tvPlan1.setTextColor(highlightColor)
    tvPlan2.setTextColor(lightGrayColor)
    tvPlan3.setTextColor(lightGrayColor)
    tvPlan4.setTextColor(lightGrayColor)

    tvPrice1.setTextColor(highlightColor)
    tvPrice2.setTextColor(lightGrayColor)
    tvPrice3.setTextColor(lightGrayColor)
    tvPrice4.setTextColor(lightGrayColor)

    tvWordCount1.setTextColor(highlightColor)
    tvWordCount2.setTextColor(lightGrayColor)
    tvWordCount3.setTextColor(lightGrayColor)
    tvWordCount4.setTextColor(lightGrayColor)
}
