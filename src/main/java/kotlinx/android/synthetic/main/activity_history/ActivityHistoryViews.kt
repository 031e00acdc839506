// The view properties that kotlinx.android.synthetic generated for layout activity_history
// (the plugin cannot run in this build), for the names HistoryActivity uses.
package kotlinx.android.synthetic.main.activity_history

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calridor.R

/**
 * Each property searches the activity's window on every read. The ones typed plain View give only
 * what View offers, such as click listeners and visibility.
 */
val Activity.historyBack: View get() = findViewById(R.id.historyBack)
val Activity.historyBlurLayout: View get() = findViewById(R.id.historyBlurLayout)
val Activity.historyBlurContentLayout: View get() = findViewById(R.id.historyBlurContentLayout)
val Activity.historyUpgradeToPro: View get() = findViewById(R.id.historyUpgradeToPro)
val Activity.historyInProgressProcessLayout: View get() = findViewById(R.id.historyInProgressProcessLayout)
val Activity.historyRunningProcess: View get() = findViewById(R.id.historyRunningProcess)
val Activity.historyActivityLoadingLayout: View get() = findViewById(R.id.historyActivityLoadingLayout)
/**
 * Typed RecyclerView so its adapter and layout manager can be set through this property.
 */
val Activity.historyOldProcessRecyclerView: RecyclerView get() = findViewById(R.id.historyOldProcessRecyclerView)
val Activity.historyOldProcessDescription: TextView get() = findViewById(R.id.historyOldProcessDescription)
/**
 * If rows shown in historyOldProcessRecyclerView also use these ids, findViewById returns the
 * first matching view it reaches. Each of these properties then names that one view only, not
 * every row.
 */
val Activity.historyOldProcessDate: TextView get() = findViewById(R.id.historyOldProcessDate)
val Activity.historyOldProcessInProgressButton: TextView get() = findViewById(R.id.historyOldProcessInProgressButton)
val Activity.historyOldProcessProgressBar: ProgressBar get() = findViewById(R.id.historyOldProcessProgressBar)
