/*
 * Base fragment with its own Kodein extending the application's, a layout from getLayoutId, and
 * lazy data loading. tryLoadData decides when loadData runs. If setUserVisibleHint has never been
 * called, loadData runs on every call, for example each time the view is created. Once a hint has
 * arrived, loadData runs at most once, and only when the view exists and the fragment is visible.
 */
package com.zenlelix.rocket.base.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.BarUtils
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.util.screenHeight
import com.zenlelix.rocket.base.util.screenWidth
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinContext
import org.kodein.di.KodeinTrigger
import org.kodein.di.generic.kcontext

abstract class BaseFragment : Fragment(), KodeinAware {
    /**
     * Assigned in onAttach. Reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var mContext: Context
    private var isViewCreated: Boolean = false
    /**
     * Starts true, so the fragment counts as visible until a hint says otherwise.
     */
    private var isUserVisible: Boolean = true
    private var hasVisibleHint: Boolean = false
    private var rootView: View? = null

    /**
     * Cleared on the first load in either branch and never set back, which stops repeat loads
     * after a hint.
     */
    private var needsLoad = true

    override val kodeinTrigger = KodeinTrigger()

    override val kodein: Kodein = Kodein {
        val parentKodein = BaseApplication.instance.kodein
        extend(parentKodein)
        configureKodein(this)
    }
    /**
     * The context is the hosting activity, or null while detached.
     */
    override val kodeinContext: KodeinContext<*>
        get() = kcontext<FragmentActivity?>(activity)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        val mFragmentActivity: Activity? = if (context is Activity) context else null
        mContext.screenWidth()
        mContext.screenHeight()
        BarUtils.getStatusBarHeight()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        prepareArguments(savedInstanceState)
        if (getLayoutId() != 0) {
            // Inflated with no parent, so match-parent RelativeLayout params are set by hand. A
            // layout ID of 0 returns null, and onViewCreated is then never called.
            rootView = inflater.inflate(getLayoutId(), null)
            rootView!!.layoutParams =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection is triggered before initView, so views can use injected fields.
        kodeinTrigger.trigger()
        initView(view)
        // Set after initView, so tryLoadData sees a ready view.
        isViewCreated = true
        tryLoadData()
    }

    protected open fun prepareArguments(savedInstanceState: Bundle?) {}

    protected abstract fun initView(view: View)

    /**
     * 获取当前页面功能对应的layout
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 数据懒加载，在这个方法里去请求新的数据
     */
    protected abstract fun loadData()

    /**
     * A hint can arrive before the view exists. Loading then waits for onViewCreated.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isUserVisible = isVisibleToUser
        hasVisibleHint = true
        tryLoadData()
    }

    /**
     * 在这个方法里把需要传递给Kodein的配置传递进去
     */
    protected open fun configureKodein(builder: Kodein.MainBuilder) {}

    /**
     * Trace: the view is created with no hint, so loadData runs and needsLoad becomes false. A
     * later hint of true finds needsLoad false and does not load again. If the hint comes first,
     * hidden, nothing loads until a hint of true arrives after the view exists.
     */
    private fun tryLoadData() {
        if (!hasVisibleHint) {
            needsLoad = false
            loadData()
            return
        }
        if (isViewCreated && isUserVisible) {
            if (needsLoad) {
                needsLoad = false
                loadData()
            }
        }
    }
}
