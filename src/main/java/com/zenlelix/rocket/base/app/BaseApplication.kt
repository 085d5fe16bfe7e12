package com.zenlelix.rocket.base.app

import android.app.Application
import android.content.Context
import android.net.Uri
import com.blankj.utilcode.util.g0
import com.blankj.utilcode.util.t
import com.tencent.mmkv.MMKV
import com.zenlelix.rocket.base.di.AppKodeinModule
import com.zenlelix.rocket.base.di.ClientConfigurator
import com.zenlelix.rocket.base.di.HttpClientModule
import com.zenlelix.rocket.base.di.RepositoryKodeinModule
import com.zenlelix.rocket.base.integration.AppModule
import com.zenlelix.rocket.base.integration.IRepositoryManager
import com.zenlelix.rocket.base.integration.ModuleLoader
import com.zenlelix.rocket.base.util.isMainProcess
import q.d.a.f0
import q.d.a.j0
import q.d.a.l0.d
import q.d.a.m0.x
import q.d.a.n_2
import q.d.a.o_2
import q.d.a.p_2

open class BaseApplication : Application(), o_2 {

    class ContextToken : f0<Context>()

    class ApplicationToken : f0<BaseApplication>()

    class RepositoryManagerToken : f0<IRepositoryManager>()

    private val repositoryManager: IRepositoryManager by p_2.a(this, j0.a(RepositoryManagerToken()), null)

    private val appLifecycleCallbacks: ArrayList<AppLifecycleCallback> = ArrayList()

    private val activityLifecycleCallbacks: ArrayList<Application.ActivityLifecycleCallbacks> = ArrayList()

    private var modules: List<AppModule>? = null

    /**
     * In a non-main process this block returns before binding anything, so the container there
     * holds no bindings.
     */
    private val kodein: n_2 = n_2.a {
        val context = this@BaseApplication
        if (!context.isMainProcess()) {
            return@a
        }
        // Binds Context to this application as a singleton
        a(j0.a(ContextToken()), null, null).a(
            x(b(), a(), j0.a(ApplicationToken()), null, true) {
                context
            }
        )
        a(d.a(context))
        a(org.kodein.di.android.x.a.a(context))
        a(RepositoryKodeinModule.getRepositoryModule())
        a(AppKodeinModule.getAppTag())
        a(HttpClientModule.getClientTag())
        // Module bindings are added only if initialize() has already set modules when this block
        // runs; otherwise none are added.
        bindModuleDependencies(this)
    }

    override fun b(): n_2 = kodein

    protected open fun initMMKV() {
        MMKV.a(this)
    }

    private fun bindModuleDependencies(kodein: n_2.b) {
        val modules = modules ?: return
        val clientConfigurator = ClientConfigurator.create()
        // Default to endpoint of github
        clientConfigurator.setBaseUrl("https://api.github.com")
        // Every module configures the client before it is built, in ascending priority order, so
        // any of them can replace the default base URL.
        modules.forEach {
            it.configureBuilder(this, clientConfigurator)
        }
        kodein.a(clientConfigurator.build().getModule())
        modules.forEach {
            val module = it.createModule(this)
            if (module != null) {
                kodein.a(module)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set static `INSTANCE` before any other initialization.
        INSTANCE = this
        // MMKV is set up in every process, before the main-process check.
        initMMKV()
        if (!isMainProcess()) {
            return
        }
        if (shouldInitialize()) {
            initialize()
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        appLifecycleCallbacks.forEach { it.onAppTerminated(this) }
    }

    open fun initialize() {
        initUtilCode()
        // Ascending priority, so modules with a lower getPriority value are initialized first.
        val modules = loadModules().sortedWith(compareBy { it.getPriority(this) })
        this.modules = modules

        initModules()
        onModulesReady()
    }

    private fun initUtilCode() {
        g0.a(this)
        t.e().apply {
            a(false)
            a("TapRocket")
            a(3)
        }
    }

    private fun loadModules(): List<AppModule> {
        return ModuleLoader(this).load()
    }

    /**
     * Lifecycle callbacks are collected from every module before any onAppCreated fires, and
     * onAttach runs only after all callbacks are in place.
     */
    private fun initModules() {
        modules?.forEach {
            it.onDetach(this)
        }
        modules?.forEach {
            it.configureRegistry(this, repositoryManager)
        }
        modules?.forEach {
            it.registerLifecycles(this, appLifecycleCallbacks)
        }
        modules?.forEach {
            it.registerActivityCallbacks(this, activityLifecycleCallbacks)
        }
        appLifecycleCallbacks.forEach {
            it.onAppCreated(this)
        }
        activityLifecycleCallbacks.forEach {
            registerActivityLifecycleCallbacks(it)
        }
        modules?.forEach {
            it.onAttach(this)
        }
    }

    protected open fun shouldInitialize(): Boolean = true

    protected open fun onModulesReady() {}

    /**
     * The callback fires once, after every module has reported through its listener. With no
     * modules it fires at once. If a module never reports, it never fires.
     */
    fun onAppLoaded(context: Context, callback: (() -> Unit)?) {
        val listenerMap = HashMap<AppModule, (AppModule) -> Unit>()
        modules?.takeIf { it.isNotEmpty() }?.let {
            it.forEach { module ->
                listenerMap[module] = {
                    listenerMap.remove(it)
                    if (listenerMap.isEmpty()) {
                        callback?.invoke()
                    }
                }
            }
            it.forEach { module ->
                module.onPostInit(context, listenerMap[module] ?: {})
            }
        } ?: callback?.invoke()
    }

    /**
     * Same completion rule as onAppLoaded, applied to onPreInit.
     */
    fun onMainActLoaded(context: Context, callback: (() -> Unit)? = null) {
        val listenerMap = HashMap<AppModule, (AppModule) -> Unit>()
        modules?.takeIf { it.isNotEmpty() }?.let {
            it.forEach { module ->
                listenerMap[module] = {
                    listenerMap.remove(it)
                    if (listenerMap.isEmpty()) {
                        callback?.invoke()
                    }
                }
            }
            it.forEach { module ->
                module.onPreInit(context, listenerMap[module] ?: {})
            }

        } ?: callback?.invoke()
    }

    fun handleUri(context: Context, uri: Uri) {
        // Stops at the first module that handles the uri
        modules?.firstOrNull { it.handleUri(context, uri.path, uri) }
    }

    companion object {
        /**
         * Set in onCreate in every process; reading it earlier throws.
         */
        lateinit var INSTANCE: BaseApplication
    }

}
