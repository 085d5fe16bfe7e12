/*
 * Plugs the app into the AppModule framework. When attached, it starts config and analytics. It
 * also sets the HTTP client's base URL and interceptors, registers the update API service, routes
 * "/home" deep links to a main tab, and supplies a Kodein module holding a shared network monitor
 * and a view-model factory. The framework calls these hooks. The class keeps no state of its own;
 * the builder and DI bindings it fills are read by the framework.
 */
package com.zenlelix.rocket.application

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import com.zenlelix.rocket.ViewModelFactory
import com.brirorex.analytics.log.AnalyticsTracker
import com.brirorex.analytics.tracking.Analytics
import com.zenlelix.rocket.analytics.ConfigInitializer
import com.zenlelix.rocket.analytics.NetworkInitializer
import com.zenlelix.rocket.base.app.AppLifecycleCallback
import com.zenlelix.rocket.base.di.ConfigModule
import com.zenlelix.rocket.base.http.interceptor.RequestInterceptor
import com.zenlelix.rocket.base.integration.AppModule
import com.zenlelix.rocket.base.integration.ServiceRegistry
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.livedata.NetworkStatusMonitor
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.remote.api.UpdateApi
import com.zenlelix.rocket.widget.api.HeaderInterceptor
import com.zenlelix.rocket.utils.ServerHost
import okhttp3.logging.HttpLoggingInterceptor
import org.kodein.di.Kodein
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.bindings.Provider
import org.kodein.di.bindings.Singleton
import org.kodein.di.TT

class AppConfig : AppModule {

    override fun getPriority(context: Context): Int {
        return 0
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Config setup runs before both analytics calls. Analytics gets the loggers id from the
        // build config, and that id is null when AppActions returns no build config.
        ConfigInitializer.init(context)
        Analytics.init(context, AppActions.getBuildConfig()?.loggersId, null)
        AnalyticsTracker.init(context)
    }

    override fun onDetach(context: Context) {
        super.onDetach(context)
        // Detaching runs NetworkInitializer.initialize after the base class hook.
        NetworkInitializer.initialize(context)
    }

    override fun registerLifecycles(context: Context, lifecycles: ArrayList<AppLifecycleCallback>) {
        super.registerLifecycles(context, lifecycles)
    }

    override fun registerActivityCallbacks(
        context: Context,
        lifecycleCallbacks: ArrayList<Application.ActivityLifecycleCallbacks>
    ) {
        super.registerActivityCallbacks(context, lifecycleCallbacks)
    }

    override fun configureBuilder(context: Context, builder: ConfigModule.Builder) {
        val baseUrl = ServerHost.of("https://gate.service.example/api/")
        builder.apply {
            this.baseUrl(baseUrl)
            // The header interceptor, wrapped in RequestInterceptor, is added in every build,
            // debug or not.
            addInterceptor(
                RequestInterceptor(HeaderInterceptor())
            )
            // Only when the debug switch is on is a BODY-level logger added, which writes full
            // request and response headers and bodies to the log.
            if (SystemUtils.isDebugOpen()) {
                val loggingInterceptor = HttpLoggingInterceptor()
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                addInterceptor(loggingInterceptor)
            }
        }
    }

    override fun registerServices(context: Context, repositoryManager: ServiceRegistry) {
        // Registers UpdateApi with the registry so the service can be provided from there.
        repositoryManager.registerServices(UpdateApi::class.java)
    }

    override fun handleUri(context: Context, path: String?, uri: Uri): Boolean {
        // Only "/home" is handled here. For example, tab=game opens main tab 0 and tab=discovery
        // opens tab 1, both with the flag true. A missing or other tab value does nothing, yet the
        // method still returns true, so the link counts as handled. Any other path goes to the
        // default handler, and its result is returned.
        when (path) {
            "/home" -> {
                uri.getQueryParameter("tab")?.also {
                    when (it) {
                        "game" -> {
                            AppActions.openMainTab(0, true)
                        }
                        "discovery" -> {
                            AppActions.openMainTab(1, true)
                        }
                    }
                }
            }
            else -> return super.handleUri(context, path, uri)
        }
        return true
    }

    override fun onPreInit(context: Context, result: (AppModule) -> Unit) {
        super.onPreInit(context, result)
    }

    override fun onPostInit(context: Context, result: (AppModule) -> Unit) {
        super.onPostInit(context, result)
    }

    override fun createModule(context: Context): Kodein.Module {
        return Kodein.Module("AppConfig") {
            // NetworkStatusMonitor is bound as a singleton built by CommonDataFactory, so lookups
            // in the same scope and context share one instance.
            val monitorBinder = Bind(TT(DataTypeToken()), null, null)
            monitorBinder with Singleton(scope, contextType, TT(CommonDataTypeToken()), null, true, CommonDataFactory)

            // ViewModelProvider.Factory is bound with a provider, so each lookup builds a new
            // ViewModelFactory.
            val factoryBinder = Bind(TT(ViewModelFactoryTypeToken()), null, null)
            factoryBinder with Provider(contextType, TT(ViewModelFactoryTypeToken2()), ViewModelFactoryProvider)
        }
    }

    /**
     * Subclassing TypeReference keeps the generic type at runtime so TT can make type tokens. In
     * each pair, the first token is the bound type and the second is the created type.
     */
    class DataTypeToken : TypeReference<NetworkStatusMonitor>()
    class CommonDataTypeToken : TypeReference<NetworkStatusMonitor>()

    class ViewModelFactoryTypeToken : TypeReference<ViewModelProvider.Factory>()
    class ViewModelFactoryTypeToken2 : TypeReference<ViewModelFactory>()

    private object CommonDataFactory : Function1<NoArgSimpleBindingKodein<Any?>, NetworkStatusMonitor> {
        override fun invoke(p1: NoArgSimpleBindingKodein<Any?>): NetworkStatusMonitor {
            return NetworkStatusMonitor()
        }
    }

    private object ViewModelFactoryProvider : Function1<NoArgBindingKodein<Any?>, ViewModelFactory> {
        /**
         * The factory receives the direct Kodein of the context it was retrieved from.
         */
        override fun invoke(it: NoArgBindingKodein<Any?>): ViewModelFactory {
            return ViewModelFactory(it.dkodein)
        }
    }

}
