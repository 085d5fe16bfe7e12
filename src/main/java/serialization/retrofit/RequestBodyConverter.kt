package serialization.retrofit

import kotlinx.serialization.SerializationStrategy
import o.c0
import o.x
import r.h_2

/**
 * Every body it builds carries the single contentType given at construction.
 */
internal class RequestBodyConverter<T : Any>(
    private val contentType: x,
    private val saver: SerializationStrategy<in T>,
    private val serializer: BodySerializer
) : h_2<T, c0> {
    override fun convert(value: T): c0 {
        return serializer.encode(contentType, saver, value)
    }
}
