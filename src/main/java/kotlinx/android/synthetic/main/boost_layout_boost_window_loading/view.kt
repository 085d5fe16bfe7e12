// What the Kotlin Android Extensions plugin generated for res/layout/boost_layout_boost_window_loading.xml:
// its views by id, looked up in the view that holds the layout.
package kotlinx.android.synthetic.main.boost_layout_boost_window_loading.view

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.zenlelix.rocket.commonlibrary.view.TapSimpleDraweeView
import com.zenlelix.rocket.commonlibrary.view.tags.TapCompatTagTitleView
import com.zenlelix.rocket.moudle.boost.R

val View.boost_window_game_info_area: View get() = findViewById(R.id.boost_window_game_info_area)
val View.boost_window_loading_game_icon: TapSimpleDraweeView get() = findViewById(R.id.boost_window_loading_game_icon)
val View.boost_window_game_tag_title: TapCompatTagTitleView get() = findViewById(R.id.boost_window_game_tag_title)
val View.boost_window_boost_progress_bar: ProgressBar get() = findViewById(R.id.boost_window_boost_progress_bar)
val View.boost_window_game_boosting_progress_text: TextView get() = findViewById(R.id.boost_window_game_boosting_progress_text)
