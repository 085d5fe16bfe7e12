/*
 * Setters record the settings, and requestData packs them into a TapRequest. It calls postRequest
 * for POST and getRequest for anything else. setParser must run before execute, and callers add
 * parameters to the map that getParams returns.
 */
package tap.net.api.params

import kotlinx.coroutines.flow.Flow
import tap.net.api.TapApiManager
import tap.net.api.core.HttpMethod
import tap.net.api.core.TapRequest
import tap.net.api.core.TapResult

/**
 * A TapTap API request: its path, method, parameters, the auth it needs and the class its data
 * parses to. execute() sends it through TapApiManager.
 */
open class RequestParams<T> {
    private var method = HttpMethod.GET
    private var path = ""
    private var needAuth = false
    private var needDeviceAuth = false
    /**
     * Stays null until setParser, so requestData's !! throws NullPointerException if it was never
     * called.
     */
    private var parser: Class<T>? = null
    private val params = HashMap<String, String>()

    fun setMethod(method: HttpMethod) {
        this.method = method
    }

    fun setPath(path: String) {
        this.path = path
    }

    fun setNeedAuth(needAuth: Boolean) {
        this.needAuth = needAuth
    }

    fun setNeedDeviceAuth(needDeviceAuth: Boolean) {
        this.needDeviceAuth = needDeviceAuth
    }

    fun setParser(parser: Class<T>) {
        this.parser = parser
    }

    fun getParams(): HashMap<String, String> = params

    open suspend fun requestData(): Flow<TapResult<T>> {
        // cache and remoteFirst are always false here, and params goes in as the same map, not a
        // copy.
        val request = TapRequest(method, false, false, path, params, parser!!, needAuth, needDeviceAuth)
        return if (method == HttpMethod.POST) {
            TapApiManager.instance.postRequest(request)
        } else {
            TapApiManager.instance.getRequest(request)
        }
    }

    suspend fun execute(): Flow<TapResult<T>> = requestData()
}
