package tap.net.api.core

/**
 * One request as TapApiManager hands it to its interceptors, which turn it into the url, headers
 * and parameters sent, and parse the response's data into clazz.
 */
class TapRequest<T>(
    val method: HttpMethod,
    val cache: Boolean,
    val remoteFirst: Boolean,
    val url: String,
    val params: Map<String, String>,
    val clazz: Class<T>,
    val needAuth: Boolean = false,
    val needDeviceAuth: Boolean = false
)
