package com.bririvan.eshop.core.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads the ResponseBean envelope: a status other than "200" becomes a MsgException before data is
 * parsed (error replies may carry data of another shape), else the whole body is parsed as the type.
 */
class CustomizeGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        // The adapter is looked up once per converter, not once per response.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any> { body ->
            body.use {
                // The body is read into a String once because it can be consumed only once and is
                // parsed twice.
                val json = it.string()
                val envelope = gson.fromJson(json, JsonObject::class.java)
                // A reply without status, or a failure without message, throws
                // NullPointerException rather than MsgException.
                val status = envelope.get("status").asString
                if (status != "200") throw MsgException(status, envelope.get("message").asString)
                // The whole body, envelope included, is parsed as the target type.
                adapter.fromJson(json)
            }
        }
    }

    companion object {
        fun create(): Converter.Factory = CustomizeGsonConverterFactory(Gson())
    }
}
