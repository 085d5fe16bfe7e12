/*
 * Supplies Retrofit converters for every body type. Each method looks up the kotlinx.serialization
 * serializer of the reflected Type and pairs it with the shared BodySerializer, and request bodies
 * are also tagged with contentType.
 */
package serialization.retrofit

import kotlinx.serialization.serializer
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Converts bodies of every type with the serializer kotlinx.serialization finds for it.
 */
internal class FormatConverterFactory(
    private val contentType: MediaType,
    private val serializer: BodySerializer
) : Converter.Factory() {

    /**
     * Never returns null, so later converter factories are not consulted.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> = ResponseBodyConverter(serializer(type), serializer)

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> = RequestBodyConverter(contentType, serializer(type), serializer)
}
