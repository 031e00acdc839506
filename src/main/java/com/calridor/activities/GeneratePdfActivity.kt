/*
 * Builds a plagiarism report as a vertical stack of on-screen page views and turns them into a PDF
 * to save or share. onCreate reads the shared result rows and two percentages, and gathers every
 * row's URLs into one links list. It then starts recursiveAssignment, which adds CustomPdfView
 * pages one at a time until the text, the footer and the links have all been placed. The pages
 * collected in viewArray are passed in order to ViewToPdf by downloadPdf or sharePdf, and storage
 * permission is checked before a download.
 */
package com.calridor.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.calridor.Model.DataModel
import com.calridor.R
import com.calridor.Utills.CommonClass
import com.calridor.Utills.PermissionHelper
import com.calridor.Utills.ViewToPdf
import com.calridor.customViews.CustomPdfView
import com.otaliastudios.zoom.ZoomLayout

import kotlin.math.roundToInt

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class GeneratePdfActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * Number of the most recently added page; recursiveAssignment increments it before building
     * each page, so the first page is 1.
     */
    private var page = 0
    /**
     * Set after the first successful share export, so later shares reuse savedUri instead of
     * writing another file.
     */
    private var pdfCreated = false
    private lateinit var screenSize: Point
    private lateinit var listArray: ArrayList<DataModel>
    private lateinit var linksList: ArrayList<String>
    private var plagiarizedPercent: Double = 0.0
    private var uniquePercent: Double = 0.0
    private var savedUri: Uri? = null
    /**
     * Shared across recursive page builds: once any page reports its footer shown, this stays true
     * and no longer holds back the stop check.
     */
    private var footerVisible: Boolean = false
    val path: String = "Plagiarism_checker"
    private val tempPath: String = "tempPC"
    private var viewArray: ArrayList<View> = arrayListOf()

    private var permissionHelper: PermissionHelper =PermissionHelper()
    /**
     * Chooses the storage permission by API level: READ_MEDIA_IMAGES from API 33,
     * READ_EXTERNAL_STORAGE from API 29, and both write and read external storage below that.
     */
    private val permissionList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    else
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_generate_pdf)
        // The result rows come from a static holder in CommonClass rather than from the Intent, so
        // it must be filled before this activity starts.
        listArray = CommonClass.pdfDataArray
        plagiarizedPercent = intent.getSerializableExtra(CommonClass.constPlagiarizedPercent) as Double
        uniquePercent = intent.getSerializableExtra(CommonClass.constUniquePercent) as Double
        // Rounds to two decimals: 37.456 becomes 3745.6, rounds to 3746, then 37.46.
        plagiarizedPercent = ((plagiarizedPercent * 100.0).roundToInt() / 100.0) //2 decimal precision
        uniquePercent = ((uniquePercent * 100.0).roundToInt() / 100.0) //2 decimal precision
        linksList = arrayListOf()
        linksList.clear()
        // Rows with a null urlarray add nothing; the links of all other rows are appended in row
        // order.
        for (x in listArray) {
            if (x.urlarray != null) {
                linksList.addAll(x.urlarray!!)
            }
        }
        screenSize = CommonClass.getScreenSize(this)
        Log.e("ApiResult", "ScreenSize " + screenSize.x)
        findViewById<ZoomLayout>(R.id.templatesZoomLayout).layoutParams.width = screenSize.x
        findViewById<ScrollView>(R.id.templatesScrollView).layoutParams.width = screenSize.x
        findViewById<LinearLayout>(R.id.templatesLayout).layoutParams.width = screenSize.x
        findViewById<LinearLayout>(R.id.templatesLayout).removeAllViews()

        findViewById<ImageView>(R.id.generatePdfDownload).setOnClickListener {
            if (checkPermissions()) {
                downloadPdf()
            }
        }
        findViewById<ImageView>(R.id.generatePdfShare).setOnClickListener {
            permissionHelper.checkPermissionStorageAndCam(this,this,false,"BravoPermissionPlacement") {
            }
            sharePdf()
        }
        findViewById<RelativeLayout>(R.id.generatePdfBack).setOnClickListener { finish() }
         recursiveAssignment(0,0)

    }

    /**
     * Adds one page, then decides after layout whether another is needed, passing the row and link
     * positions reached as the next page's starting points.
     */
    private fun recursiveAssignment(startRange: Int, startRangeLinks: Int) {
        page++
        val view = CustomPdfView(this,this,screenSize.x,page,listArray,linksList,plagiarizedPercent,uniquePercent, startRange)
        findViewById<LinearLayout>(R.id.templatesLayout).addView(view)
        viewArray.add(view)
        // post defers the filling until the view has been laid out, so the resize calls see real
        // sizes; each following page is created only from inside this block, one after another.
        view.post{
            view.resizeInvoiceLayoutHeight1()
            view.resizeEstimatedLayout()
            view.assignInvoiceData()
            val endRange = view.setDataText()
            //linksDrawnCount
            var linksDrawn = 0
            // Links are drawn only on a page whose footer is shown; otherwise linksDrawn stays 0
            // and the next page starts the links from the first one.
            if (view.setFooterVisibility(footerVisible)){
                footerVisible = true
                linksDrawn = view.setDataLinks(startRangeLinks)
            }
            // keep adding pages until all text, the footer and all links are placed
            if (endRange < listArray.size || !footerVisible || linksDrawn < linksList.size) {
                recursiveAssignment(endRange,linksDrawn)
            }
        }
    }

    private fun downloadPdf() {
        val pdf = ViewToPdf(this)
        // The millisecond timestamp gives each download its own file name in the
        // Plagiarism_checker path.
        val file_name = getString(R.string.str_plagiarism_report) + System.currentTimeMillis() + ".pdf"
        pdf.createPdfFromBitmap(false,viewArray, path, file_name) { error, file ->
            if (error == null) {
                Toast.makeText(this,getString(R.string.str_downloaded) + " " +  file, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Something went Wrong", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun sharePdf() {
        if (!pdfCreated) {
            val pdf = ViewToPdf(this)
            val file_name = getString(R.string.str_plagiarism_report) + System.currentTimeMillis() + ".pdf"
            // Writes to the temporary path, then wraps the file in a FileProvider content URI for
            // the receiving app; the share sheet opens only after the export succeeds.
            pdf.createPdfFromBitmap(true,viewArray, tempPath, file_name) { error, file ->
                if (error == null) {
                    pdfCreated = true
                    savedUri = CommonClass.getUriFromFileThroughFileProvider(this, file!!)
                    sharePdfFunc()
                } else {
                    Toast.makeText(this, "Something went Wrong", Toast.LENGTH_SHORT).show()
                }
            }
        }
        else {
            sharePdfFunc()
        }
    }

    private fun openSavedPdf(uriLocal: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uriLocal, "application/pdf")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra(
            Intent.EXTRA_STREAM,
            uriLocal
        )
        try {
            startActivity(Intent.createChooser(intent, "Open file"))
        } catch (e: Exception) {
        }

    }

    private fun sharePdfFunc() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_STREAM, savedUri)
        startActivity(Intent.createChooser(intent, "Share File Using"))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun allPermissionsGranted(): Boolean {
        for (permission in permissionList) {
            if (ContextCompat.checkSelfPermission(baseContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Below API 23 it returns true at once; otherwise, if any permission is missing, it starts the
     * system request and returns false, so the download runs only on a later tap once the
     * permission is granted.
     */
    private fun checkPermissions(): Boolean {
        var permissionResult = true

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!allPermissionsGranted()) {
                ActivityCompat.requestPermissions(this, permissionList, CommonClass.REQUEST_PERMISSION_CODE)
                permissionResult = false
            }
        }
        return permissionResult
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Log.d("myPermission", "allow next working")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Log.d("myPermission", "not allow")
        // When the user has chosen not to be asked again, only the app settings screen can grant
        // the permission, so this opens a dialog leading there.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

}
