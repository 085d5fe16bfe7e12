package com.zenlelix.rocket.base.net.interceptor.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import o.c0
import o.x
import p.f
import r.h_2

internal class GsonRequestBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
    h_2<T, c0> {
    private val MEDIA_TYPE = x.f.b("application/json; charset=UTF-8")
    /**
     * Must agree with the charset named in MEDIA_TYPE.
     */
    private val UTF_8 = Charset.forName("UTF-8")

    override fun convert(value: T): c0 {
        val buffer = f()
        val writer =
            OutputStreamWriter(buffer.k(), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing flushes the OutputStreamWriter; skipping it leaves encoded bytes out of the
        // buffer.
        jsonWriter.close()
        buffer.n()
        return c0.a_4.a(buffer.n(), MEDIA_TYPE)
    }
}
