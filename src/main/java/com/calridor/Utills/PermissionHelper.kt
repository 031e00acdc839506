/*
 * Checks and requests the storage permission that fits the device's API level, plus the camera
 * when asked. It uses READ_MEDIA_IMAGES from Android 13, READ_EXTERNAL_STORAGE from Android 10,
 * and both read and write storage below that. checkPermissionStorageAndCam runs its callback at
 * once when everything is already granted, or else asks the system through requestPermission. The
 * activity must forward its permission result to onPermissionCallBack, which runs the second
 * callback with the placement saved by the last check, so the caller can tell which request the
 * grant answers.
 */
package com.calridor.Utills

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import java.util.ArrayList

class PermissionHelper {
    /**
     * Tags a caller passes in so the result callback can tell where a permission request started;
     * the value is only stored and handed back.
     */
    object Placements {
        const val AlphaPermissionPlacement = "AlphaPermissionPlacement"
        const val BravoPermissionPlacement = "BravoPermissionPlacement"
        const val CharliePermissionPlacement = "CharliePermissionPlacement"
        const val DeltaPermissionPlacement = "DeltaPermissionPlacement"
    }

    /**
     * Holds the placement given to the most recent check; onPermissionCallBack passes it back only
     * when the request is granted.
     */
    private var permissionPlacement = Placements.AlphaPermissionPlacement
    companion object {

        /**
         * Both codes are matched in onPermissionCallBack, but requestPermission only ever sends
         * READ_WRITE_CAM_PERMISSION_REQUEST_CODE.
         */
        private const val READ_WRITE_CAM_PERMISSION_REQUEST_CODE = 993
        private const val CONTACTS_PERMISSION_REQUEST_CODE = 9954
    }

    /**
     * Builds a list of only the permissions not yet granted, so the system dialog asks just for
     * those; below Android 10 both storage permissions are added together if either one is
     * missing.
     */
    private fun requestPermission(activity: Activity, context: Context, isCam: Boolean) {
        Log.e("PermissionManagerLocal", "Request")
        val permissions: MutableList<String> = ArrayList()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_MEDIA_IMAGES
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }
        // Camera is checked apart from storage, so when storage is already granted the request can
        // hold just CAMERA.
        if (isCam && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add(Manifest.permission.CAMERA)
        }
        ActivityCompat.requestPermissions(
            activity,
            permissions.toTypedArray(),
            READ_WRITE_CAM_PERMISSION_REQUEST_CODE
        )
    }

    /**
     * isGranted starts from the storage check for this API level and is ANDed with the camera
     * check when isCam is true. For example, on API 33 with READ_MEDIA_IMAGES granted but no
     * camera, isGranted ends false and requestPermission asks only for CAMERA.
     */
    fun checkPermissionStorageAndCam(
        activity: Activity, context: Context, isCam: Boolean = true,
        permissionPlacement: String = Placements.AlphaPermissionPlacement, callback: () -> Unit
    ) {
        // Stored first so the result handler can return it once the system dialog answers.
        this.permissionPlacement = permissionPlacement
        Log.e("PermissionManagerLocal", "Check")
        var isGranted = false
        isGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        }
        if (isCam) {
            isGranted = isGranted && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        }
        // When everything is already granted, the callback runs synchronously and no request is
        // made; otherwise the outcome arrives only through onPermissionCallBack.
        if (isGranted) {
            callback()
        } else {
            requestPermission(activity, context, isCam)
        }
    }

    /**
     * The activity calls this from its own permission-result handler, passing the request code and
     * grant results.
     */
    interface PermissionCallBacks {
        fun onRequestPermissionsResult(
            requestCode: Int, grantResults: IntArray,
            callback: (String) -> Unit
        )
    }

    var onPermissionCallBack: PermissionCallBacks = object : PermissionCallBacks {
        override fun onRequestPermissionsResult(
            requestCode: Int,
            grantResults: IntArray, callback: (String) -> Unit
        ) {
            Log.e("PermissionManagerLocal", "B")
            // Other request codes fall through the when with no effect.
            when (requestCode) {
                READ_WRITE_CAM_PERMISSION_REQUEST_CODE, CONTACTS_PERMISSION_REQUEST_CODE
                -> {
                    // Every requested permission must have been granted
                    val isGranted = grantResults.isNotEmpty() &&
                            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                    Log.e("PermissionManagerLocal", "$isGranted")
                    // An empty grantResults array counts as not granted, and on denial no callback
                    // runs at all, so the caller gets no signal for a refusal.
                    if (isGranted) callback(permissionPlacement)
                }
            }
        }
    }
}
