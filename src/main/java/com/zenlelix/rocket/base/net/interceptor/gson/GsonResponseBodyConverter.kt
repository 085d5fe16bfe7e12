package com.zenlelix.rocket.base.net.interceptor.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.ResponseBody
import retrofit2.Converter

internal class GsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) :
    Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T = value.use {
        adapter.read(gson.newJsonReader(it.charStream()))
    }
}
