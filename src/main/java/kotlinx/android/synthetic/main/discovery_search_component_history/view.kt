// The views of layout discovery_search_component_history that SearchHistoryComponent uses, as
// kotlinx.android.synthetic gave them to a View (its generated part is not here).
package kotlinx.android.synthetic.main.discovery_search_component_history.view

import android.view.View
import com.zenlelix.rocket.commonlibrary.view.TagsLayout
import com.zenlelix.rocket.gp.R

val View.searchHistoryTags: TagsLayout get() = findViewById(R.id.searchHistoryTags)
val View.discoverySearchIvHistoryClear: View get() = findViewById(R.id.discoverySearchIvHistoryClear)
val View.divider_line: View get() = findViewById(R.id.divider_line)
