// The views of layout tapbox_activity_list that TapBoxListActivity uses, as kotlinx.android.synthetic
// gave them to the activity (its generated part is not here).
package kotlinx.android.synthetic.main.tapbox_activity_list

import android.app.Activity
import android.view.View
import com.zenlelix.rocket.commonlibrary.net.list.TapCommonListView
import com.zenlelix.rocket.gp.R

val Activity.tapbox_act_list: TapCommonListView get() = findViewById(R.id.tapbox_act_list)
val Activity.tapbox_act_bottom: View get() = findViewById(R.id.tapbox_act_bottom)
