// The views of layout activity_log_crash that CrashLogActivity uses, as kotlinx.android.synthetic
// gave them to the activity (its generated part is not here).
package kotlinx.android.synthetic.main.activity_log_crash

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.gp.R

val Activity.titleShare: View get() = findViewById(R.id.titleShare)
val Activity.detailTv: TextView get() = findViewById(R.id.detailTv)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
