/*
 * Builds the ApiService that the app's network calls go through, on an OkHttp client with fixed
 * timeouts and one interceptor. The interceptor adds a JSON Accept header and an app-version
 * header to every request, plus a Bearer header when TokenStore has a non-blank token. On a
 * non-2xx reply it may replace the HTTP reason phrase with the server's own error text.
 */
package com.ixvaza.app.data

import com.google.gson.JsonParser
import com.ixvaza.app.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    /**
     * The API root from the build config; the system property ixvaza.api.base_url points runs and
     * tests at a backend on this machine instead.
     */
    fun baseUrl(): String = System.getProperty("ixvaza.api.base_url")?.takeIf { it.isNotBlank() } ?: BuildConfig.API_BASE_URL

    fun create(tokenStore: TokenStore): ApiService {
        val client = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                    .header("Accept", "application/json")
                    .header("X-Phumi-App", "android/${BuildConfig.VERSION_NAME}")
                    .apply {
                        // The token is read on every request, so saving or clearing it after
                        // create() affects the next call without rebuilding the client.
                        tokenStore.token()?.takeIf { it.isNotBlank() }?.let {
                            header("Authorization", "Bearer $it")
                        }
                    }
                    .build()
                val response = chain.proceed(request)
                if (!response.isSuccessful) {
                    // Use the server's error text from the JSON body as the response message.
                    val body = runCatching { response.peekBody(128 * 1024).string() }.getOrDefault("")
                    val message = runCatching {
                        val json = JsonParser.parseString(body).asJsonObject
                        // The first key with a non-null, non-blank value wins, so
                        // {"error":"","message":"Out of stock"} gives "Out of stock"; a body that
                        // is not a JSON object ends with no message.
                        listOf("error", "message", "detail")
                            .firstNotNullOfOrNull { key ->
                                json.get(key)
                                    ?.takeUnless { it.isJsonNull }
                                    ?.asString
                                    ?.trim()
                                    ?.takeIf { it.isNotEmpty() }
                            }
                    }.getOrNull()?.takeIf { it.isNotBlank() }
                    if (message != null) {
                        // Line breaks become single spaces and the text is cut to 240 characters,
                        // keeping the status line to one bounded line.
                        val compact = message
                            .replace(Regex("""[\r\n]+"""), " ")
                            .take(240)
                        response.newBuilder().message(compact).build()
                    } else {
                        response
                    }
                } else {
                    response
                }
            }
            .build()

        // baseUrl() is read once per create(), so a later change to the system property needs a
        // new create() call; Retrofit rejects a base URL that does not end in "/".
        return Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
