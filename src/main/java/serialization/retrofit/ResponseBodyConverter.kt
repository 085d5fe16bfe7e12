/*
 * Retrofit converter that decodes a response body into T by passing it, with its deserialization
 * strategy, to the BodySerializer.
 */
package serialization.retrofit

import kotlinx.serialization.DeserializationStrategy
import okhttp3.ResponseBody
import retrofit2.Converter

internal class ResponseBodyConverter<T : Any>(
    private val loader: DeserializationStrategy<T>,
    private val serializer: BodySerializer
) : Converter<ResponseBody, T> {
    override fun convert(value: ResponseBody): T? {
        return serializer.decode(loader, value)
    }
}
