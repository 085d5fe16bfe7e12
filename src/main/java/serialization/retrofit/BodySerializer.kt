package serialization.retrofit

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.StringFormat
import o.c0
import o.e0
import o.x

/**
 * Sealed, so its implementations are limited to this module and package.
 */
internal sealed class BodySerializer {

    abstract fun <T : Any> decode(
        loader: DeserializationStrategy<T>,
        body: e0
    ): T?

    abstract fun <T : Any> encode(
        contentType: x,
        saver: SerializationStrategy<in T>,
        value: T
    ): c0

    class FormatBodySerializer(private val format: StringFormat) : BodySerializer() {

        /**
         * The return type narrows to non-null, since T is bounded by Any.
         */
        override fun <T : Any> decode(loader: DeserializationStrategy<T>, body: e0): T {
            val string = body.q()
            return format.a(loader, string)
        }

        override fun <T : Any> encode(contentType: x, saver: SerializationStrategy<in T>, value: T): c0 {
            return c0.a(contentType, format.a(saver, value))
        }
    }
}
