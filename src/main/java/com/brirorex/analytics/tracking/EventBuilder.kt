/*
 * Collects the fields of one event through chained setters and sends them with
 * Analytics.Tracker.trackEvent under one of four fixed event names. toJson turns each non-null
 * field into a property. It writes path under both "path" and "#url", and it filters the param
 * values. send catches every Throwable, so a tracking failure never reaches the caller. State is
 * not reset after sending, so the same builder can send again with the same fields.
 */
package com.brirorex.analytics.tracking

import org.json.JSONObject

class EventBuilder {
    private var path: String? = null

    private var action: String? = null

    private var type: String? = null

    private var identify: String? = null

    /**
     * putParam creates this map on first use. Putting the same key again replaces the earlier
     * value.
     */
    private var params: HashMap<String, Any?>? = null

    /**
     * trackEvent also stamps the current #screen_name onto the JSON built here before tracking it.
     */
    private fun send(name: String) {
        try {
            Analytics.Tracker.trackEvent(name, toJson())
        } catch (error: Throwable) {
            error.printStackTrace()
        }
    }

    fun setAction(action: String?): EventBuilder {
        this.action = action
        return this
    }

    fun setIdentify(identify: String?): EventBuilder {
        this.identify = identify
        return this
    }

    fun setPath(path: String?): EventBuilder {
        this.path = path
        return this
    }

    fun setType(type: String?): EventBuilder {
        this.type = type
        return this
    }

    fun putParam(key: String, value: Any?): EventBuilder {
        if (params == null) {
            params = HashMap()
        }
        params?.put(key, value)
        return this
    }

    fun trackClick() {
        send("ta_app_click")
    }

    fun trackImpl() {
        send("Impl")
    }

    fun trackPerform() {
        send("Perform")
    }

    fun trackResult() {
        send("Result")
    }

    private fun toJson(): JSONObject {
        val json = JSONObject()
        path?.let {
            json.put("path", it)
            json.put("#url", it)
        }
        action?.let {
            json.put("action", it)
        }
        type?.let {
            json.put("type", it)
        }
        identify?.let {
            json.put("identify", it)
        }
        params?.let {
            // Worked cases: ("count", 3) is sent as "3", while 0, -2 and 0.5 are dropped because
            // toLong gives 0 or less. A null value is skipped, and a String is put unchanged.
            it.forEach { key, value ->
                value?.run {
                    // Numbers are sent as strings, and only when positive
                    val valueData = when (this) {
                        is Number -> {
                            if (this.toLong() > 0) {
                                value.toString()
                            } else {
                                null
                            }
                        }
                        else -> value
                    }
                    // json.put returns the JSONObject, so the return@forEach branch is reached
                    // only when valueData is null. In that case the entry is skipped.
                    valueData?.run {
                        json.put(key, this)
                    } ?: return@forEach
                }
            }
        }
        return json
    }
}
