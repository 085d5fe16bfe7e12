package com.zenlelix.rocket.base.net.interceptor.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.lang.annotation.Annotation
import java.lang.reflect.Type
import o.c0
import o.e0
import r.h_2
import r.u

class GsonConverterFactory private constructor(
    private val gson: Gson
) : h_2.a() {


    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: u
    ): h_2<*, c0>? {
        // The unchecked cast lets one generic converter serve any type; Gson caches adapters per
        // type.
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return GsonRequestBodyConverter<Any>(
            gson,
            adapter
        )
    }


    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: u
    ): h_2<e0, *> {
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return GsonResponseBodyConverter<Any>(
            gson,
            adapter
        )
    }
    companion object {
        /**
         * Each call builds a new default Gson with no registered type adapters.
         */
        fun create(): GsonConverterFactory {
            return GsonConverterFactory(Gson())
        }
    }
}
