/*
 * Shows the TapBox item list and keeps it in step with login, package installs, boost sessions and
 * update checks. initViews wires the RecyclerView, adapter and page model, then registers with the
 * user router, GameInstallNotifier and BriroRex, and onDestroy removes those three registrations.
 * Install changes are forwarded to the page model, while download-manager state or a matching
 * uninstall can raise an update dialog that finishes the activity either way. Boost callbacks and
 * list-size changes fade a bottom panel in or out.
 */
package com.zenlelix.rocket.component.tapbox.ui.list

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirorex.analytics.tracking.PagePaths
import com.brirorex.analytics.tracking.pageview.sendPageView
import com.zenlelix.rocket.base.util.dp2px
import com.zenlelix.rocket.commonlibrary.activityinfo.scanForActivity
import com.zenlelix.rocket.commonlibrary.activityinfo.startActivityWithPath
import com.zenlelix.rocket.commonlibrary.base.CommonBaseActivity
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.booster.BoosterLogListener
import com.zenlelix.rocket.commonlibrary.livedata.GameInstallNotifier
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.commonlibrary.view.DialogHelper
import com.zenlelix.rocket.component.tapbox.R
import com.zenlelix.rocket.component.tapbox.TapBoxHelper
import com.zenlelix.rocket.component.tapbox.download.TapBoxDownloadManager
import com.zenlelix.rocket.component.tapbox.ui.list.adapter.TapBoxListAdapter
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterReport
import com.zenlelix.rocket.brirorex.bean.BoosterTips
import com.zenlelix.rocket.brirorex.bean.PingInfo
import com.zenlelix.rocket.brirorex.listener.BoosterError
import com.zenlelix.rocket.va.sdk.TapBoxManager
import kotlinx.android.synthetic.main.tapbox_activity_list.*
import java.lang.ref.WeakReference

class TapBoxListActivity : CommonBaseActivity(), LoginListener, BoosterLogListener {
    companion object {

        /**
         * Nothing starts if scanForActivity finds no Activity behind the given context, since the
         * call is null-safe.
         */
        fun launch(context: Context) {
            val intent = Intent(context, TapBoxListActivity::class.java)
            context.scanForActivity()?.startActivityWithPath(intent)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.tapbox_activity_list
    }

    override fun getTitleText() = getString(R.string.tap_box_list_title)

    override fun getScreenUrl(): String = PagePaths.sandboxPath

    /**
     * The page model reaches the activity only through a weak reference. Its callback redraws the
     * bottom panel without animation and without forcing it hidden.
     */
    private val pageModel = TapBoxListPageModel(WeakReference(this)) {
        updateBottomVisibility(animated = false, forceHide = false)
    }

    /**
     * The adapter shares pageModel, and the bottom panel reads its item count when choosing
     * visibility.
     */
    val adapter: TapBoxListAdapter = TapBoxListAdapter(pageModel)

    override fun initViews() {
        tapbox_act_list.setLayoutManager(LinearLayoutManager(this))
        tapbox_act_list.setAdapter(adapter)
        tapbox_act_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // The 64dp bottom inset applies only to children whose position in the parent is
                // at or past the adapter's item count.
                if (parent.getChildAdapterPosition(view) >= adapter.itemCount) {
                    outRect.bottom = dp2px(64)
                }
            }
        })
        // The list's pull-to-refresh runs this same update check through RefreshListener, rather
        // than reloading list data directly.
        TapBoxHelper.getDownloadManager().checkUpdate()
        // refresh list view.
        tapbox_act_list.setRefreshListener(RefreshListener())

        UserRouter.getUserDataInterface().addLoginListener(this)

        // Every emission is checked, but the dialog appears only when the current download state
        // is Update, so other state changes are ignored.
        TapBoxHelper.getDownloadManager().tapBoxLiveData.observe(this, Observer {
            if (TapBoxHelper.getDownloadManager().getDownloadState() is TapBoxDownloadManager.DownloadState.Update) {
                promptUpdate()
            }
        })

        GameInstallNotifier.addObserver(packageChangeObserver)
        // Only a true value rebinds all rows; false leaves the list untouched.
        TapBoxHelper.liveState.observe(this, Observer {
            if (it) {
                adapter.notifyDataSetChanged()
            }
        })
        BriroRex.addGameBoosterListener(this)

        sendPageView()
    }

    /**
     * Each of these forwards to BoosterLogListener's own implementation, and naming the supertype
     * explicitly selects that version.
     */
    override fun onNetworkChange(isWifi: Boolean, isConnected: Boolean) = super<BoosterLogListener>.onNetworkChange(isWifi, isConnected)

    override fun onBoostError(boosterId: Long, packageName: String, ipChanged: Boolean, error: BoosterError, message: String?, stack: Throwable?) = super<BoosterLogListener>.onBoostError(boosterId, packageName, ipChanged, error, message, stack)

    override fun onBoostConnecting(boosterId: Long, packageName: String, count: Int, total: Int) = super<BoosterLogListener>.onBoostConnecting(boosterId, packageName, count, total)

    override fun onBoostReloadStart(boosterId: Long, packageName: String) = super<BoosterLogListener>.onBoostReloadStart(boosterId, packageName)

    override fun onBoostPrepared(boosterId: Long, packageName: String) = super<BoosterLogListener>.onBoostPrepared(boosterId, packageName)

    override fun onBoosterTips(boosterId: Long, packageName: String, tips: BoosterTips) = super<BoosterLogListener>.onBoosterTips(boosterId, packageName, tips)

    override fun onBoostStart(boosterId: Long, packageName: String) = super<BoosterLogListener>.onBoostStart(boosterId, packageName)

    override fun onBoostTimeUpdate(boosterId: Long, packageName: String, duration: Long, info: PingInfo) = super<BoosterLogListener>.onBoostTimeUpdate(boosterId, packageName, duration, info)

    override fun onBoostStop(boosterId: Long, packageName: String, report: BoosterReport?) = super<BoosterLogListener>.onBoostStop(boosterId, packageName, report)

    override fun onStopping(boosterId: Long, packageName: String) = super<BoosterLogListener>.onStopping(boosterId, packageName)

    /**
     * When a session ends, the panel fades in or out over 300ms, depending on item count and
     * whether a boost is still running.
     */
    override fun ended() {
        super<BoosterLogListener>.ended()
        updateBottomVisibility(true)
    }

    override fun prepared(boosterId: Long) {
        super<BoosterLogListener>.prepared(boosterId)
        updateBottomVisibility()
    }

    /**
     * Starting a boost always fades the panel out, whatever the item count.
     */
    override fun started(boosterId: Long) {
        super<BoosterLogListener>.started(boosterId)
        updateBottomVisibility(true, true)
    }

    override fun onLoginSuccess(dto: LoginInfoDto?) =
        super<LoginListener>.onLoginSuccess(dto)

    override fun onLoginError(error: Throwable?) =
        super<LoginListener>.onLoginError(error)

    /**
     * A login update or a logout reloads the list through its controller, so rows reflect the new
     * user state.
     */
    override fun onLoginUpdate(dto: LoginInfoDto?) {
        tapbox_act_list.controller.refresh()
    }

    override fun onLogoutComplete() {
        super<LoginListener>.onLogoutComplete()
        tapbox_act_list.controller.refresh()
    }

    override fun onStart2() = super<LoginListener>.onStart2()

    /**
     * The two LiveData observers are bound to this activity's lifecycle. The login listener,
     * install observer and booster listener were added without an owner, so they are removed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        UserRouter.getUserDataInterface().removeLoginListener(this)
        GameInstallNotifier.removeObserver(packageChangeObserver)
        BriroRex.removeGameBoosterListener(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so it repeats each time the user returns to the page.
        TapBoxManager.bindAndNotify(applicationContext, false, true)
    }

    /**
     * Every install change is forwarded to the page model. The update prompt appears only when the
     * package "com.zenlelix.rocket.tapbox" is uninstalled and the event is not flagged tapBox.
     */
    private val packageChangeObserver = Observer<GameInstallNotifier.AppInstallData> {
        // The page model sees every package event, including ones for unrelated packages.
        pageModel.getObserver().onChanged(it.pkgName)
        if (it.installState == GameInstallNotifier.InstallState.UnInstalled && it.tapBox.not() && it.pkgName == "com.zenlelix.rocket.tapbox") {
            promptUpdate()
        }
    }

    private fun promptUpdate() {
        // Any dialog DialogHelper is showing is closed first, so a repeated prompt replaces the
        // earlier one instead of stacking.
        DialogHelper.dismiss()
        val content = getString(R.string.tap_box_update_msg)
        val okText = getString(R.string.tap_box_update_submit)
        val cancelText = getString(R.string.loginPageButtonTextCancel)
        // Both buttons finish the activity; confirm starts the TapBox download first. The returned
        // dialog may be null, so it is shown null-safely.
        val dialog = DialogHelper.showMessageDialog(
            this,
            title = null,
            message = content,
            confirmText = okText,
            cancelText = cancelText,
            cancelUnit = {
                finish()
            },
            confirmUnit = {
                TapBoxHelper.getDownloadManager().startDownload()
                finish()
            })

        dialog?.show()
    }

    // The bottom panel is shown only for short lists while no boost is running.
    private fun updateBottomVisibility(animated: Boolean = false, forceHide: Boolean = false) {
        // With 3 items, no boost running and no forced hide, the panel fades in. With animation
        // this takes 300ms after a 150ms delay. With 4 items, or during a boost, it fades to alpha
        // 0 instead.
        if (adapter.itemCount <= 3 && !BriroRex.isBooster() && !forceHide) {
            if (animated) {
                tapbox_act_bottom.animate().alpha(1f).setDuration(300)?.setStartDelay(150)
            } else {
                // A zero duration and zero delay apply the alpha immediately while still
                // cancelling any earlier timing on the view's animator.
                tapbox_act_bottom.animate().alpha(1f).setDuration(0).setStartDelay(0)
            }
        } else {
            if (animated) {
                tapbox_act_bottom.animate().alpha(0F).setDuration(300).setStartDelay(0)
            } else {
                tapbox_act_bottom.animate().alpha(0F).setDuration(0).setStartDelay(0)
            }
        }
    }

    /**
     * As a nested class without inner, it holds no reference to the activity. It only re-runs the
     * download manager's update check.
     */
    class RefreshListener: com.zenlelix.rocket.commonlibrary.net.recycler.contract.RefreshListener {
        override fun onRefresh() {
            TapBoxHelper.getDownloadManager().checkUpdate()
        }
    }
}
