package com.zenlelix.rocket.model.discovery

import com.zenlelix.rocket.model.discovery.fragment.DiscoveryFragment
import com.zenlelix.rocket.model.discovery.subpage.search.activity.DiscoverySearchActivity
import j.b.b.a.a.a
import j.b.b.a.a.c
import j.b.b.a.a.j_2

class DiscoveryActionHandler : j_2 {
    override fun getName(): String {
        return "name.discovery"
    }

    override fun a(context: a?): Boolean {
        // A null context or a null action both return false without doing anything.
        val action = context?.d() ?: return false
        when (action) {
            "action.discovery.openGameSearchPage" -> {
                val activity = context.h()
                DiscoverySearchActivity.Companion.start(activity)
                a.a(context.e(), c.g())
            }
            "action.user.getDiscoveryFragment" -> {
                a.a(context.e(), c.b("component.key.fragment", DiscoveryFragment.newInstance()))
            }
        }
        // Every path returns false, including the two handled actions.
        return false
    }
}
