package com.calvenia.datacenter.http

import com.calvenia.core.Secure
import com.calvenia.datacenter.http.exceptions.EncryptException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * A custom HTTP interceptor for guest login requests.
 *
 * The body of a guest login request is replaced by its encrypted form, the
 * [HttpCryptoInterceptor.Crypto] tag is removed, and the response is passed to
 * [HttpCryptoInterceptor.decryptResponse].
 */
class HttpSecureInterceptor : Interceptor {

    /**
     * Intercepts the HTTP request and response chain.
     *
     * If the request's path, with "/api/v2/" read as "/api/", is the guest login endpoint,
     * the request body is encrypted; other requests are passed on unchanged.
     *
     * @param chain The chain of interceptors and the current request.
     * @return The response after processing.
     * @throws EncryptException if encryption fails.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        var path = request.url.encodedPath
        // Normalising lets a v2-rerouted request match the same endpoint:
        // "/api/v2/user/passport/loginByGuestV2" becomes "/api/user/passport/loginByGuestV2".
        if (path.startsWith("/api/v2/"))
            path = path.replaceFirst("/api/v2/", "/api/")
        val content: ByteArray? =
            if (path == "/api/user/passport/loginByGuestV2") {
                try {
                    Secure.encryptGuestLoginBody(request)
                } catch (e: Exception) {
                    throw EncryptException(e)
                }
            } else {
                null
            }
        // Null marks a request that is not a guest login; it is forwarded unchanged and its
        // response is not decrypted.
        return if (content  == null)
            chain.proceed(request)
        else
            chain.proceed(
                request.newBuilder().apply {
                    // The encrypted bytes are sent with no media type.
                    method(
                        request.method,
                        content.toRequestBody(null, 0, content.size)
                    )
                    // The Crypto tag, which HttpAPIV2Interceptor sets on rerouted requests, is
                    // cleared here.
                    tag(
                        HttpCryptoInterceptor.Crypto::class.java,
                        null
                    )
                }.build()
            ).let {
                // Only responses to encrypted guest login requests are decrypted.
                response -> HttpCryptoInterceptor.decryptResponse(response)
            }

    }
}
