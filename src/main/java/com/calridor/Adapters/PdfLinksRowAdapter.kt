/*
 * Displays a fixed list of strings as rows of the pdf_report_row layout and sizes each row when it
 * is created. The init block copies the constructor values into properties. onCreateViewHolder
 * then inflates and resizes a row, and onBindViewHolder only sets that row's text.
 */
package com.calridor.Adapters

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calridor.R

class PdfLinksRowAdapter(var context: Context, var activity: Activity, data: ArrayList<String>,
                         widthFactor: Float, width1: Int, startRange: Int) :
        RecyclerView.Adapter<PdfLinksRowAdapter.ViewHolder>() {
    /**
     * Replaced in init by a copy of the constructor list, so later changes to the caller's list do
     * not reach the adapter.
     */
    private var adapterData: ArrayList<String> = ArrayList()
    /**
     * A default only; init overwrites it with the constructor argument.
     */
    private var widthFactor = 1 / 12.0f
    var mInflater: LayoutInflater = LayoutInflater.from(context)
    var width1 = 0
    var startRange = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.pdf_report_row, parent, false)
        val viewHolder = ViewHolder(view)
        resizeInvoiceLayoutHeight1(viewHolder)
        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Holders are not recycled, so each bound row keeps its own view.
        holder.setIsRecyclable(false)
        Log.e("CustomPdfView", "Ada" + adapterData.size + " " + position + " " + adapterData[position])
        holder.pdfRowText.text = adapterData[position]
    }

    override fun getItemCount(): Int {
        return adapterData.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainLayout: LinearLayout = itemView.findViewById(R.id.mainLayout1)
        var pdfRowText: TextView = itemView.findViewById(R.id.pdfRowText)
    }

    /**
     * Runs once per freshly inflated view, so child widths are scaled a single time. For example,
     * a 240 px child with a widthFactor of 0.5 becomes 120 px, while the row itself is set to
     * width1.
     */
    private fun resizeInvoiceLayoutHeight1(holder: ViewHolder) {
        holder.mainLayout.layoutParams.width = width1
        val count = holder.mainLayout.childCount
        for (i in 0 until count) {
            val view = holder.mainLayout.getChildAt(i)
            view.layoutParams.width = (view.layoutParams.width * widthFactor).toInt()
        }
    }

    init {
        this.adapterData = ArrayList(data)
        this.widthFactor = widthFactor
        this.width1 = width1
        this.startRange = startRange
    }
}
