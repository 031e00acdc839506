/*
 * Returns the runtime permissions to request: WRITE_EXTERNAL_STORAGE on API levels 24 through 28
 * inclusive, and an empty array on every other level.
 */
package com.calridor.Utills

import android.Manifest
import android.os.Build

class PermissionManager {
    fun getPermissionList(): Array<String> {
        return if (Build.VERSION.SDK_INT in 24..28) {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
        } else {
            arrayOf(

            )
        }
    }

}
