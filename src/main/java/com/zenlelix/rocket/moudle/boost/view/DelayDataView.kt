/*
 * Shows two groups of network readings, local and server, each with loss, delay and stable rows,
 * under three section titles and a help icon. The constructor reads the titles from XML
 * attributes, then inflates the layout and binds every view, so all lateinit fields are set before
 * any public method can run. Callers push values through updateData and register an icon handler
 * with setIconClick. They can call tintIcon to run the icon's color animation the other way after
 * a click.
 */
package com.zenlelix.rocket.moudle.boost.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.activityinfo.animateTint
import com.zenlelix.rocket.moudle.boost.R

internal class DelayDataView : ConstraintLayout {

    private lateinit var localLossTitle: TextView
    private lateinit var localLossData: TextView
    private lateinit var localDelayTitle: TextView
    private lateinit var localDelayData: TextView
    private lateinit var localStableTitle: TextView
    private lateinit var localStableData: TextView

    private lateinit var serverLossTitle: TextView
    private lateinit var serverLossData: TextView
    private lateinit var serverDelayTitle: TextView
    private lateinit var serverDelayData: TextView
    private lateinit var serverStableTitle: TextView
    private lateinit var serverStableData: TextView

    private lateinit var iconView: ImageView

    /**
     * Optional handler called after the built-in tint animation; while null, clicks only animate.
     */
    private var iconClickListener: OnClickListener? = null

    /**
     * Section titles resolved in the constructor; they must be set before bindViews copies them
     * into the layout.
     */
    private var topTitle: String = ""
    private var midTitle: String = ""
    private var bottomTitle: String = ""

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.boost_DelayDataView)
        // Each title uses the attribute's string resource if given, else a default; e.g. a view
        // with no boost_topTitle shows network_check_wifi_data.
        topTitle = resources.getString(array.getResourceId(R.styleable.boost_DelayDataView_boost_topTitle, R.string.network_check_wifi_data))
        midTitle = resources.getString(array.getResourceId(R.styleable.boost_DelayDataView_boost_midTitle, R.string.network_check_wifi_router_data))
        bottomTitle = resources.getString(array.getResourceId(R.styleable.boost_DelayDataView_boost_bottomTitle, R.string.boost_network_check_wifi_server))
        // The resolved strings are already copied into fields, so the TypedArray can be released
        // here.
        array.recycle()
        // Runs last so bindViews sees the resolved titles rather than the empty initial values.
        inflateLayout(context)
    }

    fun getIconView(): View {
        return iconView
    }

    /**
     * Replaces any earlier listener; the internal click handler reads this field on each click, so
     * it may be set at any time.
     */
    fun setIconClick(clickListener: OnClickListener) {
        this.iconClickListener = clickListener
    }

    private fun inflateLayout(context: Context) {
        // Passing this as root attaches the inflated children to this ConstraintLayout and returns
        // this same view.
        val rootView = LayoutInflater.from(context).inflate(R.layout.boost_layout_delay_data, this)
        bindViews(rootView)
    }

    private fun bindViews(view: View) {
        val topTitleView = view.findViewById<TextView>(R.id.act_tv_wifi_data_title)
        topTitleView.text = topTitle

        val midTitleView = view.findViewById<TextView>(R.id.act_tv_mid_title)
        midTitleView.text = midTitle

        val bottomTitleView = view.findViewById<TextView>(R.id.act_tv_bottom_title)
        bottomTitleView.text = bottomTitle

        // Each title/data pair is looked up once and cached so updateData can restyle it without
        // further lookups.
        localLossTitle = view.findViewById(R.id.act_tv_wifi_router_loss_title)
        localLossData = view.findViewById(R.id.act_tv_wifi_router_loss_data)
        localDelayTitle = view.findViewById(R.id.act_tv_wifi_router_delay_title)
        localDelayData = view.findViewById(R.id.act_tv_wifi_router_delay_data)
        localStableTitle = view.findViewById(R.id.act_tv_wifi_router_stable_title)
        localStableData = view.findViewById(R.id.act_tv_wifi_router_stable_data)

        serverLossTitle = view.findViewById(R.id.act_tv_wifi_server_loss_title)
        serverLossData = view.findViewById(R.id.act_tv_wifi_server_loss_data)
        serverDelayTitle = view.findViewById(R.id.act_tv_wifi_server_delay_title)
        serverDelayData = view.findViewById(R.id.act_tv_wifi_server_delay_data)
        serverStableTitle = view.findViewById(R.id.act_tv_wifi_server_stable_title)
        serverStableData = view.findViewById(R.id.act_tv_wifi_server_stable_data)

        iconView = view.findViewById(R.id.act_iv_wifi_data_help)
        // The icon's own listener animates first and then forwards the click, so setIconClick adds
        // behavior without replacing the animation.
        iconView.setOnClickListener(object: OnClickListener {
            override fun onClick(v: View?) {
                iconView.animateTint(ContextCompat.getColor(BaseApplication.instance, R.color.GB_Gray_04),
                    ContextCompat.getColor(BaseApplication.instance, R.color.GB_Primary_TapBlue))
                iconClickListener?.onClick(v)
            }
        })
    }

    fun tintIcon() {
        // Passes the two colors in the reverse order of the click handler, blue then gray.
        iconView.animateTint(ContextCompat.getColor(BaseApplication.instance, R.color.GB_Primary_TapBlue),
            ContextCompat.getColor(BaseApplication.instance, R.color.GB_Gray_04))
    }

    /**
     * Each ColoredText sets its data view's text and tints both that value and its title with the
     * same color; e.g. a red serverDelay colors both the server delay title and value.
     */
    fun updateData(localLoss: ColoredText, localDelay: ColoredText, localStable: ColoredText,
                   serverLoss: ColoredText, serverDelay: ColoredText, serverStable: ColoredText) {
        localLossData.text = localLoss.text
        localLossData.setTextColor(localLoss.color)
        localLossTitle.setTextColor(localLoss.color)

        localDelayData.text = localDelay.text
        localDelayData.setTextColor(localDelay.color)
        localDelayTitle.setTextColor(localDelay.color)

        localStableData.text = localStable.text
        localStableData.setTextColor(localStable.color)
        localStableTitle.setTextColor(localStable.color)

        serverLossData.text = serverLoss.text
        serverLossData.setTextColor(serverLoss.color)
        serverLossTitle.setTextColor(serverLoss.color)

        serverDelayData.text = serverDelay.text
        serverDelayData.setTextColor(serverDelay.color)
        serverDelayTitle.setTextColor(serverDelay.color)

        serverStableData.text = serverStable.text
        serverStableData.setTextColor(serverStable.color)
        serverStableTitle.setTextColor(serverStable.color)
    }
}
