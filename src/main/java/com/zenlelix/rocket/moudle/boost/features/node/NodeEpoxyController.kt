/*
 * Builds the node list rows from the view model state each time the activity requests a model
 * build, and adds nothing while a request is loading. The first node becomes a standalone card.
 * The rest follow a section header and are disabled while the auto-boost switch is checked. A tap
 * on any row goes back to the activity, which confirms the node switch.
 */
package com.zenlelix.rocket.moudle.boost.features.node

import com.airbnb.epoxy.AsyncEpoxyController
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.withState
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean

class NodeEpoxyController(
    private val activity: BoostNodeActivity,
) : AsyncEpoxyController() {
    override fun buildModels() {
        withState(activity.viewModel) { state ->
            if (state.request !is Loading<*>) {
                // Tapping the node already in use does nothing; any other node is tracked and
                // handed to showNodeSwitchDialog.
                val listener = { bean: BoosterNodeBean ->
                    if (BriroRex.getNodeName() != bean.name) {
                        EventBuilder().apply {
                            setPath(activity.getScreenUrl())
                            setAction("OtherClick")
                            setType("NodeClick")
                            setIdentify(bean.name)
                            putParam("boosterID", activity.gameId.toString())
                        }.trackClick()
                        activity.showNodeSwitchDialog(bean)
                    }
                }
                // An empty list adds no rows, and the first node stays enabled even when auto
                // boost is on.
                state.nodeList.firstOrNull()?.let { bean ->
                    add(NodeItemModel().apply {
                        setTitle(bean.name)
                        setEnabled(true)
                        setShowDivider(false)
                        setBgResourceId(R.drawable.bg_corner8_color_shadow_bg)
                        setNodeBean(bean)
                        setSubtitle(state.selectedId)
                        setClickListener {
                            listener.invoke(it)
                        }
                    })
                }

                if (state.nodeList.size > 1) {
                    var isAutoBoostEnabled = false
                    // The switch is read straight from the activity's view, so its checked state
                    // at build time decides the tip text and whether the other rows accept taps.
                    activity.findViewById<SwitchMaterial>(R.id.switch_auto_boost)?.let {
                        isAutoBoostEnabled = it.isChecked
                    }
                    add(NodeOtherSectionModel().apply {
                        id("nodeItemOtherSection")
                        setSectionTips(
                            if (isAutoBoostEnabled) {
                                R.string.tap_booster_auto_boost_tips
                            } else {
                                R.string.tap_booster_other_node_section_tips
                            }
                        )
                    })
                    val list = state.nodeList.subList(1, state.nodeList.size)
                    list.forEachIndexed { index, bean ->
                        add(NodeItemModel().apply {
                            // The remaining rows form one rounded group. With four nodes, the
                            // three remaining rows get top, plain and bottom backgrounds, and
                            // dividers on the first two only. A single remaining row gets full
                            // corners and no divider.
                            val bgRes = when {
                                list.size == 1 -> R.drawable.bg_corner8_color_shadow_bg
                                index == 0 -> R.drawable.bg_top_corner8_color_shadow_bg
                                index == list.size - 1 -> R.drawable.bg_bottom_corner8_color_shadow_bg
                                else -> R.drawable.bg_color_shadow_bg
                            }
                            setTitle(bean.name)
                            setEnabled(!isAutoBoostEnabled)
                            setShowDivider(index != list.size - 1)
                            setBgResourceId(bgRes)
                            setNodeBean(bean)
                            setSubtitle(state.selectedId)
                            setClickListener {
                                listener.invoke(it)
                            }
                        })
                    }
                }
            }
        }
    }
}
