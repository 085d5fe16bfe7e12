/*
 * Plugs Gson into Retrofit's converter lookup. For any requested type, it fetches Gson's
 * TypeAdapter and wraps it in a request-body or response-body converter that shares one Gson
 * instance. Instances come only from create, which uses a default Gson.
 */
package com.zenlelix.rocket.base.net.interceptor.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class GsonConverterFactory private constructor(
    private val gson: Gson
) : Converter.Factory() {


    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out kotlin.Annotation>,
        methodAnnotations: Array<out kotlin.Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? {
        // The adapter is cast to Any so that one generic converter class serves every type.
        // Because this method never returns null, Retrofit consults no later factory for request
        // bodies.
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return GsonRequestBodyConverter<Any>(
            gson,
            adapter
        )
    }


    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out kotlin.Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // As with request bodies, every response type is accepted here, so this factory must come
        // after any more specific converter factory.
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return GsonResponseBodyConverter<Any>(
            gson,
            adapter
        )
    }
    companion object {
        /**
         * Builds the factory around a default Gson with no custom type adapters or naming policy.
         */
        fun create(): GsonConverterFactory {
            return GsonConverterFactory(Gson())
        }
    }
}
