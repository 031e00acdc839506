/*
 * A single shared Continuation that turns a callable Cloud Functions task result into a String
 * when chained onto that task.
 */
package com.calridor.activities

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.HttpsCallableResult

internal object CloudFunctionContinuation : Continuation<HttpsCallableResult, String> {
    @Throws(Exception::class)
    override fun then(task: Task<HttpsCallableResult>): String {
        return ""
    }
}
