package com.zenlelix.rocket.utils

/**
 * Points the app's fixed hosts at this machine: when the system property "rocket.server" names a
 * server (the local stand-in server that tests and the start command run sets it), a URL's scheme
 * and host are replaced by it and its path kept; otherwise the URL stays as given.
 */
object ServerHost {
    const val SETTING = "rocket.server"

    private val origin = Regex("^https?://[^/?#]+")

    @JvmStatic
    fun of(url: String): String {
        val server = System.getProperty(SETTING)?.trimEnd('/') ?: return url
        return origin.find(url)?.let { server + url.substring(it.range.last + 1) } ?: url
    }
}
