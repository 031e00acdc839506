package com.calridor.Utills

import android.app.Activity
import android.content.Context

import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

import kotlin.jvm.JvmStatic

object InAppReview {
    @JvmStatic
    var tag: String = "InAppReview"
    /**
     * requestReviewInfoObject throws UninitializedPropertyAccessException if createReviewManager
     * has not run first.
     */
    lateinit var manager: ReviewManager
    /**
     * Creates the ReviewManager. This needs to be called before
     * requestReviewInfoObject.
     */
    @JvmStatic
    fun createReviewManager(context: Context) {
        manager = ReviewManagerFactory.create(context)
    }

    /**
     * Requests a ReviewInfo object and launches the Play Store review flow,
     * reporting through the callback whether the flow completed successfully.
     */
    @JvmStatic
    fun requestReviewInfoObject(activity: Activity,callback:(isOpenPlayStore:Boolean)->Unit) {

        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result
                // A successful flow task only means the flow ended. Play Core does not report
                // whether the dialog appeared or a review was left, so true cannot be read that
                // way.
                val flow = manager.launchReviewFlow(activity, reviewInfo) //Open Review rating Dialog here
                flow.addOnCompleteListener { flowTask ->
                    if (flowTask.isSuccessful) {
                        //review flow finished
                        callback.invoke(true)
                    } else {
                        callback.invoke(false)
                        //review flow failed
                    }
                }
            } else {
                // There was some problem, continue regardless of the result.
                callback.invoke(false)
            }
        }
    }
}
