/*
 * Fills a dialog of four plan rows, each row made of a words, a price and a save TextView, kept in
 * three lists indexed basic, standard, pro, enterprise. The assign methods write their four values
 * into those lists by index. reAssignDataFromPaperBook reads every value back from the default
 * Paper book and calls them in a fixed order. That order matters: assignFreeWords must come before
 * assignFreeTrialTime, which puts freeTrialWords into its text. assignSaveText must also come
 * first, since a trial text replaces the save text of its row.
 */
package com.calridor.customViews

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import com.calridor.R
import com.calridor.Utills.CommonClass
import com.calridor.Utills.changeTextViewTint
import io.paperdb.Paper

/**
 * The four plans (basic, standard, pro, enterprise) with their words, prices and savings; a plan
 * with a free trial shows the trial words in red instead of its saving, as NewProScreen does.
 */
class SubscriptionPlansDialog(var c: Activity) : Dialog(c) {
    /**
     * Only read by assignFreeTrialTime. It stays 0 until assignFreeWords sets it, so a trial text
     * built before then starts with 0.
     */
    private var freeTrialWords = 0

    init {
        // The views exist before the dialog is first shown, so the assign calls work at any time.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_subscription_plans)
    }

    /**
     * Property initializers run in the order written, after the init block above, so
     * setContentView has already run when these lookups happen. Placed above init, they would find
     * no views.
     */
    private val words = listOf(R.id.subPlansBasicWords, R.id.subPlansStandardWords, R.id.subPlansProWords, R.id.subPlansEnterpriseWords)
        .map { findViewById<TextView>(it) }
    private val prices = listOf(R.id.subPlansBasicPrice, R.id.subPlansStandardPrice, R.id.subPlansProPrice, R.id.subPlansEnterprisePrice)
        .map { findViewById<TextView>(it) }
    private val saves = listOf(R.id.subPlansBasicSave, R.id.subPlansStandardSave, R.id.subPlansProSave, R.id.subPlansEnterpriseSave)
        .map { findViewById<TextView>(it) }

    fun showDialog() {
        // Skips showing on a finishing activity and does nothing when the dialog is already shown,
        // so a second call shows nothing new.
        if (!c.isFinishing && !isShowing) show()
    }

    fun dismissDialog() {
        if (isShowing) dismiss()
    }

    /**
     * Joins the trial words, the price and three string resources with single spaces. For example,
     * "500" and "USD 9.99" give 500, the str_words_in_free_trial text, the then text, USD 9.99 and
     * the per_month_after_trial_ends text, in that order.
     */
    fun getFreeTrialText_2(trialWords: String, price: String): String =
        trialWords + " " + c.getString(R.string.str_words_in_free_trial) + " " + c.getString(R.string.then) + " " +
                price + " " + c.getString(R.string.per_month_after_trial_ends)

    fun assignWords(basicWords: Int, standardWords: Int, proWords: Int, enterpriseWords: Int) {
        // Each count gets a fixed English " words" suffix, so 2000 becomes "2000 words".
        listOf(basicWords, standardWords, proWords, enterpriseWords).forEachIndexed { i, w -> words[i].text = "$w words" }
    }

    fun assignPrice(basicPrice: String, standardPrice: String, proPrice: String, enterprisePrice: String) {
        val month = c.getString(R.string._month)
        // The month text is appended with no space, so any separator must be part of that string
        // or of the price.
        listOf(basicPrice, standardPrice, proPrice, enterprisePrice).forEachIndexed { i, p -> prices[i].text = p + month }
    }

    /** Basic is the reference plan of the savings, so it shows its label instead. */
    fun assignSaveText(standardSave: String, proSave: String, enterpriseSave: String) {
        listOf(c.getString(R.string.basic), standardSave, proSave, enterpriseSave).forEachIndexed { i, s -> saves[i].text = s }
    }

    fun assignFreeWords(freeTrialWords: Int) {
        // Only stores the count; no view changes until assignFreeTrialTime uses it.
        this.freeTrialWords = freeTrialWords
    }

    /** Each plan with a trial period gets the trial text in place of its saving. */
    fun assignFreeTrialTime(
        basicTrial: String, standardTrial: String, proTrial: String, enterpriseTrial: String,
        basicPrice: String, standardPrice: String, proPrice: String, enterprisePrice: String
    ) {
        val planPrices = listOf(basicPrice, standardPrice, proPrice, enterprisePrice)
        listOf(basicTrial, standardTrial, proTrial, enterpriseTrial).forEachIndexed { i, trial ->
            c.changeTextViewTint(saves[i], trial.isNotEmpty())
            // The price passed here lacks the month text that assignPrice appends.
            if (trial.isNotEmpty()) saves[i].text = getFreeTrialText_2("$freeTrialWords", planPrices[i])
        }
    }

    /** Shows what the screens last saved to Paper (their updateSaveHeadingText). */
    fun reAssignDataFromPaperBook() {
        val book = Paper.book()
        // A space always follows the currency, so with nothing stored a price reads as " 0.0".
        // With USD and 9.99 stored, it reads "USD 9.99".
        val currency = book.read(CommonClass.constPriceCurrency, "") + " "
        // One list of formatted prices feeds both assignPrice and the trial texts, so both show
        // the same figure.
        val planPrices = listOf(
            CommonClass.constBasicPlanPrice, CommonClass.constStandardPlanPrice,
            CommonClass.constProPlanPrice, CommonClass.constEnterprisePlanPrice
        ).map { currency + book.read(it, 0.0) }
        assignWords(
            book.read(CommonClass.constBasicPlanWords, 0), book.read(CommonClass.constStandardPlanWords, 0),
            book.read(CommonClass.constProPlanWords, 0), book.read(CommonClass.constEnterprisePlanWords, 0)
        )
        assignPrice(planPrices[0], planPrices[1], planPrices[2], planPrices[3])
        assignSaveText(
            book.read(CommonClass.constStandardPlanSaveHeading, ""), book.read(CommonClass.constProPlanSaveHeading, ""),
            book.read(CommonClass.constEnterprisePlanSaveHeading, "")
        )
        // Set before assignFreeTrialTime, which puts this count into its text.
        assignFreeWords(book.read(CommonClass.constFreeTrialWords, 0))
        // Run last, since a trial text overwrites the save text written by assignSaveText.
        assignFreeTrialTime(
            book.read(CommonClass.constBasicPlanFreeTrial, ""), book.read(CommonClass.constStandardPlanFreeTrial, ""),
            book.read(CommonClass.constProPlanFreeTrial, ""), book.read(CommonClass.constEnterprisePlanFreeTrial, ""),
            planPrices[0], planPrices[1], planPrices[2], planPrices[3]
        )
    }
}
