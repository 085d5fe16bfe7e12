/*
 * Wires the shared action-button base to the game variant. It reads an integer theme from the
 * GameActionButton styleable and passes it to GameActionCoreView when the base asks for its core
 * view. It also supplies GameActionPresenter as the delegate that carries GameActionStatus changes
 * through the given callback.
 */
package com.zenlelix.rocket.commonlibrary.widget.gameactionbtn

import android.content.Context
import android.util.AttributeSet
import com.zenlelix.rocket.commonlibrary.widget.button.ActionCallback
import com.zenlelix.rocket.commonlibrary.widget.button.ActionPresenter
import com.zenlelix.rocket.commonlibrary.widget.button.BaseActionButton
import com.zenlelix.rocket.commonlibrary.widget.button.BaseActionCoreView
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.action.GameActionPresenter
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.core.GameActionCoreView
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.status.GameActionStatus
import com.zenlelix.rocket.tap.common.R

class GameActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseActionButton(context, attrs, defStyleAttr) {

    /**
     * Theme value handed to the core view; 0 when no attributes are given or button_theme is not
     * set.
     */
    var theme = readThemeAttr(context, attrs, defStyleAttr)

    override fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        super.initAttributes(context, attrs, defStyleAttr)
        // Re-reads the theme whenever the base re-parses attributes, so later core views get the
        // latest value.
        theme = readThemeAttr(context, attrs, defStyleAttr)
    }

    private fun readThemeAttr(context: Context, attrs: AttributeSet?, defStyleAttr: Int): Int {
        attrs ?: return 0
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.GameActionButton)

        val use = typedArray.getInt(R.styleable.GameActionButton_button_theme, 0)
        // The int is copied out before the TypedArray is recycled, so nothing reads the array
        // after recycling.
        typedArray.recycle()
        return use
    }

    override fun createCoreView(context: Context): BaseActionCoreView =
        GameActionCoreView(context, theme = theme)

    override fun createDelegate(context: Context, change: ActionCallback<GameActionStatus>): ActionPresenter<GameActionStatus> =
        GameActionPresenter(context, change)
}
