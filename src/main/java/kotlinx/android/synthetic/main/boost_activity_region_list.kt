// What the Kotlin Android Extensions plugin generated for res/layout/boost_activity_region_list.xml:
// its views by id, looked up on the activity.
package kotlinx.android.synthetic.main.boost_activity_region_list

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlelix.rocket.moudle.boost.R

val Activity.act_region_list_choice_region_cover: View get() = findViewById(R.id.act_region_list_choice_region_cover)
val Activity.act_region_list_container: View get() = findViewById(R.id.act_region_list_container)
val Activity.boost_region_list: RecyclerView get() = findViewById(R.id.boost_region_list)
val Activity.boost_region_button_mid_divider: View get() = findViewById(R.id.boost_region_button_mid_divider)
val Activity.boost_region_ok_btn: TextView get() = findViewById(R.id.boost_region_ok_btn)
val Activity.boost_region_cancel_btn: TextView get() = findViewById(R.id.boost_region_cancel_btn)
