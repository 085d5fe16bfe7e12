/*
 * Base activity that gives each screen a Kodein container extending the closest parent's, kept
 * across configuration changes. It runs a fixed creation order. First preOnCreate and
 * setupSystemBars run, then super.onCreate and the layout. Injection is triggered next, then
 * initData and initView.
 */
package com.zenlelix.rocket.base.ui.activity

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zenlelix.rocket.base.util.uiMode1Normal
import com.zenlelix.rocket.base.util.setStatusColor
import org.kodein.di.Copy
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.KodeinContext
import org.kodein.di.KodeinTrigger
import org.kodein.di.android.closestKodein
import org.kodein.di.android.retainedKodein
import org.kodein.di.generic.kcontext

/**
 * Activity基类
 */
abstract class BaseActivity : AppCompatActivity(), KodeinAware {
    /**
     * Injected properties resolve only after trigger() is called in onCreate.
     */
    override val kodeinTrigger = KodeinTrigger()
    override val kodeinContext: KodeinContext<*> = kcontext<BaseActivity>(this)
    private val kodeinLazy: Lazy<Kodein>
    override val kodein: Kodein
        get() = kodeinLazy.value

    init {
        // The parent container is only resolved when the lazy body below first runs.
        val parentKodein = closestKodein().provideDelegate(this, null)
        // retainedKodein keeps the container across configuration changes, with silent overrides
        // disabled. The parent's non-cached bindings are copied in before subclass bindings are
        // added.
        kodeinLazy = retainedKodein(false) {
            extend(parentKodein.value, copy = Copy.NonCached)
            configureKodein(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both hooks run before super.onCreate, so window setup happens before the activity itself
        // is created.
        preOnCreate()
        setupSystemBars()
        super.onCreate(savedInstanceState)
        // A layout ID of 0 skips setContentView, leaving the subclass to build its own content.
        if (getLayoutId() != 0) setContentView(getLayoutId())
        // Triggered after the content view is set and before initData, so both init hooks can use
        // injected fields.
        kodeinTrigger.trigger()
        initData()
        initView()
    }

    protected open fun preOnCreate() {}

    /**
     * 配置系统的状态栏和导航栏
     */
    protected open fun setupSystemBars() {
        setStatusColor(Color.TRANSPARENT)
        uiMode1Normal()
    }

    /**
     * 初始化页面数据
     */
    protected abstract fun initData()

    /**
     * 初始化页面View
     */
    protected abstract fun initView()

    /**
     * 获取当前页面功能对应的layout
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 配置Kodein依赖注入
     */
    protected open fun configureKodein(builder: Kodein.MainBuilder) {}
}
