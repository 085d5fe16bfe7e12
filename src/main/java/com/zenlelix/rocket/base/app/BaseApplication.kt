/*
 * Application base that, in the main process, finds app modules, orders them by priority and wires
 * them into a lazily built Kodein container. initialize stores the sorted modules before anything
 * reads the container, so that the first injection runs bindModuleDependencies with them.
 * initModules then registers services, lifecycle hooks and activity callbacks, in that order.
 * onAppLoaded and onMainActLoaded fan out to every module and call back once each has reported.
 * Other processes only get MMKV and an empty container.
 */
package com.zenlelix.rocket.base.app

import android.app.Application
import android.content.Context
import android.net.Uri
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.tencent.mmkv.MMKV
import com.zenlelix.rocket.base.di.ConfigModule
import com.zenlelix.rocket.base.di.HttpClientModule
import com.zenlelix.rocket.base.di.appTag
import com.zenlelix.rocket.base.di.repositoryModule
import com.zenlelix.rocket.base.integration.AppModule
import com.zenlelix.rocket.base.integration.ModuleLoader
import com.zenlelix.rocket.base.integration.ServiceRegistry
import com.zenlelix.rocket.base.util.isMainProcess
import com.zenlelix.rocket.utils.ServerHost
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.androidCoreModule
import org.kodein.di.android.x.androidXModule
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

open class BaseApplication : Application(), KodeinAware {

    /**
     * Resolved from kodein on first read, which is inside initModules and so after modules is set.
     */
    private val repositoryManager: ServiceRegistry by instance()

    private val appLifecycleCallbacks: ArrayList<AppLifecycleCallback> = ArrayList()

    private val activityLifecycleCallbacks: ArrayList<Application.ActivityLifecycleCallbacks> = ArrayList()

    /**
     * Null until initialize runs, so it stays null outside the main process or when
     * shouldInitialize returns false.
     */
    private var modules: List<AppModule>? = null

    /**
     * Built on first access, not at construction, so the module bindings exist only if modules was
     * assigned before that access.
     */
    override val kodein: Kodein = Kodein.lazy {
        val context = this@BaseApplication
        // When isMainProcess() is false the container is left with no bindings, and any injection
        // there fails to resolve.
        if (!context.isMainProcess()) {
            return@lazy
        }
        // Binds Context to this application as a singleton
        bind<Context>() with singleton { context }
        import(androidCoreModule(context))
        import(androidXModule(context))
        import(repositoryModule)
        import(appTag)
        import(HttpClientModule.clientTag)
        bindModuleDependencies(this)
    }

    protected open fun initMMKV() {
        MMKV.initialize(this)
    }

    private fun bindModuleDependencies(kodein: Kodein.MainBuilder) {
        // With no loaded modules, neither the client configuration nor any module bindings are
        // imported.
        val modules = modules ?: return
        val clientConfigurator = ConfigModule.Builder()
        // Default to endpoint of github
        clientConfigurator.baseUrl(ServerHost.of("https://api.github.com"))
        // Modules edit the shared builder in priority order, so a later module sees and can
        // override an earlier one's baseUrl.
        modules.forEach {
            it.configureBuilder(this, clientConfigurator)
        }
        kodein.import(clientConfigurator.build().getModule())
        modules.forEach {
            val module = it.createModule(this)
            if (module != null) {
                kodein.import(module)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set static `INSTANCE` before any other initialization.
        INSTANCE = this
        // Runs in every process, before the main-process check.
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
        // Ascending getPriority, so a module returning 0 comes before one returning 5, and equal
        // priorities keep the loader's order.
        val modules = loadModules().sortedWith(compareBy { it.getPriority(this) })
        this.modules = modules

        initModules()
        onModulesReady()
    }

    private fun initUtilCode() {
        Utils.init(this)
        LogUtils.getConfig().apply {
            setLogSwitch(false)
            setGlobalTag("TapRocket")
            setStackDeep(3)
        }
    }

    private fun loadModules(): List<AppModule> {
        return ModuleLoader(this).load()
    }

    /**
     * Each step runs over all modules before the next starts, so every service and callback is
     * registered before onAppCreated fires or onAttach is called.
     */
    private fun initModules() {
        modules?.forEach {
            it.onDetach(this)
        }
        modules?.forEach {
            it.registerServices(this, repositoryManager)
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

    fun onAppLoaded(context: Context, callback: (() -> Unit)?) {
        val listenerMap = HashMap<AppModule, (AppModule) -> Unit>()
        // Each module gets a listener that removes the module it is passed. With modules A and B,
        // the callback runs only after both have reported. A null or empty module list invokes the
        // callback at once.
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
     * Same fan-out as onAppLoaded but through onPreInit, and the callback may be omitted.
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

    /**
     * Passes uri.path, which may be null, along with the full uri, and does nothing when modules
     * is null.
     */
    fun handleUri(context: Context, uri: Uri) {
        // Stops at the first module that handles the uri
        modules?.firstOrNull { it.handleUri(context, uri.path, uri) }
    }

    companion object {
        /**
         * Reading it before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: BaseApplication

        val instance: BaseApplication
            get() = INSTANCE
    }

}
