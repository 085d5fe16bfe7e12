/*
 * Serializes a value into a JSON request body. It streams the TypeAdapter's output through a UTF-8
 * writer into an in-memory Okio buffer, then wraps the buffered bytes with a JSON media type.
 */
package com.zenlelix.rocket.base.net.interceptor.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import retrofit2.Converter

internal class GsonRequestBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
    Converter<T, RequestBody> {
    /**
     * Both the declared charset and the writer use UTF-8, so the header matches the bytes.
     */
    private val MEDIA_TYPE = "application/json; charset=UTF-8".toMediaType()
    private val UTF_8 = Charset.forName("UTF-8")

    override fun convert(value: T): RequestBody {
        val buffer = Buffer()
        val writer =
            OutputStreamWriter(buffer.outputStream(), UTF_8)
        val jsonWriter = gson.newJsonWriter(writer)
        adapter.write(jsonWriter, value)
        // Closing flushes the OutputStreamWriter's pending characters into the buffer, and without
        // it the snapshot could miss the tail of the JSON.
        jsonWriter.close()
        buffer.snapshot()
        return buffer.snapshot().toRequestBody(MEDIA_TYPE)
    }
}
