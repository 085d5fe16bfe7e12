package serialization.retrofit

import kotlinx.serialization.DeserializationStrategy
import o.e0
import r.h_2

/**
 * Decodes each response body with loader and leaves the format work to serializer.
 */
internal class ResponseBodyConverter<T : Any>(
    private val loader: DeserializationStrategy<T>,
    private val serializer: BodySerializer
) : h_2<e0, T> {
    override fun convert(value: e0): T? {
        return serializer.decode(loader, value)
    }
}
