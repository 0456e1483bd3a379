package com.calvenia.datacenter.http

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

/**
 * An HTTP interceptor that moves requests tagged with [APIV2] to the v2 API.
 *
 * For such requests whose path starts with "/api/" but not with "/api/v2/", "v2" is inserted
 * after the first path segment and the request is tagged with an enabled
 * [HttpCryptoInterceptor.Crypto].
 */
class HttpAPIV2Interceptor : Interceptor {

    class APIV2

    override fun a(chain: RealInterceptorChain): Response {
        val request = chain.e
        // Untagged requests, paths already under "/api/v2/" and paths outside "/api/" are
        // forwarded unchanged.
        if (request.b(APIV2::class.java) != null) {
            val url = request.a
            val encodedPath = url.b()
            if (!encodedPath.startsWith("/api/v2/") && encodedPath.startsWith("/api/")) {
                val encodedPathSegments: MutableList<String> =
                    url.f.toMutableList()
                // Index 1 follows the "api" segment: ["api", "user", "info"] becomes
                // "/api/v2/user/info".
                encodedPathSegments.add(1, "v2")
                val builder: HttpUrl.Builder = url.f()

                val newPath = "/" + encodedPathSegments.joinToString("/")
                require(newPath.startsWith("/")) { "unexpected encodedPath: $newPath" }
                builder.c(0, newPath.length, newPath)
                val newUrl: HttpUrl = builder.a()
                val requestBuilder = request.a()
                requestBuilder.a = newUrl
                // Only rerouted requests receive the enabled Crypto tag.
                requestBuilder.e = requestBuilder.e.b(
                    HttpCryptoInterceptor.Crypto::class,
                    HttpCryptoInterceptor.Crypto(true)
                )

                return chain.b(Request(requestBuilder))
            }
        }
        return chain.b(request)
    }
}
