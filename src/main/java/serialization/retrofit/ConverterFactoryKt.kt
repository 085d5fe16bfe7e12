package serialization.retrofit

import kotlinx.serialization.StringFormat
import o.x
import r.h_2

/**
 * Wraps this text format, and contentType is handed to the factory alongside it.
 */
fun StringFormat.asConverterFactory(contentType: x): h_2.a {
    return FormatConverterFactory(contentType, BodySerializer.FormatBodySerializer(this))
}
