/*
 * Lays out one fixed-size report page and decides how many query rows and source links fit on it.
 * The page can hold a header that only the first page shows, percentage labels, a list of rows and
 * a list of links. resizeInvoiceLayoutHeight1 scales the page to an A4 shape and computes scale
 * factors, which start at zero. Those factors then go to the off-screen measuring row and to both
 * adapters, so the resize has to run first. Row placement stores the height the rows used, and
 * both the footer decision and link placement subtract that height. Each placement method returns
 * the index to continue from, and a value above its list size means nothing was placed.
 */
package com.calridor.customViews

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calridor.Adapters.PdfLinksRowAdapter
import com.calridor.Adapters.PdfRowAdapter
import com.calridor.KotlinExtensions.goneView
import com.calridor.KotlinExtensions.isViewVisible
import com.calridor.KotlinExtensions.setTextSimple
import com.calridor.KotlinExtensions.visibleCustom
import com.calridor.KotlinExtensions.visibleView
import com.calridor.Model.DataModel
import com.calridor.R

/**
 * Pages through listData from startRange and through urlsArray from the index passed to
 * setDataLinks. width1 is the target page width in pixels used for the A4 scaling.
 */
class CustomPdfView(
    private var context1: Context?,
    var activity: Activity?,
    var width1: Int,
    var pageType: Int, // 0-> Non First Page, 1->  First Page
    private var listData:ArrayList<DataModel>,
    private var urlsArray:ArrayList<String>,
    private var plagiarizedPercent:Double,
    var uniquePercent:Double,
    var startRange: Int) : LinearLayout(context1) {

    /**
     * Inflation attaches the layout into this view, so this reference is the view itself, and
     * every lookup below searches its inflated children.
     */
    lateinit var rootLayout: View

    /* Properties*/
    private var widthFactor: Float? = 0f
    /**
     * Both factors start at 0 and are set by resizeInvoiceLayoutHeight1 as target size over
     * laid-out size. They scale margins, sizes and the measuring row, and widthFactor is also
     * handed to both adapters.
     */
    private var heightFactor: Float? = 0f

    /* Main Methods-Views */
    private var centerAdapter: PdfRowAdapter? = null
    private var bottomAdapter: PdfLinksRowAdapter? = null
    /**
     * Sum of estimated heights of the rows setDataText placed. It is only written when a row fits,
     * so on a page where none fit it keeps 0, which setDataLinks reads as a page without rows.
     */
    private var recyclerViewHeightAfterItems: Float = 0f
    private var recyclerViewHeightAfterLinks:Float=0f
    private var lastPageCheck:Boolean=false
    private var lastPageCheckLinks:Boolean=false

    private val tag = CustomPdfView::class.java.simpleName

    /* Main Layout, and other Layouts*/
    private  var mainLayout: ViewGroup?=null
    private lateinit var plagiarizedPercentage: TextView
    private lateinit var uniquePercentage: TextView
    private var centerRecyclerView: RecyclerView?=null
    private var bottomRecyclerView: RecyclerView?=null

    private var headerLayout: LinearLayout?=null
    private var bottomHeaderLayout: LinearLayout?=null
    private var bottomBorder:LinearLayout?=null
    private var topHeader:LinearLayout?=null

    /* Estimated View*/
    private var estimatedLinearLayout: LinearLayout?=null
    /**
     * Row layout inflated without being attached, so it is never shown. Its text view is filled
     * and measured to predict each row's height.
     */
    private lateinit var estimatedSubLayout : View
    private var estimatedTextView: TextView?=null

    init {
        Log.e(tag, "urlArraySize"+urlsArray.size)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rootLayout = inflater.inflate(R.layout.custom_pdf_report_view, this, true)

        mainLayout=rootLayout.findViewById(R.id.mainLayout)
        plagiarizedPercentage=rootLayout.findViewById(R.id.plagiarizedPercentage)
        uniquePercentage=rootLayout.findViewById(R.id.uniquePercentage)
        centerRecyclerView=rootLayout.findViewById(R.id.centerRecyclerView)
        bottomRecyclerView=rootLayout.findViewById(R.id.bottomRecyclerView)
        headerLayout=rootLayout.findViewById(R.id.headerLayout)
        bottomHeaderLayout=rootLayout.findViewById(R.id.bottomHeader)
        bottomBorder=rootLayout.findViewById(R.id.bottomBorder)
        topHeader=rootLayout.findViewById(R.id.topHeader)

        initializeEstimatedLayout()
        // Only page type 1 shows headerLayout, matching the free-space formulas that subtract its
        // height only in that case.
        changePageType(pageType)
    }

    /**
     * Places as many listData rows as fit, starting at startRange, and returns the exclusive end
     * index. Free space comes from layout-param heights, so it uses whatever values
     * resizeInvoiceLayoutHeight1 scaled.
     */
    fun setDataText():Int{
        var i=0
        var estimatedHeight: Int
        var estimatedHeightContent=0f
        var positionData:Int=startRange

        // Find estimated free space by LayoutHeight - HeaderHeightOnlyFirstPage - TopHeader - BottomBorder

        var freeSpace=if(pageType==1) mainLayout!!.layoutParams.height - headerLayout!!.layoutParams.height-topHeader!!.layoutParams.height-bottomBorder!!.layoutParams.height
        else mainLayout!!.layoutParams.height -topHeader!!.layoutParams.height-bottomBorder!!.layoutParams.height

        Log.e(tag, "As "+(mainLayout!!.layoutParams.height) +" - "+headerLayout!!.layoutParams.height.toString()+" - "+bottomBorder!!.layoutParams.height)
        Log.e(tag, "As "+freeSpace)
        // A row counts only if the running sum stays below freeSpace. The row that crosses it is
        // left for the next page and ends the loop, since the sum is then at least freeSpace.
        // Example: freeSpace 1000 with rows of 400, 400 and 300 places two rows, stores 800, and
        // stops at 1100.
        while (estimatedHeightContent<freeSpace && positionData<listData.size){

            var estimatedText=listData[positionData].query
            estimatedHeight=getEstimatedHeight(estimatedText, positionData)

            Log.e(tag, "Hello World "+estimatedHeight.toString()+" "+ positionData.toString()+ " "+estimatedHeightContent.toString()+" "+i.toString())
            estimatedHeightContent+=estimatedHeight
            if (estimatedHeightContent<freeSpace){
                recyclerViewHeightAfterItems=estimatedHeightContent
                i++
                positionData++
            }
        }
        Log.e(tag,i.toString()+" "+positionData+" "+freeSpace+" "+startRange)
        var endIndex=0
        // With no row placed, because none remain or the first one is taller than the free space,
        // the index is pushed past listData.size so the branch below sets lastPageCheck. Example:
        // 10 rows and startRange 10 give 25 here, and 40 is returned.
        if(i<1){
            endIndex=startRange+listData.size+5
        }
        else{
            endIndex=startRange+i
        }
        Log.e(tag, "RANGE "+endIndex)
        // The adapter gets a copy of the slice from startRange up to endIndex, together with
        // startRange, widthFactor and the recycler's scaled width.
        if(endIndex<=listData.size && startRange<listData.size) {
            centerAdapter = PdfRowAdapter(
                context1!!,
                activity!!,
                ArrayList(listData.subList(startRange, endIndex)),
                widthFactor!!,
                centerRecyclerView!!.layoutParams.width,
                startRange
            )
            if (centerRecyclerView != null) {
                centerRecyclerView!!.layoutManager = LinearLayoutManager(context1)
            }
            if (centerRecyclerView != null) {
                centerRecyclerView!!.adapter = centerAdapter
            }
        }
        else{
            lastPageCheck=true
            endIndex+=listData.size + 5
        }

        return endIndex
    }

    /**
     * Places links from startRangeLinks in the space left under the placed rows and returns the
     * exclusive end index. bottomHeaderLayout is subtracted only while visible, so
     * setFooterVisibility must run first for the count to match what is shown.
     */
    fun setDataLinks(startRangeLinks: Int):Int{
        var i=0
        var estimatedHeight: Int
        var estimatedHeightLinks=0f

        // Find estimated free space by LayoutHeight - ItemsHeight - BottomHeader - HeaderHeightOnlyFirstPage - TopHeader - BottomBorder
        val bottomHeaderHeight: Int = if(bottomHeaderLayout!!.isViewVisible()){
            bottomHeaderLayout!!.layoutParams.height
        }
        else{
            0
        }

        var freeSpace=if(pageType==1) mainLayout!!.layoutParams.height -recyclerViewHeightAfterItems-bottomHeaderHeight - headerLayout!!.layoutParams.height-topHeader!!.layoutParams.height-bottomBorder!!.layoutParams.height
        else mainLayout!!.layoutParams.height -recyclerViewHeightAfterItems-bottomHeaderHeight-topHeader!!.layoutParams.height-bottomBorder!!.layoutParams.height
        Log.e(tag, "As "+(mainLayout!!.layoutParams.height) +" - "+headerLayout!!.layoutParams.height.toString()+" - "+bottomBorder!!.layoutParams.height)
        Log.e(tag, "As "+freeSpace.toInt())
        var positionLinks:Int=startRangeLinks
        // Uses the same fit rule as for rows, comparing against freeSpace truncated to an Int. A
        // page without rows measures each link with the 1.1 padding, otherwise with 1.13.
        while (estimatedHeightLinks<freeSpace.toInt() && positionLinks<urlsArray.size){
            estimatedHeight = if(recyclerViewHeightAfterItems==0f){
                getEstimatedHeightLinksNew(urlsArray[positionLinks], positionLinks)
            } else{
                getEstimatedHeightLinks(urlsArray[positionLinks], positionLinks)
            }

            Log.e(tag, "Hello A "+estimatedHeight.toString()+" "+ positionLinks.toString()+ " "+estimatedHeightLinks.toString()+" "+i.toString())
            estimatedHeightLinks+=estimatedHeight
            if (estimatedHeightLinks<freeSpace.toInt()){
                recyclerViewHeightAfterLinks=estimatedHeightLinks
                i++
                positionLinks++
            }
        }
        Log.e(tag,i.toString()+" "+positionLinks+" "+freeSpace.toInt().toString()+" "+startRangeLinks)
        var endIndexLinks=0
        // Same overflow rule as setDataText: with no link placed on a page without rows, the
        // returned index exceeds urlsArray.size and lastPageCheckLinks is set. Below rows, the
        // links that do not fit continue on the next page.
        if(i<1 && recyclerViewHeightAfterItems==0f){
            endIndexLinks=startRangeLinks+urlsArray.size+5
        }
        else{
            endIndexLinks=startRangeLinks+i
        }
        Log.e(tag, "RANGE "+endIndexLinks)
        // When rows are present and no link fits, this gets an empty slice, and startRangeLinks
        // itself is returned.
        if(endIndexLinks<=urlsArray.size && startRangeLinks<urlsArray.size) {
            bottomAdapter = PdfLinksRowAdapter(
                context1!!,
                activity!!,
                ArrayList(urlsArray.subList(startRangeLinks, endIndexLinks)),
                widthFactor!!,
                bottomRecyclerView!!.layoutParams.width,
                startRangeLinks
            )
            if (bottomRecyclerView != null) {
                bottomRecyclerView!!.layoutManager = LinearLayoutManager(context1)
            }
            if (bottomRecyclerView != null) {
                bottomRecyclerView!!.adapter = bottomAdapter
            }
        }
        else{
            lastPageCheckLinks=true
            endIndexLinks+=urlsArray.size+5
        }
        return endIndexLinks
    }

    /**
     * Shows the links section only if the space under the rows is at least three bottom-header
     * heights, and returns whether it did. Example: with a 60 px header, 200 px free shows it,
     * while 170 px hides both header and list. The header receives the negation of
     * isAlreadyHeaderVisible while the list is made visible.
     */
    fun setFooterVisibility(isAlreadyHeaderVisible:Boolean):Boolean{
        var footerShown= true
        var freeSpace=if(pageType==1) mainLayout!!.layoutParams.height -headerLayout!!.layoutParams.height-recyclerViewHeightAfterItems-topHeader!!.layoutParams.height-bottomBorder!!.layoutParams.height
        else mainLayout!!.layoutParams.height -recyclerViewHeightAfterItems-topHeader!!.layoutParams.height-bottomBorder!!.layoutParams.height
        if(freeSpace>=bottomHeaderLayout!!.layoutParams.height*3){
            bottomHeaderLayout?.visibleCustom(!isAlreadyHeaderVisible)
            bottomRecyclerView?.visibleView()
            footerShown=true
        }
        else{
            bottomHeaderLayout?.goneView()
            bottomRecyclerView?.goneView()
            footerShown=false
        }

        return footerShown
    }

    /**
     * Sets mainLayout to width1 wide and A4 tall, derives the factors from its current laid-out
     * size, then scales the descendants. Example: laid out at 500 by 700 with width1 1000 gives
     * 1000 by 1414 and factors 2.0 and about 2.02. The factors divide by the current width and
     * height, so mainLayout must already have been laid out.
     */
    fun resizeInvoiceLayoutHeight1(){
        val width = mainLayout!!.width
        val height = mainLayout!!.height
        Log.e(tag,"WidthHeight $width $height $width1")
        val param = mainLayout!!.layoutParams
        val mWidth = width1
        // A4 aspect ratio (height = width * 1.414)
        val mHeight =  (width1 * 1.414f).toInt()
        Log.e(tag,"NewWidthHeight $mHeight $mWidth")
        if (param != null) {
            param.width = mWidth
            param.height = mHeight
        }
        mainLayout!!.layoutParams = param
        Log.e(tag,"layoutParams ${mainLayout!!.layoutParams.width} ${mainLayout!!.layoutParams.height}")
        widthFactor = mWidth.toFloat() / width
        heightFactor = mHeight.toFloat() / height
        Log.e(tag,"Factors $widthFactor $heightFactor")
        recursiveResizing(mainLayout!!)
    }

    /**
     * Scales start and end margins by widthFactor and top and bottom margins by heightFactor,
     * rounding down. Width and height are scaled only when they are fixed sizes, so MATCH_PARENT
     * and WRAP_CONTENT are left alone. Every child must carry MarginLayoutParams or the cast
     * throws. Only RelativeLayout and LinearLayout children are descended into.
     */
    private fun recursiveResizing(view: ViewGroup) {
        val count = view.childCount
        for (i in 0 until count) {
            val child = view.getChildAt(i)
            val layoutParams: ViewGroup.MarginLayoutParams =
                    child.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginStart = (layoutParams.marginStart * widthFactor!!).toInt()
            layoutParams.topMargin = (layoutParams.topMargin * heightFactor!!).toInt()
            layoutParams.bottomMargin = (layoutParams.bottomMargin * heightFactor!!).toInt()
            layoutParams.marginEnd = (layoutParams.marginEnd * widthFactor!!).toInt()
            child.layoutParams = layoutParams

            if (child.layoutParams.width >= 0)
                child.layoutParams.width = (child.layoutParams.width * widthFactor!!).toInt()
            if (child.layoutParams.height >= 0)
                child.layoutParams.height = (child.layoutParams.height * heightFactor!!).toInt()

            if (child is RelativeLayout) {
                if (child.childCount > 0) {
                    recursiveResizing(child)
                }
            } else if (child is LinearLayout) {
                if (child.childCount > 0) {
                    recursiveResizing(child)
                }
            }
        }

    }

    private fun changePageType(pageType: Int){
        headerLayout?.visibleCustom(pageType == 1)
    }

    /**
     * Inflated with this view as parent but not attached, so the row gets layout params from this
     * view yet stays off screen.
     */
    private fun initializeEstimatedLayout(){
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        estimatedSubLayout = inflater.inflate(R.layout.pdf_report_row, this, false)
        estimatedLinearLayout = estimatedSubLayout.findViewById<LinearLayout>(R.id.mainLayout1)
        estimatedTextView = estimatedSubLayout.findViewById<TextView>(R.id.pdfRowText)
    }

    /**
     * Scales the measuring row's width, and the width of each direct child, by widthFactor. Each
     * call multiplies again, so it belongs after resizeInvoiceLayoutHeight1 and should run once.
     */
    fun resizeEstimatedLayout(){
        val params1 = estimatedLinearLayout?.layoutParams
        if (params1 != null) {
            params1.width = (estimatedLinearLayout!!.layoutParams.width * widthFactor!!).toInt()
        }

        estimatedLinearLayout?.apply{
            for(index in 0 until childCount){
                val view = getChildAt(index)
                view.layoutParams.width = (view.layoutParams.width *widthFactor!!).toInt()
            }
        }
    }

    /**
     * Measures the shared off-screen text view at most its layout-param width wide and unbounded
     * in height, so measuredHeight is the full wrapped height. Each call overwrites the text, so
     * the result is read right away.
     */
    private fun getEstimatedHeight(value:String, count:Int):Int {
        estimatedTextView!!.text =value
        Log.e(tag, estimatedTextView!!.text.toString())
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        Log.e(tag, "" + estimatedTextView!!.layoutParams.width)
        val widthSpec =
                View.MeasureSpec.makeMeasureSpec(estimatedTextView!!.layoutParams.width, View.MeasureSpec.AT_MOST)
        estimatedTextView?.measure(widthSpec, heightSpec)
        Log.e(tag, estimatedTextView!!.lineCount.toString() + " " + estimatedTextView!!.lineHeight)

        // Result is the measured row height (its lines and font padding), padded by 2% on the first
        // page and 5% otherwise. Example: 120 px gives 122 or 126.
        return if(pageType==1){
            (estimatedTextView!!.measuredHeight*1.02f).toInt()
        } else{
            (estimatedTextView!!.measuredHeight*1.05f).toInt()
        }
    }

    /**
     * Same measurement as getEstimatedHeight, chosen by setDataLinks when rows were placed above
     * the links.
     */
    private fun getEstimatedHeightLinks(value:String, count:Int):Int {
        estimatedTextView!!.text =value
        Log.e(tag, estimatedTextView!!.text.toString())
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        Log.e(tag, "" + estimatedTextView!!.layoutParams.width)
        val widthSpec =
            View.MeasureSpec.makeMeasureSpec(estimatedTextView!!.layoutParams.width, View.MeasureSpec.AT_MOST)
        estimatedTextView?.measure(widthSpec, heightSpec)
        Log.e(tag, estimatedTextView!!.lineCount.toString() + " " + estimatedTextView!!.lineHeight)

        // Example: 80 px gives 90.
        return (estimatedTextView!!.measuredHeight*1.13f).toInt()
    }

    /**
     * Same measurement, chosen by setDataLinks when the page holds no rows.
     */
    private fun getEstimatedHeightLinksNew(value:String, count:Int):Int {
        estimatedTextView!!.text =value
        Log.e(tag, estimatedTextView!!.text.toString())
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        Log.e(tag, "" + estimatedTextView!!.layoutParams.width)
        val widthSpec =
            View.MeasureSpec.makeMeasureSpec(estimatedTextView!!.layoutParams.width, View.MeasureSpec.AT_MOST)
        estimatedTextView?.measure(widthSpec, heightSpec)
        Log.e(tag, estimatedTextView!!.lineCount.toString() + " " + estimatedTextView!!.lineHeight)

        // Example: 80 px gives 88.
        return (estimatedTextView!!.measuredHeight*1.1f).toInt()
    }

    /**
     * Appends each percentage in its default Double text after the label string, so 12.0 shows as
     * "12.0".
     */
    fun assignInvoiceData(){
        plagiarizedPercentage.setTextSimple(context.getString(R.string.str_plag_colon)+" "+plagiarizedPercent)
        uniquePercentage.setTextSimple(context.getString(R.string.str_unique_colon)+" "+uniquePercent)
    }
}
