/*
 * Retrofit converter that turns an outgoing value into a request body by passing it, with a fixed
 * media type and serialization strategy, to the BodySerializer.
 */
package serialization.retrofit

import kotlinx.serialization.SerializationStrategy
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter

internal class RequestBodyConverter<T : Any>(
    private val contentType: MediaType,
    private val saver: SerializationStrategy<in T>,
    private val serializer: BodySerializer
) : Converter<T, RequestBody> {
    override fun convert(value: T): RequestBody {
        return serializer.encode(contentType, saver, value)
    }
}
