/*
 * Shows a list of ProcessHistory records as rows, each with content text, two rounded percentages
 * and a converted date, and reports row taps through the OnClick callback. Callers fill the list
 * with addAdapterData or setDummyData, read single rows back with getData and empty it with
 * clearData. processCounter is added to the row count only by getItemCountWithProcessRunning.
 */
package com.calridor.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calridor.KotlinExtensions.getDate
import com.calridor.KotlinExtensions.getRoundOffDecimals
import com.calridor.KotlinExtensions.setDateWithGMTToLocalTimeConversion
import com.calridor.KotlinExtensions.setTextSimple
import com.calridor.Model.ProcessHistory
import com.calridor.R

class OldProcessAdapter(var context: Context) : RecyclerView.Adapter<OldProcessAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Grows only by appending and is never replaced, so calling addAdapterData on a non-empty
     * adapter keeps the earlier rows ahead of the new ones.
     */
    private var adapterData = ArrayList<ProcessHistory>()
    /**
     * Not changed inside this class; callers set it, and it is used only as an offset in
     * getItemCountWithProcessRunning.
     */
    var processCounter = 0
    var onClickInterface: OnClick? = null

    interface OnClick {
        fun onClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.old_process_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.description.text = adapterData[position].content
        // Each percentage goes through getRoundOffDecimals and then gets a percent sign appended
        // before it is displayed.
        holder.plagiarizedPercentage.setTextSimple(adapterData[position].plagiarizedPercentage.getRoundOffDecimals() + "%")
        holder.uniquePercentage.setTextSimple(adapterData[position].uniquePercentage.getRoundOffDecimals() + "%")

        holder.date.setDateWithGMTToLocalTimeConversion(adapterData[position].date.getDate())

        // Passes the adapter position captured at bind time; nothing happens when onClickInterface
        // is null.
        holder.mainLayout.setOnClickListener { onClickInterface?.onClick(position) }
    }

    override fun getItemCount(): Int {
        return adapterData.size
    }

    fun addAdapterData(data: ArrayList<ProcessHistory>) {
        adapterData.addAll(data)
        notifyDataSetChanged()
    }

    fun setDummyData() {
        // Appends seven records filled by initializeDummyData after any rows already present.
        for (i in 0 until 7) {
            val history = ProcessHistory()
            history.initializeDummyData()
            adapterData.add(history)
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until itemCount.
     */
    fun getData(position: Int): ProcessHistory {
        return adapterData[position]
    }

    fun clearData() {
        adapterData.clear()
        notifyDataSetChanged()
    }

    fun getItemCountWithProcessRunning(): Int {
        // For example, 5 rows and a processCounter of 2 give 7, while the RecyclerView itself
        // still sees only the 5 rows from getItemCount.
        return itemCount + processCounter
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainLayout: LinearLayout = itemView.findViewById(R.id.oldProcessRowMainLayout)
        var date: TextView = itemView.findViewById(R.id.oldProcessRowDate)
        var description: TextView = itemView.findViewById(R.id.oldProcessRowDescription)
        var plagiarizedPercentage: TextView = itemView.findViewById(R.id.oldProcessRowPlagiarizedPercentage)
        var uniquePercentage: TextView = itemView.findViewById(R.id.oldProcessRowUniquePercentage)
    }
}
