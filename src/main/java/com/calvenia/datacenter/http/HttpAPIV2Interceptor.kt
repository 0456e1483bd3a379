package com.calvenia.datacenter.http

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * An HTTP interceptor that moves requests tagged with [APIV2] to the v2 API.
 *
 * For such requests whose path starts with "/api/" but not with "/api/v2/", "v2" is inserted
 * after the first path segment and the request is tagged with an enabled
 * [HttpCryptoInterceptor.Crypto].
 */
class HttpAPIV2Interceptor : Interceptor {

    class APIV2

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Untagged requests, paths already under "/api/v2/" and paths outside "/api/" are
        // forwarded unchanged.
        if (request.tag(APIV2::class.java) != null) {
            val url = request.url
            val encodedPath = url.encodedPath
            if (!encodedPath.startsWith("/api/v2/") && encodedPath.startsWith("/api/")) {
                val encodedPathSegments: MutableList<String> =
                    url.encodedPathSegments.toMutableList()
                // Index 1 follows the "api" segment: ["api", "user", "info"] becomes
                // "/api/v2/user/info".
                encodedPathSegments.add(1, "v2")
                val builder: HttpUrl.Builder = url.newBuilder()

                val newPath = "/" + encodedPathSegments.joinToString("/")
                require(newPath.startsWith("/")) { "unexpected encodedPath: $newPath" }
                builder.encodedPath(newPath)
                val newUrl: HttpUrl = builder.build()
                val requestBuilder = request.newBuilder()
                requestBuilder.url(newUrl)
                // Only rerouted requests receive the enabled Crypto tag.
                requestBuilder.tag(
                    HttpCryptoInterceptor.Crypto::class.java,
                    HttpCryptoInterceptor.Crypto(true)
                )

                return chain.proceed(requestBuilder.build())
            }
        }
        return chain.proceed(request)
    }
}
