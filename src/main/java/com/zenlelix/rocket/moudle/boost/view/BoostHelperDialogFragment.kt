/*
 * Shows a non-draggable bottom-sheet help panel for boosting. It offers a dual-channel switch, a
 * QQ group entry, a guide link and, in overseas mode, the GMS install status. onViewCreated binds
 * the views and then wires click handlers. It also registers two app-wide observers and a booster
 * listener, and onDestroy removes all three. The dual-channel observer is attached only between
 * onResume and onPause. When the booster reports ended, the sheet dismisses itself.
 */
package com.zenlelix.rocket.moudle.boost.view

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.switchmaterial.SwitchMaterial
import com.brirorex.analytics.tracking.EventBuilder
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.base.util.visible
import com.zenlelix.rocket.commonlibrary.activityinfo.forbidMove
import com.zenlelix.rocket.commonlibrary.activityinfo.getScreenUrl2
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.setUnderlineText
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.booster.BoosterLogListener
import com.zenlelix.rocket.commonlibrary.booster.QqHelper
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.GameInstallNotifier
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.GameActionButton
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.gms.GmsAssistant
import com.zenlelix.rocket.link.isGmsInstalled
import com.zenlelix.rocket.moudle.boost.R
import com.zenlelix.rocket.brirorex.BriroRex

internal class BoostHelperDialogFragment : BottomSheetDialogFragment(), BoosterLogListener {

    private var doubleSwitch: SwitchMaterial? = null
    private var closeView: View? = null
    private var qqGroupContainer: View? = null
    private var joinNowText: TextView? = null
    private var gmsTipsButton: GameActionButton? = null
    private var guideContainer: View? = null
    private var gmsInstalledHint: TextView? = null
    private var googleToolsView: View? = null
    /**
     * Read from the "is_oversea" argument in bindViews. It gates whether appInfoObserver shows the
     * Google tools section.
     */
    private var overseas: Boolean = false

    /**
     * The switch mirrors the shared dual-channel value. Its checked state follows BriroRexState
     * after a request rather than staying on the user's tap.
     */
    private val dualChannelObserver: Observer<Boolean> = Observer {
        doubleSwitch?.isChecked = it
    }

    /**
     * Acts only when overseas is true and the AppInfo is non-null. Null updates leave the Google
     * tools section as it was.
     */
    private val appInfoObserver: Observer<AppInfo?> = Observer {
        if (it != null && overseas) {
            googleToolsView?.visible()
            gmsTipsButton?.update(it)
            updateGmsStatus()
        }
    }

    /**
     * The payload is ignored. Any install change simply rechecks whether GMS is installed.
     */
    private val stateObserver: Observer<GameInstallNotifier.AppInstallData> = Observer {
        updateGmsStatus()
    }

    override fun ended() {
        // DialogFragment.dismiss commits a transaction, which throws once state is saved. The
        // callback is therefore dropped in that window.
        if (isStateSaved) return
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        (dialog as? BottomSheetDialog)?.behavior?.isDraggable = false
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.boost_layout_boost_help, container, false)
    }

    override fun onPause() {
        super.onPause()
        // observeForever is not tied to a lifecycle. This removal must pair with the registration
        // in onResume, or the observer outlives the view.
        BriroRexState.doubleChannelEnabled.removeObserver(dualChannelObserver)
    }

    override fun onResume() {
        super.onResume()
        BriroRexState.doubleChannelEnabled.observeForever(dualChannelObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        setupListeners()
    }

    private fun bindViews(view: View) {
        doubleSwitch = view.findViewById(R.id.switch_open_double)
        closeView = view.findViewById(R.id.boost_helper_close)
        qqGroupContainer = view.findViewById(R.id.view_qq_group_container)
        gmsTipsButton = view.findViewById(R.id.tv_gms_tips)
        gmsInstalledHint = view.findViewById(R.id.tv_gms_installed_hint)
        googleToolsView = view.findViewById(R.id.view_google_tools)
        guideContainer = view.findViewById(R.id.view_guide_container)
        joinNowText = view.findViewById(R.id.tv_join_now)
        // Defaults to false when no arguments were set. It must be assigned before observers fire,
        // which setupListeners guarantees by registering them after bindViews.
        overseas = arguments?.getBoolean("is_oversea", false) ?: false

        joinNowText?.setUnderlineText()
        val qqGroup = BriroRexState.boostEvent.value?.getThirdPlatformConfig()?.qqGroup
        // The QQ row is hidden when no group is configured or when SystemUtils.isIoChannel() is
        // true. Otherwise the group value becomes the underlined link text.
        if (qqGroup.isNullOrEmpty() || SystemUtils.isIoChannel()) {
            qqGroupContainer?.gone()
        } else {
            qqGroupContainer?.visible()
            joinNowText?.text = qqGroup
        }
    }

    private fun setupListeners() {
        closeView?.setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            dismiss()
        }
        qqGroupContainer?.setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            context?.let {
                QqHelper.openQqChat(it, getString(R.string.toastQQCopySuccess))
            }
        }
        doubleSwitch?.forbidMove()
        doubleSwitch?.setOnClickListener {
            // Without permission the tap has already toggled the switch. It is forced back to
            // unchecked after the message dialog is shown.
            if (!AppPreferences.isHasDualChannelPermission) {
                // 弹出无权限弹窗
                activity?.let {
                    DialogHelper.showMessageDialog(
                        it,
                        "",
                        getString(R.string.alertUserPageOpenDualChannelDisableContent),
                        getString(R.string.alertUserPageOpenDualChannelDisableButtonTextOK),
                        ""
                    )
                }
                doubleSwitch?.isChecked = false
                return@setOnClickListener
            }
            // isCancel is true when the shared value is false or null. Example: if it is true,
            // then isCancel is false. The same flag is passed to requestDoubleChannel and logged
            // as "is_cancel".
            val isCancel = BriroRexState.doubleChannelEnabled.value != true
            BriroRexState.requestDoubleChannel(isCancel)
            val event = EventBuilder()
            event.setPath(context?.scanForActivity()?.getScreenUrl2())
            event.setAction("DualChannel")
            event.putParam("is_cancel", isCancel)
            event.trackPerform()
        }
        // The guide page opens only when a non-empty guideUrl exists. The sheet dismisses either
        // way.
        guideContainer?.setOnClickListener {
            if (ClickThrottle.isFastClick()) return@setOnClickListener
            context?.let {
                BriroRexState.boostEvent.value
                    ?.getInnerUrlConfig()?.guideUrl
                    ?.takeIf { path -> path.isNotEmpty() }
                    ?.let { path ->
                        UserRouter.openWebPage(it, path)
                    }
            }
            dismiss()
        }
        // These registrations are app-wide and not lifecycle-aware. They are undone only in
        // unregisterListeners, called from onDestroy.
        GmsAssistant.appInfoLiveData.observeForever(appInfoObserver)
        GameInstallNotifier.addObserver(stateObserver)
        BriroRex.addGameBoosterListener(this)
    }

    override fun onDestroy() {
        // Listeners are removed before super.onDestroy, so no callback reaches the fragment during
        // teardown.
        unregisterListeners()
        super.onDestroy()
    }

    private fun unregisterListeners() {
        GmsAssistant.appInfoLiveData.removeObserver(appInfoObserver)
        GameInstallNotifier.removeObserver(stateObserver)
        BriroRex.removeGameBoosterListener(this)
    }

    /**
     * When GMS is present, the install button is swapped for the installed hint. Otherwise the
     * reverse applies.
     */
    private fun updateGmsStatus(){
        if (isGmsInstalled(context)) {
            gmsTipsButton?.gone()
            gmsInstalledHint?.visible()
        } else {
            gmsTipsButton?.visible()
            gmsInstalledHint?.gone()
        }
    }

    companion object {
        /**
         * Stores the flag under the same "is_oversea" key that bindViews reads.
         */
        fun newInstance(oversea: Boolean): BottomSheetDialogFragment {
            return BoostHelperDialogFragment().apply {
                val args = Bundle()
                args.putBoolean("is_oversea", oversea)
                arguments = args
            }
        }
    }
}
