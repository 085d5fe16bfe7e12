// The views of layout activity_log_rocket that RocketLogActivity uses, as kotlinx.android.synthetic
// gave them to the activity (its generated part is not here).
package kotlinx.android.synthetic.main.activity_log_rocket

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.component.debug.log.ObservableScrollView
import com.zenlelix.rocket.gp.R

/**
 * Each getter runs findViewById again on every read, with no cache, and its result is checked
 * against the non-null type, so a read throws when the activity's current layout lacks that id.
 */
val Activity.backBtn: View get() = findViewById(R.id.backBtn)
val Activity.titleAbout: View get() = findViewById(R.id.titleAbout)
/**
 * The same name is declared in the activity_log_crash package, and the import decides which one
 * applies.
 */
val Activity.titleShare: View get() = findViewById(R.id.titleShare)
val Activity.allLogBtn: View get() = findViewById(R.id.allLogBtn)
val Activity.failedLogBtn: View get() = findViewById(R.id.failedLogBtn)
val Activity.disconnLogBtn: View get() = findViewById(R.id.disconnLogBtn)
/**
 * Typed as Button, so a read casts the view with this id and throws if it is of another class.
 */
val Activity.nativeLogBtn: Button get() = findViewById(R.id.nativeLogBtn)
val Activity.aclLogBtn: View get() = findViewById(R.id.aclLogBtn)
val Activity.nativeLogLayout: View get() = findViewById(R.id.nativeLogLayout)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.sl_nativeLogTv: ObservableScrollView get() = findViewById(R.id.sl_nativeLogTv)
val Activity.nativeLogTv: TextView get() = findViewById(R.id.nativeLogTv)
val Activity.sl_exceptionTv: View get() = findViewById(R.id.sl_exceptionTv)
val Activity.exceptionTv: TextView get() = findViewById(R.id.exceptionTv)
