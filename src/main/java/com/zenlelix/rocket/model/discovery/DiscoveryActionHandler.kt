/*
 * Routes component calls by action name: one action opens the game search screen, the other
 * returns a new discovery fragment in its result under a fixed key.
 */
package com.zenlelix.rocket.model.discovery

import com.zenlelix.rocket.model.discovery.fragment.DiscoveryFragment
import com.zenlelix.rocket.model.discovery.subpage.search.activity.DiscoverySearchActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

class DiscoveryActionHandler : IComponent {
    override fun getName(): String {
        return "name.discovery"
    }

    override fun onCall(context: CC?): Boolean {
        // A null call or a missing action name returns false without sending any result.
        val action = context?.actionName ?: return false
        when (action) {
            "action.discovery.openGameSearchPage" -> {
                val activity = context.context
                DiscoverySearchActivity.Companion.start(activity)
                CC.sendCCResult(context.callId, CCResult.success())
            }
            "action.user.getDiscoveryFragment" -> {
                CC.sendCCResult(context.callId, CCResult.success("component.key.fragment", DiscoveryFragment.newInstance()))
            }
        }
        // Returns false for every action. The two handled actions have already sent their result
        // by this point, and unknown actions get no result.
        return false
    }
}
