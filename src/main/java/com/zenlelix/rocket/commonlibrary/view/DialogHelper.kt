/*
 * Builds and shows modal dialogs for an Activity: a two-button message dialog, a full-screen
 * dialog around a caller's view, a two-button dialog with a check toggle, and one with a clickable
 * tips line. Every method returns null without showing anything when the activity is finishing or
 * destroyed. The message, check and tips dialogs also return null while the tracked dialog is
 * still showing. After showing, those three store the dialog in one shared field through
 * trackDialog, whose dismiss listener clears that field again, so dismiss() can close the latest
 * one from anywhere. Buttons and views are styled and wired only after show(), once the dialog's
 * content and buttons exist.
 */
package com.zenlelix.rocket.commonlibrary.view

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import com.gyf.immersionbar.ImmersionBar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.shape.MaterialShapeDrawable
import com.zenlelix.rocket.base.util2.ClickThrottle
import com.zenlelix.rocket.base.util.gone
import com.zenlelix.rocket.commonlibrary.R
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils

/**
 * dialog 创建类
 */
object DialogHelper {

    /**
     * 当前的 dialog
     */
    private var currentDialog: Dialog? = null

    /**
     * 监听当前的 dialog
     */
    private fun trackDialog(dialog: Dialog?) {
        // Overwriting the field means only the most recent tracked dialog is reachable by
        // dismiss(). The listener resets it to null so the showing guard stops blocking once the
        // dialog goes away.
        currentDialog = dialog
        dialog?.setOnDismissListener(DismissListener)
    }

    /**
     * 弹出简单的 dialog,title和message
     * @param activity
     * @param title 标题
     * @param message 内容
     * @param confirmText 确定
     * @param cancelText 取消
     * @param confirmUnit 确定
     * @param cancelUnit 取消
     * @return 创建的 dialog
     */
    fun showMessageDialog(
        activity: Activity,
        title: String?,
        message: String,
        confirmText: String,
        cancelText: String,
        confirmUnit: () -> Unit = {},
        cancelUnit: () -> Unit = {}
    ): Dialog? {
        // A tracked dialog still on screen makes this call return null, so a second request is
        // dropped rather than queued.
        currentDialog?.let {
            if (it.isShowing) {
                return null
            }
        }
        // A finishing or destroyed activity can no longer host a dialog window, so nothing is
        // built.
        if (activity.isFinishing || activity.isDestroyed) {
            return null
        }
        // Declared before the builder chain so the button lambdas can capture it. It is assigned
        // when show() returns, before any button can be pressed.
        var dialog: Dialog? = null
        // Only a null title takes this branch without a title row. An empty string goes to the
        // else branch and sets an empty title.
        if (title == null) {
            dialog = MaterialAlertDialogBuilder(activity).setMessage(message).setBackgroundInsetStart(0)
                .setBackgroundInsetEnd(0)
                .setPositiveButton(confirmText) { _, _ ->
                    // Respond to positive button press
                    dialog?.dismiss()
                    confirmUnit()
                }
                .setNegativeButton(cancelText) { _, _ ->
                    // Respond to negative button press
                    dialog?.dismiss()
                    cancelUnit()
                }.setCancelable(false).run {
                    (background as? MaterialShapeDrawable)?.setCornerSize(SystemUtils.dpToPx(8f))
                    // show() creates and displays the dialog and returns it, and that return value
                    // becomes dialog.
                    show()
                }
        } else {
            dialog = MaterialAlertDialogBuilder(activity).setTitle(title).setMessage(message).setBackgroundInsetStart(0)
                .setBackgroundInsetEnd(0)
                .setPositiveButton(confirmText) { _, _ ->
                    // Respond to positive button press
                    dialog?.dismiss()
                    confirmUnit()
                }
                .setNegativeButton(cancelText) { _, _ ->
                    // Respond to negative button press
                    dialog?.dismiss()
                    cancelUnit()
                }.setCancelable(false).run {
                    (background as? MaterialShapeDrawable)?.setCornerSize(SystemUtils.dpToPx(8f))
                    show()
                }
        }

        (dialog as AlertDialog).let {
            val btnNegative: Button = it.getButton(DialogInterface.BUTTON_NEGATIVE)
            val btnPositive: Button = it.getButton(DialogInterface.BUTTON_POSITIVE)
            btnPositive.setTextAppearance(activity, R.style.PositiveButtonStyle)
            btnNegative.setTextAppearance(activity, R.style.NegativeButtonStyle)
        }
        dialog.let {
            // Unlike the other two tracked dialogs, a missing window throws here instead of
            // skipping the sizing.
            val window: Window = it.window!!
            val layoutParams: WindowManager.LayoutParams = window.attributes
            // Fixed width of 280 dp in pixels, e.g. 840 px at a density of 3. The height is left
            // as the window already had it.
            layoutParams.width = SystemUtils.dpToPx(280).toInt()
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            // Writing the attributes back is what applies the new width and gravity to the window
            // already on screen.
            window.attributes = layoutParams
        }
        // Tracking happens after show, so the guard at the start of the next call sees this
        // dialog.
        trackDialog(dialog)
        return dialog

    }

    /**
     * 弹出自定义内容的 dialog
     * @param activity
     * @param customView dialog 显示的view
     * @param themeRes
     */
    fun showCustomDialog(
        activity: Activity,
        customView: View,
        @StyleRes themeRes: Int = R.style.FullScreenDialog
    ): Dialog? {
        // This method neither checks nor updates the tracked dialog, so it can open over another
        // one and dismiss() does not close it.
        if (activity.isFinishing || activity.isDestroyed) {
            return null
        }
        val dialog: android.app.AlertDialog = android.app.AlertDialog.Builder(
            activity,
            themeRes
        ).create()
        // show() runs the AlertDialog's own content setup first, so the custom view set afterwards
        // is not replaced by the standard alert layout.
        dialog.show()
        dialog.setContentView(customView)
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setWindowAnimations(R.style.FadeInOutAnimation)
        // MATCH_PARENT in both directions makes the window fill the screen, on top of the theme
        // passed in themeRes.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Applies ImmersionBar's status and navigation bar setup to this dialog's window, which
        // exists only after show().
        ImmersionBar.with(activity, dialog).init()
        return dialog
    }

    /**
     * 弹出可选择的 dialog（目前是单选 dialog）
     * @param activity
     * @param title dialog 标题
     * @param contentText dialog 内容
     * @param confirmText 确定
     * @param cancelText 取消
     * @param checked 是否选中
     * @param tipsText 提示
     * @param confirmUnit 确定
     * @param cancelUnit 取消
     * @return 创建的 dialog
     */
    fun showCheckDialog(
        activity: Activity,
        title: String?,
        contentText: String,
        confirmText: String,
        cancelText: String,
        checked:Boolean,
        tipsText:String,
        confirmUnit: (Boolean) -> Unit,
        cancelUnit: ((Boolean) -> Unit)? = null
    ): Dialog? {
        currentDialog?.let {
            if (it.isShowing) {
                return null
            }
        }
        if (activity.isFinishing || activity.isDestroyed) {
            return null
        }
        // The layout is inflated during show(), so the findViewById lookups below must come after
        // it. The layout has to contain every id looked up, or the assignments that follow fail.
        val dialog: Dialog = MaterialAlertDialogBuilder(activity)
            .setView(R.layout.dialog_custom_single_choose)
            .setCancelable(false)
            .setBackgroundInsetStart(0)
            .setBackgroundInsetEnd(0)
            .run {
                (this.background as? MaterialShapeDrawable)?.setCornerSize(SystemUtils.dpToPx(8f))
                this.show()
            }
        val titleTv = dialog.findViewById<TextView>(R.id.dialog_title)
        val contentTv = dialog.findViewById<TextView>(R.id.dialog_content)
        val cancelTipsTv = dialog.findViewById<TextView>(R.id.dialog_cancel_tips)
        val btnCheck = dialog.findViewById<LinearLayout>(R.id.dialog_check_view)
        val ivCheck = dialog.findViewById<ImageView>(R.id.iv_dialog_check)
        val btn_cancel = dialog.findViewById<TextView>(R.id.dialog_cancel_btn)
        val btn_sure = dialog.findViewById<TextView>(R.id.dialog_sure_btn)
        cancelTipsTv.text = tipsText
        titleTv.text = title
        contentTv.text = contentText
        // A null or empty title hides the title view entirely instead of leaving a blank row.
        if (title.isNullOrEmpty()){
            titleTv.gone()
        }
        // Tapping the whole check row flips isSelected, and the image follows it. Taps that
        // ClickThrottle reports as too fast are ignored.
        btnCheck.setOnClickListener {
            if (ClickThrottle.isFastClick()){
                return@setOnClickListener
            }
            ivCheck.isSelected = !ivCheck.isSelected
            if (ivCheck.isSelected){
                ivCheck.setImageResource(R.drawable.ic_gb_oval_checkbox_on)
            }else{
                ivCheck.setImageResource(R.drawable.ic_gb_oval_checkbox_off)
            }
        }
        // The initial state comes from checked. The buttons read isSelected only when pressed, so
        // callbacks get the final value, e.g. checked=true followed by one tap passes false.
        ivCheck.isSelected = checked
        ivCheck.setImageResource(if (checked) R.drawable.ic_gb_oval_checkbox_on else R.drawable.ic_gb_oval_checkbox_off)
        btn_cancel.let {
            it.text = cancelText
            it.setTextAppearance(activity, R.style.NegativeButtonStyle)
            it.setOnClickListener {
                if (ClickThrottle.isFastClick()){
                    return@setOnClickListener
                }
                dialog.dismiss()
                // cancelUnit is optional. When it is null, the cancel button only dismisses the
                // dialog.
                cancelUnit?.invoke(ivCheck.isSelected)
            }
        }

        btn_sure.let {
            it.text = confirmText
            it.setTextAppearance(activity, R.style.PositiveButtonStyle)
            it.setOnClickListener {
                if (ClickThrottle.isFastClick()){
                    return@setOnClickListener
                }
                dialog.dismiss()
                confirmUnit(ivCheck.isSelected)
            }
        }
        dialog?.let {
            // When the window is null, the fixed 280 dp sizing is skipped and the dialog keeps its
            // default size.
            val window: Window = it.window ?: return@let
            val layoutParams: WindowManager.LayoutParams = window.attributes
            layoutParams.width = SystemUtils.dpToPx(280).toInt()
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            window.attributes = layoutParams
        }
        trackDialog(dialog)
        return dialog
    }

    /**
     * 弹出文字里面有带点击事件的dialog
     * @param activity
     * @param title dialog 的标题
     * @param contentText dialog 的内容
     * @param confirmText 确定按钮
     * @param cancelText 取消按钮
     * @param tipsText 里面带点击的文字
     * @param tipsClick 文字的点击事件
     * @param confirmUnit 确定按钮的点击事件
     * @param cancelUnit 取消按钮的点击事件
     * @return 创建的 dialog
     */
    fun showMenuMoreDialog(
        activity: Activity,
        title: String?,
        contentText: String,
        confirmText: String,
        cancelText: String,
        tipsText: CharSequence,
        tipsClick:()->Unit={},
        confirmUnit: () -> Unit = {},
        cancelUnit: () -> Unit = {}
    ): Dialog? {
        currentDialog?.let {
            if (it.isShowing) {
                return null
            }
        }
        if (activity.isFinishing || activity.isDestroyed) {
            return null
        }
        val dialog: Dialog = MaterialAlertDialogBuilder(activity)
            .setView(R.layout.dialog_custom_menu_more)
            .setCancelable(false)
            .setBackgroundInsetStart(0)
            .setBackgroundInsetEnd(0)
            .run {
                (this.background as? MaterialShapeDrawable)?.setCornerSize(SystemUtils.dpToPx(8f))
                this.show()
            }
        val titleTv = dialog.findViewById<TextView>(R.id.dialog_title)
        val contentTv = dialog.findViewById<TextView>(R.id.dialog_content)
        val moreTipsTv = dialog.findViewById<TextView>(R.id.dialog_more_tips)
        val btn_cancel = dialog.findViewById<TextView>(R.id.dialog_cancel_btn)
        val btn_sure = dialog.findViewById<TextView>(R.id.dialog_sure_btn)
        // tipsText is a CharSequence, so styled text such as spans keeps its formatting.
        moreTipsTv.text = tipsText
        titleTv.text = title
        contentTv.text = contentText
        if (title.isNullOrEmpty()){
            titleTv.gone()
        }
        // The tips line runs tipsClick but leaves the dialog open, unlike the two buttons, which
        // dismiss first.
        moreTipsTv.setOnClickListener {
            if(ClickThrottle.isFastClick()){
                return@setOnClickListener
            }
            tipsClick.invoke()
        }
        btn_cancel.let {
            it.text = cancelText
            it.setTextAppearance(activity, R.style.NegativeButtonStyle)
            it.setOnClickListener {
                if (ClickThrottle.isFastClick()){
                    return@setOnClickListener
                }
                dialog.dismiss()
                cancelUnit.invoke()
            }
        }
        btn_sure.let {
            it.text = confirmText
            it.setTextAppearance(activity, R.style.PositiveButtonStyle)
            it.setOnClickListener {
                if (ClickThrottle.isFastClick()){
                    return@setOnClickListener
                }
                dialog.dismiss()
                confirmUnit.invoke()
            }
        }
        dialog?.let {
            val window: Window = it.window ?: return@let
            val layoutParams: WindowManager.LayoutParams = window.attributes
            layoutParams.width = SystemUtils.dpToPx(280).toInt()
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            window.attributes = layoutParams
        }
        trackDialog(dialog)
        return dialog
    }

    /**
     * dialog 消失时的监听事件
     */
    private object DismissListener : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            // Clears the field whichever tracked dialog fires it. Because every tracked dialog
            // shares this one listener, the field always ends up null after a dismissal.
            currentDialog = null
        }
    }

    /**
     * dialog 消失
     */
    fun dismiss() {
        // Any exception thrown while dismissing is swallowed. When nothing is tracked, the call
        // does nothing.
        runCatching {
            currentDialog?.dismiss()
        }
    }
}
