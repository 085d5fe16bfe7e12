/*
 * Drives a network-check screen inside an Activity by switching groups of its views between a
 * checking state, a result state and an error state as the NetCheckView methods are called. A
 * check begins with showResult, which restores the collapsed layout and starts the step animation;
 * showNotice then adds steps while it runs. setNetCheckInfo first fills an invisible measuring
 * copy of the result area that is appended to the content view, and keeps that copy's height in
 * savedTopHeight. It then chains three animators that fade the state views out, expand the top
 * area while sliding the bottom panel in, and fade the result views in. release switches to the
 * error state, and user taps are passed on to the NetCheckListener given to setListener.
 */
package com.zenlelix.rocket.moudle.boost.features.netcheck

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ScreenUtils
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.loadCorner
import com.zenlelix.rocket.commonlibrary.activityinfo.makeInvisible
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.booster.interpolator.CosineInterpolator
import com.zenlelix.rocket.commonlibrary.view.PingView
import com.zenlelix.rocket.commonlibrary.view.ShadowLayout
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.moudle.boost.features.netcheck.listener.NetCheckListener
import com.zenlelix.rocket.moudle.boost.features.netcheck.listener.NetCheckView
import com.zenlelix.rocket.moudle.boost.view.ColoredText
import com.zenlelix.rocket.moudle.boost.view.DelayDataView
import com.zenlelix.rocket.moudle.boost.view.NetworkCheckRouteView
import com.zenlelix.rocket.moudle.boost.view.NetworkCheckStepView

/**
 * Holds the Activity only to look views up by id. Many lookups are repeated on each call rather
 * than cached, so the views must stay in the Activity's layout for as long as the presenter is
 * used.
 */
class NetworkCheckPresenter(private val rootView: Activity) : NetCheckView {

    /**
     * Receives the stop, failure and finish events. It stays null until setListener is called, so
     * taps before then do nothing.
     */
    private var callback: NetCheckListener? = null

    /**
     * Starting translationY of the bottom panel, read after its first layout. The second animator
     * slides the panel from this offset back to zero, and resetLayoutForCheck pushes it back here.
     */
    private var translationOffset = 0f

    /**
     * Collapsed height of the top info area, read after its first layout. resetLayoutForCheck
     * restores this height, and the expansion adds savedTopHeight on top of it.
     */
    private var topInfoHeight = 0

    //结果区域展开时额外增加的高度，取自占位布局的测量结果
    private var savedTopHeight = 0

    /**
     * Views of the checking state. An entry is null when its id is not found, which is why the
     * lists are used with safe calls. The route view belongs to all three state lists, so
     * whichever list is shown last decides whether it is visible.
     */
    private val stateViews = mutableListOf<View?>()

    /**
     * Views of the result state. The end of the second animator makes them visible at alpha 0, and
     * the third animator fades them in.
     */
    private val resultViews = mutableListOf<View?>()

    /**
     * Views of the error state, shown by release.
     */
    private val errorViews = mutableListOf<View?>()

    /**
     * Four advice rows, paired by index with advanceTextViews. bindResultData indexes both lists
     * by advice position, so at most four advices can be shown.
     */
    private val advanceListViews = mutableListOf<View?>()

    private val advanceTextViews = mutableListOf<TextView?>()

    /**
     * Right icon, hidden while a check runs and faded in together with the bottom panel.
     */
    private var rightIcon: View? = null


    /**
     * Collects the view groups first, then runs the three setup calls. captureInitialLayout and
     * bindClickListeners call methods on the views they find without null checks, so the
     * Activity's content must already be set when the presenter is built.
     */
    init {
        stateViews.apply {
            add(rootView.findViewById(R.id.act_tv_check_state))
            add(rootView.findViewById(R.id.act_networkCheckStepView))
            add(rootView.findViewById(R.id.act_networkCheckRouteView))
        }
        resultViews.apply {
            add(rootView.findViewById(R.id.act_check_delay_result_parent))
            add(rootView.findViewById(R.id.act_tv_check_result_title_parent))
            add(rootView.findViewById(R.id.act_tv_advance_list))
            add(rootView.findViewById(R.id.act_ping_view_parent))
            add(rootView.findViewById(R.id.act_wifi_delay_data_parent))
            add(rootView.findViewById(R.id.act_cellular_data_parent))
            add(rootView.findViewById(R.id.act_networkCheckRouteView))
            add(rootView.findViewById(R.id.act_cellular_avg_delay))
            add(rootView.findViewById(R.id.act_wifi_avg_delay))
        }
        errorViews.apply {
            add(rootView.findViewById(R.id.act_tv_check_state))
            add(rootView.findViewById(R.id.act_check_error_parent))
            add(rootView.findViewById(R.id.act_networkCheckRouteView))
        }
        advanceListViews.apply {
            add(rootView.findViewById(R.id.act_advance_list1))
            add(rootView.findViewById(R.id.act_advance_list2))
            add(rootView.findViewById(R.id.act_advance_list3))
            add(rootView.findViewById(R.id.act_advance_list4))
        }
        advanceTextViews.apply {
            add(rootView.findViewById(R.id.act_tv_advance1))
            add(rootView.findViewById(R.id.act_tv_advance2))
            add(rootView.findViewById(R.id.act_tv_advance3))
            add(rootView.findViewById(R.id.act_tv_advance4))
        }
        rightIcon = rootView.findViewById(R.id.iv_right_icon)


        // The layout values are read by posted tasks, so they arrive only after the first layout
        // pass. Until then both stay 0, and resetLayoutForCheck changes nothing.
        captureInitialLayout()
        bindClickListeners()
        addPlaceholderView()
    }

    private val placeholderTag = "networkPlaceHolder"

    /**
     * Resets the step view and the route view, then finishes the Activity with its exit
     * transition, so the screen closes after this call.
     */
    override fun reset() {
        resetCheckViews()
        rootView.finishAfterTransition()
    }

    /**
     * Reports a check as running while the step view animates. If that view is not found, it
     * reports false.
     */
    override fun isChecking(): Boolean {
        return rootView.findViewById<NetworkCheckStepView>(R.id.act_networkCheckStepView)?.isAnimating() ?: false
    }

    /**
     * Called at the start of a check. The layout returns to the collapsed checking state before
     * the game info is filled and the step animation starts. The short delay is used only when
     * isAllChecking and isCheckWifi are both true.
     */
    override fun showResult(isAllChecking: Boolean, isCheckWifi: Boolean, networkSelectBean: GameBean?, gameName: String?) {
        resetLayoutForCheck()
        // The cover is loaded with corner value 16 only when the bean has an icon URL; otherwise
        // the image view is left as it was.
        networkSelectBean?.smallIconUrlWebp?.let {
            rootView.findViewById<ImageView>(R.id.act_iv_game_cover)?.apply {
                loadCorner(it, 16)
            }
        }
        // The area label uses the bean's region and falls back to gameName. For example, with
        // region null and gameName "Foo" the label shows Foo. It is hidden only when both values
        // are null or empty.
        val gameArea = networkSelectBean?.region ?: gameName
        if (gameArea.isNullOrEmpty() && gameName.isNullOrEmpty()) {
            rootView.findViewById<TextView>(R.id.act_tv_game_area)?.gone()
        } else {
            rootView.findViewById<TextView>(R.id.act_tv_game_area)?.visible()
        }
        rootView.findViewById<TextView>(R.id.act_tv_game_area)?.text = gameArea
        rootView.findViewById<TextView>(R.id.act_tv_game_name)?.text = networkSelectBean?.name
        rootView.findViewById<NetworkCheckRouteView>(R.id.act_networkCheckRouteView)?.setDisplayFlags(isAllChecking, isCheckWifi)
        rootView.findViewById<NetworkCheckStepView>(R.id.act_networkCheckStepView).startWithTitle(useShortDelay = isAllChecking && isCheckWifi)
    }

    /**
     * Adds one step to the running step view. The call is skipped when the view is not found.
     */
    override fun showNotice(nextStepTitle: String, title: String?, icon: String?) {
        rootView.findViewById<NetworkCheckStepView>(R.id.act_networkCheckStepView)?.addStep(nextStepTitle, title, icon)
    }

    /**
     * 填充用于计算高度的占位布局
     */

    private fun bindDecorResult(result: NetworkResult) {
        // Fills the measuring copy, not the visible result area. Rows that the real area will show
        // are made invisible so they still take space, and rows it will hide are set to gone, so
        // the copy's height matches the expanded area.
        val window = rootView.window
        val decorView = window.decorView
        val decorGroup = decorView.findViewById<ViewGroup>(android.R.id.content)
        // The copy is expected as child 1 of the content view, after the Activity's own layout.
        // With only one child, getChildAt(1) returns null and the block below is skipped.
        if (decorGroup.childCount < 1) {
            return
        }
        decorGroup.getChildAt(1)?.apply {
            val titleParent = findViewById<LinearLayout>(R.id.act_tv_check_result_title_parent)
            val resultTextView = findViewById<TextView>(R.id.act_tv_check_result)
            val networkState = findViewById<TextView>(R.id.act_tv_check_result_network_state)
            val advList = findViewById<LinearLayout>(R.id.act_tv_advance_list)
            val childLinearLayouts = mutableListOf<LinearLayout>()
            val childAdvTextViews = mutableListOf<TextView>()
            // Rows are read by position. Each child of the advice list must be a LinearLayout
            // whose second child is the TextView, or the casts throw.
            for (i in 0 until advList.childCount) {
                childLinearLayouts.add(advList.getChildAt(i) as LinearLayout)
            }
            childLinearLayouts.forEach {
                childAdvTextViews.add(it.getChildAt(1) as TextView)
            }
            childLinearLayouts.forEach {
                it.gone()
            }
            // Each advice index needs a matching row. For example, with two advices rows 0 and 1
            // take space and the remaining rows stay gone.
            for (i in 0 until result.advices.size) {
                childLinearLayouts[i].makeInvisible()
                childAdvTextViews[i].text = result.advices[i]
            }
            if (result.advices.size > 0) {
                advList.makeInvisible()
            } else {
                advList.gone()
            }
            networkState.setCompoundDrawablesWithIntrinsicBounds(
                if (result.allGood) R.drawable.ic_selected else R.drawable.ic_warning_svg_dp18, 0, 0, 0
            )
            resultTextView.text = result.conclusion
            // Matches bindResultData: the title row keeps its space only when allGood, and is
            // otherwise removed from layout.
            if (result.allGood) {
                titleParent.makeInvisible()
            } else {
                titleParent.gone()
            }
            // Two one-shot hooks capture the copy's height. The posted runnable stores it in
            // savedTopHeight. The layout listener updates savedTopHeight and the top area's height
            // only when the saved value is nonzero and differs from the new measurement.
            addOnLayoutChangeListener(TopInfoLayoutListener(this, this@NetworkCheckPresenter, result, decorGroup))
            post(TopHeightPostRunnable(this, this@NetworkCheckPresenter, result, decorGroup))
        }

    }

    /**
     * Restarts the step view's title and stops the route animations, leaving the rest of the
     * layout as it is.
     */
    fun resetCheckViews() {
        rootView.findViewById<NetworkCheckStepView>(R.id.act_networkCheckStepView)?.startWithTitle()
        rootView.findViewById<NetworkCheckRouteView>(R.id.act_networkCheckRouteView)?.stopAnimations()

    }


    /**
     * Replaces every advice text that contains the open-double string with the opened-tips string.
     * The whole text is replaced, not only the matching part, and the other advices are left
     * unchanged.
     */
    override fun refresh() {
        advanceTextViews.forEachIndexed { index, textView ->
            if (textView?.text.toString().contains(StringResHelper.getFormattedString(R.string.boost_network_check_open_double))) {
                advanceTextViews[index]?.text = StringResHelper.getFormattedString(R.string.boost_network_check_double_channel_opened_tips)
            }
        }
    }


    /**
     * 显示本机网络帮助弹窗
     */
    private fun showHelpPopupWindow(
        locationView: View,
        dataView: DelayDataView,
        localNetworkTitle: String,
        localNetworkDescription: String,
        severNetworkTitle: String,
        severNetworkDescription: String) {

        // Window coordinates of the tapped icon. Its horizontal center is where the popup triangle
        // points.
        val position = IntArray(2)
        locationView.getLocationInWindow(position)
        val iconCenterX = position[0] + locationView.width / 2

        val layout = LayoutInflater.from(rootView).inflate(R.layout.boost_layout_network_check_help_popwindow, null)
        val triangleImageView = layout.findViewById<ImageView>(R.id.iv_triangle)
        layout.findViewById<TextView>(R.id.tv_local_network_title).text = localNetworkTitle
        layout.findViewById<TextView>(R.id.tv_local_network_description).text = localNetworkDescription
        layout.findViewById<TextView>(R.id.tv_server_network_title).text = severNetworkTitle
        layout.findViewById<TextView>(R.id.tv_server_network_description).text = severNetworkDescription
        // The popup layout is measured before it is shown, with the screen size as the upper
        // bound, so its height is known when choosing between showing it above or below the icon.
        layout.measure(
                View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(), View.MeasureSpec.AT_MOST))
        //获取布局高度
        val popWindowHeight = layout.measuredHeight

        // The popup is focusable and outside-touchable and has a background drawable, so a touch
        // outside it dismisses it. On dismiss, tintIcon is called on the data view.
        val window = PopupWindow(rootView).apply {
            contentView = layout
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isFocusable = true
            isOutsideTouchable = true
            setBackgroundDrawable(BitmapDrawable())
            setOnDismissListener { dataView.tintIcon() }
        }

        // The triangle's left margin centers it under the icon: for an icon center of 300 and a
        // triangle width of 24, the margin is 288. The declared layout width is used, so the
        // triangle needs a fixed width and a FrameLayout parent for the cast below.
        val triangleLeftMargin = iconCenterX - triangleImageView.layoutParams.width / 2

        val triangleLayoutParam = triangleImageView.layoutParams as FrameLayout.LayoutParams
        // If the popup placed below the icon would reach past ScreenUtils.getScreenHeight(), it is shown above. The
        // triangle then moves to the popup's bottom edge, and the offset lifts the popup by its
        // own height plus the icon height. Otherwise it is shown below, and the triangle is
        // rotated to point up.
        if ((position[1] + locationView.height + popWindowHeight - SystemUtils.dpToPx(16).toInt()) > ScreenUtils.getScreenHeight()) {
            triangleLayoutParam.topMargin = (popWindowHeight - SystemUtils.dpToPx(24)).toInt()
            window.showAsDropDown(dataView.getIconView(), 0, SystemUtils.dpToPx(16).toInt() - popWindowHeight - locationView.height)
        } else {
            triangleImageView.rotation = 180f
            window.showAsDropDown(dataView.getIconView(), 0, -SystemUtils.dpToPx(16).toInt())
        }

        // A tap anywhere inside the popup closes it.
        layout.setOnClickListener { v -> window.dismiss() }

        // The margin is applied after the popup is shown; assigning layoutParams again triggers a
        // new layout with the moved triangle.
        triangleLayoutParam.setMarginStart(triangleLeftMargin)
        triangleImageView.layoutParams = triangleLayoutParam
    }

    /**
     * Reads the bottom panel's starting translationY and the top area's collapsed height in posted
     * tasks, which run after the views are laid out; reading the height directly during init would
     * give 0.
     */
    private fun captureInitialLayout() {
        rootView.findViewById<ShadowLayout>(R.id.act_bottom_layout_parent).post {
            translationOffset = rootView.findViewById<ShadowLayout>(R.id.act_bottom_layout_parent).translationY
        }
        rootView.findViewById<LinearLayout>(R.id.act_network_check_top_info_parent).post {
            topInfoHeight = rootView.findViewById<LinearLayout>(R.id.act_network_check_top_info_parent).height
        }

    }

    /**
     * The stop button and the check-again text both send stopCheck. The start button sends
     * onFailed, and the end of the step view's animation sends onChecked. The two help icons open
     * the popup with the Wi-Fi router and server texts or the cellular station and server texts,
     * anchored at the tapped icon.
     */
    private fun bindClickListeners() {
        rootView.findViewById<TextView>(R.id.boost_stop_btn).setOnClickListener {
            notifyStop()
        }
        rootView.findViewById<TextView>(R.id.act_tv_check_again).setOnClickListener {
            notifyStop()
        }

        rootView.findViewById<DelayDataView>(R.id.act_wifi_delay_data_parent).setIconClick(View.OnClickListener { v -> if (v != null) showHelpPopupWindow(v, rootView.findViewById(R.id.act_wifi_delay_data_parent), StringResHelper.getFormattedString(R.string.network_check_wifi_router_data), StringResHelper.getFormattedString(R.string.boost_network_check_wifi_router_help), StringResHelper.getFormattedString(R.string.boost_network_check_wifi_server), StringResHelper.getFormattedString(R.string.boost_network_check_wifi_server_help)) })
        rootView.findViewById<DelayDataView>(R.id.act_cellular_data_parent).setIconClick(View.OnClickListener { v -> if (v != null) showHelpPopupWindow(v, rootView.findViewById(R.id.act_cellular_data_parent), StringResHelper.getFormattedString(R.string.boost_network_check_cellular_station), StringResHelper.getFormattedString(R.string.boost_network_check_cellular_station_help), StringResHelper.getFormattedString(R.string.boost_network_check_cellular_server), StringResHelper.getFormattedString(R.string.boost_network_check_cellular_server_help)) })
        rootView.findViewById<LinearLayout>(R.id.boost_start_btn).setOnClickListener {
            callback?.onFailed()
        }
        rootView.findViewById<NetworkCheckStepView>(R.id.act_networkCheckStepView)?.setAnimationFinishCallBack {
            callback?.onChecked()
        }

    }

    /**
     * Removes itself on the first layout change, so it reacts at most once per result. It changes
     * nothing while savedTopHeight is 0, which resetLayoutForCheck sets at the start of every
     * check. For example, a saved 180 and a new height of 220 set savedTopHeight to 220 and the
     * top area to topInfoHeight + 220.
     */
    private inner class TopInfoLayoutListener(
        private val childView: View,
        private val presenter: NetworkCheckPresenter,
        result: NetworkResult,
        private val decorGroup: ViewGroup,
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int,
        ) {
            v.removeOnLayoutChangeListener(this)
            val newHeight = childView.height
            if (presenter.savedTopHeight != 0 && presenter.savedTopHeight != newHeight) {
                presenter.savedTopHeight = newHeight
                val topParentLayout = decorGroup.findViewById<LinearLayout>(R.id.act_network_check_top_info_parent)
                val topParentParams = topParentLayout.layoutParams
                topParentParams.height = presenter.topInfoHeight + presenter.savedTopHeight
                decorGroup.findViewById<LinearLayout>(R.id.act_network_check_top_info_parent).layoutParams = topParentParams
            }
        }
    }

    /**
     * Stores the copy's height, with no condition, when the posted message runs, so a later layout
     * change can be compared against it.
     */
    private inner class TopHeightPostRunnable(
        private val childView: View,
        private val presenter: NetworkCheckPresenter,
        result: NetworkResult,
        decorGroup: ViewGroup,
    ) : Runnable {
        override fun run() {
            presenter.savedTopHeight = childView.height
        }
    }


    /**
     * Fills the measuring copy and the delay panels right away, then runs three animators in
     * sequence. Each later animator is started from the previous one's onAnimationEnd, which is
     * why they are built in reverse order. The whole sequence takes about 300 + 300 + 200 delay +
     * 400 ms.
     */
    override fun setNetCheckInfo(result: NetworkResult) {
        bindDecorResult(result)
        bindDecorDelayData(result)
        // Third step: fades the result views from 0 to 1 after a 200 ms delay.
        val thirdAnimator = ValueAnimator.ofFloat(0f, 1f)
        thirdAnimator.addUpdateListener { valueAnimator ->
            val alpha = valueAnimator.getAnimatedValue() as Float
            resultViews.forEach {
                it?.alpha = alpha
            }
        }
        thirdAnimator.duration = 400
        thirdAnimator.interpolator = CosineInterpolator()
        thirdAnimator.startDelay = 200
        thirdAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // The ping chart is bound again with the same result once the fade-in ends, after
                // bindResult has already bound it once.
                bindDecorPingView(result)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        // Second step: fades in the right icon and the bottom panel while the top area expands.
        val secondAnimator = ValueAnimator.ofFloat(0f, 1f)
        secondAnimator.addUpdateListener { valueAnimator ->
            val alpha = valueAnimator.getAnimatedValue() as Float
            rightIcon?.alpha = alpha
            rootView.findViewById<ShadowLayout>(R.id.act_bottom_layout_parent).alpha = alpha
            // Slides the bottom panel in: with translationOffset 300 and alpha 0.5 the panel sits
            // at 150, and at alpha 1 it sits at 0.
            rootView.findViewById<ShadowLayout>(R.id.act_bottom_layout_parent).translationY = translationOffset * (1 - alpha)
            rootView.findViewById<ShadowLayout>(R.id.act_bottom_layout_parent).requestLayout()

            val topParentLayout = rootView.findViewById<LinearLayout>(R.id.act_network_check_top_info_parent)
            val topParentParams = topParentLayout.layoutParams
            // Grows the top area from topInfoHeight to topInfoHeight + savedTopHeight; with 400
            // and 200, at alpha 0.5 the height is 500. savedTopHeight is read on every frame, so
            // the height from the measuring copy must be captured before this step runs.
            topParentParams.height = topInfoHeight + (savedTopHeight * alpha).toInt()
            rootView.findViewById<LinearLayout>(R.id.act_network_check_top_info_parent).layoutParams = topParentParams
        }
        secondAnimator.duration = 300
        secondAnimator.interpolator = CosineInterpolator()
        secondAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Result views become visible but transparent before their data is bound, so the
                // third animator can fade them in from 0. bindResult then hides the panels that
                // have no data.
                resultViews.forEach {
                    it?.alpha = 0f; it?.visible()
                }
                bindResult(result)
                thirdAnimator.start()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        // First step: fades the state views from 1 to 0.
        val firstAnimator = ValueAnimator.ofFloat(1f, 0f)
        firstAnimator.addUpdateListener { valueAnimator ->
            val alpha = valueAnimator.getAnimatedValue() as Float
            stateViews.forEach {
                it?.alpha = alpha
            }
        }
        firstAnimator.duration = 300
        firstAnimator.interpolator = CosineInterpolator()
        firstAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Once the state views have faded out, the animations stop and the bottom
                // placeholder space is shown. The right icon and the bottom panel are set
                // transparent so that the second animator can fade them in.
                rootView.findViewById<NetworkCheckRouteView>(R.id.act_networkCheckRouteView).stopAnimations()
                rootView.findViewById<NetworkCheckStepView>(R.id.act_networkCheckStepView).startWithTitle()
                rootView.findViewById<Space>(R.id.act_bottom_layout_placeholder).visible()
                rightIcon?.apply {
                    alpha = 0f
                }
                rightIcon?.visible()
                rootView.findViewById<ShadowLayout>(R.id.act_bottom_layout_parent).apply {
                    alpha = 0f
                }
                // Hides the state views except the route view, which also belongs to the result
                // views and stays on screen. The check compares object identity against a fresh
                // lookup.
                stateViews.forEach {
                    if (it == rootView.findViewById<NetworkCheckRouteView>(R.id.act_networkCheckRouteView)) {
                        return@forEach
                    }
                    it?.gone()
                }
                secondAnimator.start()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        firstAnimator.start()
    }


    /**
     * Binds the result in order: texts first, then hiding the parts without data, then the
     * averages and route, and last the ping chart.
     */
    private fun bindResult(result: NetworkResult) {
        bindResultData(result)
        gatherViewsAndVisibleParent(result)
        bindAvgDelayAndRoute(result)
        bindDecorPingView(result)
    }

    //控制顶部栏描述
    private fun bindResultData(result: NetworkResult) {
        val bindResultView =
                rootView.findViewById<TextView>(R.id.act_tv_check_result_network_state)
        // Shows the check-mark icon when allGood and the warning icon otherwise.
        bindResultView
                .setCompoundDrawablesWithIntrinsicBounds(
                        if (result.allGood) R.drawable.ic_selected else R.drawable.ic_warning_svg_dp18,
                        0,
                        0,
                        0
                )
        val titleParent = rootView.findViewById<LinearLayout>(R.id.act_tv_check_result_title_parent)
        if (result.allGood) {
            titleParent.visible()
        } else {
            titleParent.gone()
        }

        val resultTextView = rootView.findViewById<TextView>(R.id.act_tv_check_result)
        resultTextView.text = result.conclusion
        // All rows are hidden first, then the first advices.size rows are shown, so a shorter list
        // than before leaves no stale rows. advices.size must not be more than four.
        advanceListViews.forEach { it?.gone() }
        for (i in 0 until result.advices.size) {
            // LinkMovementMethod makes link spans in the advice clickable, and a highlight color
            // of 0 is fully transparent, so a tapped link shows no highlight.
            advanceTextViews[i]?.movementMethod = LinkMovementMethod.getInstance()
            advanceTextViews[i]?.highlightColor = 0
            advanceListViews[i]?.visible()
            advanceTextViews[i]?.text = result.advices[i]
        }
    }

    //去掉没有网络数据的状态视图
    private fun gatherViewsAndVisibleParent(result: NetworkResult) {
        // This runs after all result views were made visible, so panels are hidden again here: the
        // advice list when it is empty, and each Wi-Fi or cellular panel together with its average
        // text when that network was not available at the start.
        if (result.advices.size == 0) {
            rootView.findViewById<LinearLayout>(R.id.act_tv_advance_list).gone()
        }
        if (!result.initWifiAvailable) {
            rootView.findViewById<DelayDataView>(R.id.act_wifi_delay_data_parent).gone()
            rootView.findViewById<AppCompatTextView>(R.id.act_wifi_avg_delay).gone()
        }
        if (!result.initCellularAvailable) {
            rootView.findViewById<DelayDataView>(R.id.act_cellular_data_parent).gone()
            rootView.findViewById<AppCompatTextView>(R.id.act_cellular_avg_delay).gone()
        }
    }


    private fun bindDecorPingView(result: NetworkResult) {
        val dataList: MutableList<List<Int?>> = mutableListOf()
        configurePingView(maxOf(result.cellularAvgList.maxOrNull() ?: 0, result.wifiAvgList.maxOrNull() ?: 0))
        rootView.findViewById<PingView>(R.id.act_ping_view)
                ?.lines?.firstOrNull { it.id == 1 }?.isShow =
                result.initCellularAvailable
        rootView.findViewById<PingView>(R.id.act_ping_view)
                ?.lines?.firstOrNull { it.id == 2 }?.isShow =
                result.initWifiAvailable
        // Each data point is a pair [cellular, wifi], with null for a network that was not
        // available. When both are available, the cellular list drives the index, so the Wi-Fi
        // list must be at least as long. When neither is available, the chart gets an empty list.
        when {
            result.initCellularAvailable && result.initWifiAvailable -> {
                for (index: Int in result.cellularAvgList.indices) {
                    dataList.add(listOf(result.cellularAvgList[index], result.wifiAvgList[index]))
                }
            }
            result.initCellularAvailable -> {
                result.cellularAvgList.forEach {
                    dataList.add(listOf(it, null))
                }
            }
            result.initWifiAvailable -> {
                result.wifiAvgList.forEach {
                    dataList.add(listOf(null, it))
                }
            }
        }
        rootView.findViewById<PingView>(R.id.act_ping_view).setData(dataList)
    }

    private fun bindDecorDelayData(result: NetworkResult) {
        // Each of the twelve values is shown red when the result's isHighLoss, isHighDelay or
        // isUnstable test flags it, and gray otherwise; the values are then passed in order to
        // each network's panel.
        val wifiRouterLoss = ColoredText(
            result.wifiRouterLoss.toString(),
            ContextCompat.getColor(rootView, if (result.isHighLoss(result.wifiRouterLoss)) R.color.GB_Primary_Red else R.color.GB_Gray_06)
        )
        val wifiRouterDelay = ColoredText(
            result.wifiRouterAvgDelay.toString(),
            ContextCompat.getColor(rootView, if (result.isHighDelay(result.wifiRouterAvgDelay)) R.color.GB_Primary_Red else R.color.GB_Gray_06)
        )
        val wifiRouterStable = ColoredText(
            result.wifiRouterStable.toString(),
            ContextCompat.getColor(rootView, if (result.isUnstable(result.wifiRouterStable)) R.color.GB_Primary_Red else R.color.GB_Gray_06)
        )
        var wifiRouterServerLoss = ColoredText(
            result.wifiRouterServerLoss.toString(),
            ContextCompat.getColor(rootView, if (result.isHighLoss(result.wifiRouterServerLoss)) R.color.GB_Primary_Red else R.color.GB_Gray_06)
        )
        var wifiRouterServerDelay = ColoredText(
            result.wifiRouterServerAvgDelay.toString(),
            ContextCompat.getColor(rootView, if (result.isHighDelay(result.wifiRouterServerAvgDelay)) R.color.GB_Primary_Red else R.color.GB_Gray_06)
        )
        var wifiRouterServerStable = ColoredText(
            result.wifiRouterServerStable.toString(),
            ContextCompat.getColor(rootView, if (result.isUnstable(result.wifiRouterServerStable)) R.color.GB_Primary_Red else R.color.GB_Gray_06)
        )
        val cellularStationLoss = ColoredText(
            result.cellularStationLoss.toString(),
            ContextCompat.getColor(rootView, if (result.isHighLoss(result.cellularStationLoss)) R.color.GB_Primary_Red else R.color.GB_Gray_06)
        )
        val cellularStationDelay = ColoredText(
            result.cellularStationAvgDelay.toString(),
            ContextCompat.getColor(rootView, if (result.isHighDelay(result.cellularStationAvgDelay)) R.color.GB_Primary_Red else R.color.GB_Gray_06)
        )
        val cellularStationStable = ColoredText(
            result.cellularStationStable.toString(),
            ContextCompat.getColor(rootView, if (result.isUnstable(result.cellularStationStable)) R.color.GB_Primary_Red else R.color.GB_Gray_06)
        )
        var cellularStationServerLoss = ColoredText(
            result.cellularStationServerLoss.toString(),
            ContextCompat.getColor(rootView, if (result.isHighLoss(result.cellularStationServerLoss)) R.color.GB_Primary_Red else R.color.GB_Gray_06)
        )
        var cellularStationServerDelay = ColoredText(
            result.cellularStationServerAvgDelay.toString(),
            ContextCompat.getColor(rootView, if (result.isHighDelay(result.cellularStationServerAvgDelay)) R.color.GB_Primary_Red else R.color.GB_Gray_06)
        )
        var cellularStationServerStable = ColoredText(
            result.cellularStationServerStable.toString(),
            ContextCompat.getColor(rootView, if (result.isUnstable(result.cellularStationServerStable)) R.color.GB_Primary_Red else R.color.GB_Gray_06)
        )
        // A server average delay of 0 means there is no server data. All three server values then
        // show "--" in gray whatever their own values, so a loss of 5 with a delay of 0 still
        // shows "--".
        if (result.wifiRouterServerAvgDelay == 0) {
            wifiRouterServerLoss =
                    ColoredText("--", ContextCompat.getColor(rootView, R.color.GB_Gray_06))
            wifiRouterServerDelay =
                    ColoredText("--", ContextCompat.getColor(rootView, R.color.GB_Gray_06))
            wifiRouterServerStable =
                    ColoredText("--", ContextCompat.getColor(rootView, R.color.GB_Gray_06))
        }
        if (result.cellularStationServerAvgDelay == 0) {
            cellularStationServerLoss =
                    ColoredText("--", ContextCompat.getColor(rootView, R.color.GB_Gray_06))
            cellularStationServerDelay =
                    ColoredText("--", ContextCompat.getColor(rootView, R.color.GB_Gray_06))
            cellularStationServerStable =
                    ColoredText("--", ContextCompat.getColor(rootView, R.color.GB_Gray_06))
        }
        rootView.findViewById<DelayDataView>(R.id.act_wifi_delay_data_parent)
                .updateData(
                        wifiRouterLoss,
                        wifiRouterDelay,
                        wifiRouterStable,
                        wifiRouterServerLoss,
                        wifiRouterServerDelay,
                        wifiRouterServerStable
                )
        rootView.findViewById<DelayDataView>(R.id.act_cellular_data_parent)
                .updateData(
                        cellularStationLoss,
                        cellularStationDelay,
                        cellularStationStable,
                        cellularStationServerLoss,
                        cellularStationServerDelay,
                        cellularStationServerStable
                )
    }

    //平均延迟文字与线路图数据
    private fun bindAvgDelayAndRoute(result: NetworkResult) {
        // Average delays are shown as text with an ms suffix; for example, 35 gives 35ms.
        rootView.findViewById<AppCompatTextView>(R.id.act_wifi_avg_delay).text =
                result.wifiAvgDelay.toString() + "ms"
        rootView.findViewById<AppCompatTextView>(R.id.act_cellular_avg_delay).text =
                result.cellularAvgDelay.toString() + "ms"
        // The argument order is Wi-Fi router, Wi-Fi server, cellular server, then cellular
        // station.
        rootView.findViewById<NetworkCheckRouteView>(R.id.act_networkCheckRouteView)
                .updateConfig(
                        result.wifiRouterAvgDelay,
                        result.wifiRouterServerAvgDelay,
                        result.cellularStationServerAvgDelay,
                        result.cellularStationAvgDelay
                )
    }

    /**
     * Appends the measuring layout to the content view as its last child when no view with
     * placeholderTag is found there, which is where bindDecorResult looks for it at index 1. The
     * layout gets full width and wrap height, like the area it copies.
     */
    private fun addPlaceholderView() {
        val window = rootView.window
        val decorView = window.decorView
        val decorGroup = decorView.findViewById<ViewGroup>(android.R.id.content)
        if (decorGroup.findViewWithTag<View>(placeholderTag) == null) {
            val mInflater = LayoutInflater.from(decorGroup.context)
            val inflate = mInflater.inflate(R.layout.boost_height_calculate_layout, null)
            val placeholder = inflate.findViewById<LinearLayout>(R.id.act_placeHolder_root)
            val placeholderParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            placeholder.layoutParams = placeholderParams
            placeholder.tag = placeholderTag
            decorGroup.addView(placeholder)
        }
    }

    /**
     * Rebuilds the chart configuration for each result. The y maximum is 200 when the highest
     * value is 100 or less; otherwise it is the next hundred above the value, so 150 gives 200 and
     * 300 gives 400. yInterval splits the range into five steps, so a maximum of 400 gives 80.
     */
    private fun configurePingView(maxValue: Int) {
        val pingView = rootView.findViewById<PingView>(R.id.act_ping_view)
        pingView.apply {
            lines = listOf(
                    PingView.LineConfig().apply {
                            id = 1
                            lineColor = ColorUtils.getColor(R.color.GB_Blue_Highlight)
                            lineWidth = 1f
                            shadowColor = ColorUtils.getColor(R.color.GB_Blue_Highlight_12)
                            desc = StringResHelper.getFormattedString(R.string.boost_network_check_mobile_data_delay)
                            descTextColor = ColorUtils.getColor(R.color.GB_Gray_06)
                            descTextSize = 10f
                    },
                    PingView.LineConfig().apply {
                            id = 2
                            lineColor = ColorUtils.getColor(R.color.GB_Primary_TapBlue)
                            lineWidth = 1f
                            shadowColor = ColorUtils.getColor(R.color.GB_Primary_TapBlue_06)
                            desc = StringResHelper.getFormattedString(R.string.boostingPageNetworkChartLabelWifiDelay)
                            descTextColor = ColorUtils.getColor(R.color.GB_Gray_06)
                            descTextSize = 10f
                    }
            )
            yAxisUnit = "(ms)"
            unitTextColor = ColorUtils.getColor(R.color.GB_Gray_06)
            unitTextSize = 10f
            yMinValue = 0
            yMaxValue = if (maxValue <= 100) 200 else (maxValue / 100 + 1) * 100
            yInterval = yMaxValue / 5
            axisColor = ColorUtils.getColor(R.color.GB_Gray_04)
            yAxisColor = ColorUtils.getColor(R.color.GB_Gray_04)
            scaleTextColor = ColorUtils.getColor(R.color.GB_Gray_06)
            scaleTextSize = 10F
            setSpecialXAxis(100, ColorUtils.getColor(R.color.GB_Primary_Red))
            frame = 30
            maxShowPairs = 499
            titleColor = Color.parseColor("#e8e8e8")
            titleSize = 10F
            setIconStyle(false)
        }
    }

    /**
     * Stores the listener that receives every later tap and animation-end event.
     */
    override fun setListener(iNetworkCheck: NetCheckListener) {
        callback = iNetworkCheck
    }

    /**
     * Switches to the error state. The error views are shown after the state and result views are
     * hidden, so the shared check-state text and the route view end up visible.
     */
    override fun release() {
        stateViews.forEach { it?.gone() }
        resultViews.forEach { it?.gone() }
        errorViews.forEach { it?.visible() }
        rootView.findViewById<TextView>(R.id.act_tv_check_state).apply { text = StringResHelper.getFormattedString(R.string.network_check_check_error) }
        rootView.findViewById<NetworkCheckRouteView>(R.id.act_networkCheckRouteView).markStopped()
        rootView.findViewById<NetworkCheckStepView>(R.id.act_networkCheckStepView).startWithTitle()
    }

    /**
     * Passes a stop request to the listener, if one is set.
     */
    private fun notifyStop() {
        callback?.stopCheck()
    }


    /**
     * Restores the collapsed checking layout only after both initial values have been captured; if
     * either is still 0, nothing changes.
     */
    private fun resetLayoutForCheck() {
        if (translationOffset != 0f && topInfoHeight != 0) {
            val placeholder = rootView.findViewById<Space>(R.id.act_bottom_layout_placeholder)
            placeholder.gone()
            rightIcon?.apply {
                makeInvisible()
            }
            rootView.findViewById<ShadowLayout>(R.id.act_bottom_layout_parent).apply {
                alpha = 0f
                translationY = translationOffset
            }
            rootView.findViewById<ShadowLayout>(R.id.act_bottom_layout_parent).requestLayout()
            val topParentLayout = rootView.findViewById<LinearLayout>(R.id.act_network_check_top_info_parent)
            val topParentParams = topParentLayout.layoutParams
            topParentParams.height = topInfoHeight
            // Setting savedTopHeight to zero keeps TopInfoLayoutListener inactive until the next
            // measurement is posted.
            savedTopHeight = 0
            rootView.findViewById<LinearLayout>(R.id.act_network_check_top_info_parent).layoutParams = topParentParams

            // Errors and results are hidden first and the state views are shown last, which leaves
            // the shared route view and the state text visible at full alpha.
            errorViews.forEach { it?.gone() }
            resultViews.forEach { it?.gone() }
            stateViews.forEach { it?.visible(); it?.alpha = 1f }
            rootView.findViewById<TextView>(R.id.act_tv_check_state).apply {
                text = StringResHelper.getFormattedString(R.string.network_check_checking)
            }
        }
    }

}
