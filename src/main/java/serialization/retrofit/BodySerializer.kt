/*
 * Turns Retrofit bodies into objects and back, with one text-based implementation wrapping a
 * kotlinx.serialization StringFormat. Decoding reads the whole response as a string and parses it;
 * encoding renders the value to a string and wraps it with the given media type.
 */
package serialization.retrofit

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.StringFormat
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

internal sealed class BodySerializer {

    abstract fun <T : Any> decode(
        loader: DeserializationStrategy<T>,
        body: ResponseBody
    ): T?

    abstract fun <T : Any> encode(
        contentType: MediaType,
        saver: SerializationStrategy<in T>,
        value: T
    ): RequestBody

    class FormatBodySerializer(private val format: StringFormat) : BodySerializer() {

        override fun <T : Any> decode(loader: DeserializationStrategy<T>, body: ResponseBody): T {
            // Reads the whole body into memory and consumes it, so the body cannot be read a
            // second time.
            val string = body.string()
            return format.decodeFromString(loader, string)
        }

        override fun <T : Any> encode(contentType: MediaType, saver: SerializationStrategy<in T>, value: T): RequestBody {
            return format.encodeToString(saver, value).toRequestBody(contentType)
        }
    }
}
