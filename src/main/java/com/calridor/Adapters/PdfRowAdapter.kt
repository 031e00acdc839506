/*
 * Displays DataModel rows in the pdf_report_row layout, showing each query and choosing its text
 * color from the unique and plag strings. The init block copies the constructor values into
 * properties, and onCreateViewHolder inflates a row and scales it once. onBindViewHolder then sets
 * the row's text and color.
 */
package com.calridor.Adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calridor.Model.DataModel
import com.calridor.R

class PdfRowAdapter(var context: Context, var activity: Activity, data: ArrayList<DataModel>,
                    widthFactor: Float, width1: Int, startRange: Int) :
        RecyclerView.Adapter<PdfRowAdapter.ViewHolder>() {
    /**
     * Holds a copy made in init, so the caller's list is not shared.
     */
    private var adapterData: ArrayList<DataModel> = ArrayList()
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
        // Recycling is turned off, so each row view is bound to only one position.
        holder.setIsRecyclable(false)
        holder.pdfRowText.text = adapterData[position].query

        // change color
        var unique = adapterData[position].unique
        // An exact, case-sensitive match on "false" selects the first color regardless of plag. A
        // null unique throws NullPointerException at the !! before any color is set.
        if (unique!!.contentEquals("false")) {
            holder.pdfRowText.setTextColor(Color.parseColor("#ED3237"))
        } else {
            var plag = adapterData[position].plag
            // Reached only when unique is not "false". A plag of exactly "0" picks the second
            // color, any other text such as "0.0" falls through to black, and a null plag throws.
            if (plag!!.contentEquals("0")) {
                holder.pdfRowText.setTextColor(Color.parseColor("#1CBC59"))
            } else {
                holder.pdfRowText.setTextColor(Color.parseColor("#000000"))
            }
        }
    }

    override fun getItemCount(): Int {
        return adapterData.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainLayout: LinearLayout = itemView.findViewById(R.id.mainLayout1)
        var pdfRowText: TextView = itemView.findViewById(R.id.pdfRowText)
    }

    /**
     * Sets the row width to width1 and multiplies each child's layout width by widthFactor. For
     * example, a width1 of 900 and a 120 px child with a factor of 0.5 give a 900 px row holding a
     * 60 px child.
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
