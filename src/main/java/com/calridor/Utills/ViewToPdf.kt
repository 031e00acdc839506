/*
 * Turns a list of Views into a PDF with one page per view, each page sized to that view's width
 * and height. createPdfFromBitmap sends the PDF either to a folder in the app's external cache or
 * to shared storage. Shared storage goes through MediaStore from API 29 and through a plain file
 * under the external storage root before that. All work runs on the calling thread, and the
 * outcome reaches a callback as an error message and null, or null and the File.
 */
package com.calridor.Utills

import android.content.ContentValues
import android.content.Context
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.os.Build
import android.os.Environment
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import android.provider.MediaStore
import android.util.Log
import android.view.View
import com.calridor.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class ViewToPdf(context: Context) {

    var context: Context = context

    private var path1: String? = null
    private var fileName1: String? = null

    /**
     * Renders the pages and hands the document to the writer for the running API level. Any
     * exception is reported as its message with a null file, and the finally block closes the
     * document whether or not writing succeeded.
     */
    private fun savePdfFileToLocalStorage(
        bitmapArray: ArrayList<View>,
        path: String,
        fileName: String,
        callback: (String?,File?) -> Unit
    ) {

        var document: PdfDocument? = null
        try {
            fileName1 = fileName
            path1 = path

            // Each page takes its size from the explicit PageInfo given to startPage below, so
            // these media and margin settings do not set page dimensions.
            val attr: PrintAttributes = PrintAttributes.Builder()
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(PrintAttributes.Resolution("zooey", "print", 595, 842))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build()
            document = PrintedPdfDocument(context, attr)

            for (index in bitmapArray.indices) {

                // PageInfo.Builder throws on a width or height of zero, as for a view not yet laid
                // out. The catch below reports it here, but in the cache route it propagates to
                // the caller. Page numbers start at 0.
                val pageInfo: PdfDocument.PageInfo = PdfDocument.PageInfo.Builder(bitmapArray[index].width,bitmapArray[index].height, index).create()
                val pdfPage: PdfDocument.Page = document.startPage(pageInfo)
                val canvas: Canvas = pdfPage.canvas
                bitmapArray[index].draw(canvas)
                document.finishPage(pdfPage)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveThroughMediaStore(fileName, path, document) { errorMessage, createdFile ->
                    callback(errorMessage,createdFile)
                }
            } else {
                saveToExternalStorage(fileName, path, document) { errorMessage, createdFile ->
                    callback(errorMessage,createdFile)
                }
            }
        } catch (e: Exception) {
            Log.e("PdfCreation", "CallbackB "+e.message)
            callback(e.message,null)
        } finally {
            document?.close()
        }

    }

    /**
     * Only an IOException from writing is caught here, so a failure while building pages is thrown
     * to the caller instead of reaching the callback.
     */
    private fun createPdfFromBitmapTemporary(
        bitmapArray: ArrayList<View>,
        path: String,
        fileName: String,
        callback: (String?, File?) -> Unit
    ) {
        Log.e("CreatePdf", "hello")
        fileName1 = fileName
        path1 = path

        val attr: PrintAttributes = PrintAttributes.Builder()
            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("zooey", "print", 595, 842))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()
        var document = PrintedPdfDocument(context, attr)

        for (index in bitmapArray.indices) {

            val pageInfo = PdfDocument.PageInfo.Builder(bitmapArray[index].width,bitmapArray[index].height, index).create()
            val pdfPage = document.startPage(pageInfo)
            val canvas = pdfPage.canvas
            bitmapArray[index].draw(canvas)
            document.finishPage(pdfPage)
        }

        Log.e("CreatePdf", "d")

        // For path "reports" and fileName "a.pdf" this is <external cache>/reports/a.pdf.
        val filePath = context.externalCacheDir.toString() + "/" + path + "/" + fileName
        val file = File(filePath)
        Log.e("CreatePdf", "e")

        var isFileCraeted = true
        // The folder is prepared only when the target file is absent. A missing folder is made
        // with mkdir, which creates one level only. An existing folder is emptied of its files,
        // deleted and made again, so other files in path are removed. If the file already exists,
        // it is overwritten and the folder is left alone.
        if (!file.exists()) {
            Log.e("CreatePdf", "g")
            val filePath = context.externalCacheDir.toString() + "/" + path
            val directory = File(filePath)
            if (!directory.exists()) {
                Log.e("CreatePdf", "F")
                isFileCraeted = directory.mkdir()
            } else {
                Log.e("CreatePdf", "h")
                if (directory.isDirectory) {
                    val children = directory.list()
                    if (children != null) {
                        for (i in children.indices) {
                            File(directory, children[i]).delete()
                        }
                    }
                    Log.e("CreatePdf", "i")
                }
                directory.delete()
                directory.mkdir()
                Log.e("CreatePdf", "j")
            }
        }

        // This is false only when a missing folder could not be created, which reports a string
        // resource message.
        if (isFileCraeted) {
            try {
                // use closes the stream even when writeTo throws.
                FileOutputStream(file).use { document.writeTo(it) }
                callback.invoke(null, file)
            } catch (e: IOException) {
                e.printStackTrace()
                callback.invoke(e.message, null)
            }
        } else {
            callback.invoke(context.getString(R.string.str_folder_creation_issue), null)
        }
        document.close()
    }

    /**
     * isTemporary chooses the cache route over shared storage, and in both cases the callback has
     * run before this method returns.
     */
    fun createPdfFromBitmap(
        isTemporary: Boolean,
        viewArray: ArrayList<View>,
        path: String,
        name: String,
        callback: (String?, File?) -> Unit
    ) {
        if (isTemporary) {
            Log.e("CreatePdf", "helloA")
            createPdfFromBitmapTemporary(viewArray, path, name) { errorMessage, createdFile ->
                callback.invoke(errorMessage,createdFile)
            }
        } else {
            Log.e("CreatePdf", "hellB")
            savePdfFileToLocalStorage(viewArray, path, name) { errorMessage, createdFile ->
                callback.invoke(errorMessage,createdFile)
            }
        }
    }

    /**
     * Inserts a PDF entry into the primary external MediaStore volume under Download/path and
     * streams the document through the returned content Uri. The File passed on success is only
     * composed from the same relative path. A null resolver, a failed insert or a null stream all
     * end in "outPutStreamNull". The document is closed by the caller's finally, not here.
     */
    private fun saveThroughMediaStore(
        fileName: String,
        path: String,
        document: PdfDocument,
        callback: (String?, File?) -> Unit
    ) {
        var fos: OutputStream? = null
        var file: File? = null
        var downloadsDir: File

        val resolver = context.contentResolver
        if (resolver != null) {
            // DIRECTORY_DOWNLOADS is a relative folder name, so path "reports" gives the relative
            // path Download/reports used for RELATIVE_PATH below.
            downloadsDir = File("${Environment.DIRECTORY_DOWNLOADS}",path)
            // The callback gets the written document, Download/path/fileName on the primary storage.
            file = File(Environment.getExternalStorageDirectory(), "$downloadsDir/$fileName")

            val contentValues = ContentValues()
            // MediaStore receives fileName unchanged, as the pre-Q branch does.
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, downloadsDir.toString())
            val pdfUri = resolver.insert(MediaStore.Files.getContentUri("external_primary"), contentValues)
            fos = pdfUri?.let { resolver.openOutputStream(it) }
        }

        if (fos != null) {
            fos.use { document.writeTo(it) }
            Log.e("PdfCreation", "CallbackC")
            callback(null,file)
        } else {
            Log.e("PdfCreation", "CallbackD")
            callback("outPutStreamNull",null)
        }
    }

    /**
     * Writes straight to <external storage root>/path/fileName before API 29. Unlike the cache
     * route, it never empties the folder. It creates only a missing last level, writes the file in
     * place and closes the document itself.
     */
    private fun saveToExternalStorage(
        fileName: String,
        path: String,
        document: PdfDocument,
        callback: (String?, File?) -> Unit
    ) {
        val filePath = Environment.getExternalStorageDirectory().toString() + "/" + path + "/" + fileName
        val file = File(filePath)
        var isFileCraeted = true
        if (!file.exists()) {
            val filePath = Environment.getExternalStorageDirectory().toString() + "/" + path
            val directory = File(filePath)
            isFileCraeted = if (!directory.exists()) {
                directory.mkdir()
            } else {
                true
            }
        }

        if (isFileCraeted) {
            try {
                FileOutputStream(file).use { document.writeTo(it) }
                callback.invoke(null, file)
            } catch (e: IOException) {
                e.printStackTrace()
                callback.invoke(e.message, null)
            }
        } else {
            callback.invoke(context.getString(R.string.str_folder_creation_issue), null)
        }

        document.close()
    }

}
