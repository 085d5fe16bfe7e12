// The views of layout discovery_list_fragment that DiscoveryListFragment uses, as
// kotlinx.android.synthetic gave them to the fragment (its generated part is not here).
package kotlinx.android.synthetic.main.discovery_list_fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.epoxy.EpoxyRecyclerView
import com.zenlelix.rocket.gp.R

val Fragment.discoveryList: EpoxyRecyclerView get() = requireView().findViewById(R.id.discoveryList)
val Fragment.discoveryListRefreshLayout: SwipeRefreshLayout get() = requireView().findViewById(R.id.discoveryListRefreshLayout)
val Fragment.discovery_list_progressBar: View get() = requireView().findViewById(R.id.discovery_list_progressBar)
