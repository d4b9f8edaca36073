/*
 * Creates the API with an OkHttp client whose interceptor stamps the device headers on each
 * outgoing request, and a private Gson converter for request and response bodies. Each build call
 * makes a new client.
 */
package app.billing

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import com.fenvovik.ebook.common.b2c.common.DevSettings
import com.fenvovik.ebook.common.b2c.util.DeviceUtil
import java.lang.reflect.Type

/**
 * Builds the Retrofit BillingApi BillingWorker calls. Every call names its full address (@Url), so
 * the base url is only Retrofit's required default; bodies are JSON (Gson) and the app's usual
 * headers (DeviceUtil.buildHeaders) go with each request.
 */
class BillingServiceBuilder {
    fun build(): BillingApi {
        val client = okhttp3.OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // buildHeaders runs per request, and header() replaces a same-named header already
                // on the call.
                DeviceUtil.buildHeaders().forEach { (name, value) -> request.header(name, value) }
                chain.proceed(request.build())
            }
            .build()
        // Retrofit requires the base url to end in '/'. Trimming and then appending leaves exactly
        // one.
        return Retrofit.Builder()
            .baseUrl(DevSettings.apiServer.trimEnd('/') + "/")
            .client(client)
            .addConverterFactory(GsonConverterFactory(Gson()))
            .build()
            .create(BillingApi::class.java)
    }

    private class GsonConverterFactory(private val gson: Gson) : Converter.Factory() {
        /**
         * use closes the body even when Gson throws. The declared return type steers parsing.
         */
        override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> =
            Converter<ResponseBody, Any?> { body -> body.use { gson.fromJson<Any>(it.charStream(), type) } }

        /**
         * Serializes with the declared parameter type, sent as UTF-8 JSON.
         */
        override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>,
                                          retrofit: Retrofit): Converter<*, RequestBody> =
            Converter<Any, RequestBody> { value -> gson.toJson(value, type).toRequestBody("application/json; charset=UTF-8".toMediaType()) }
    }
}
