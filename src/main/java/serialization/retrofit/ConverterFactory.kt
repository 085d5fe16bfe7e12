/*
 * Extension that builds a Retrofit converter factory from any StringFormat by passing contentType
 * and a string serializer to FormatConverterFactory.
 */
package serialization.retrofit

import kotlinx.serialization.StringFormat
import okhttp3.MediaType
import retrofit2.Converter

fun StringFormat.asConverterFactory(contentType: MediaType): Converter.Factory {
    return FormatConverterFactory(contentType, BodySerializer.FormatBodySerializer(this))
}
