/*
 * Encrypts request bodies and decrypts 200 responses, but only for requests that carry an enabled
 * Crypto tag; any other request passes through untouched. intercept writes the outgoing body into
 * a buffer and swaps in the output of Secure.encryptBytes. It then proceeds down the chain and
 * hands the reply to decryptResponse, which is public static so a response can also be decrypted
 * outside the chain. Encryption failures surface as EncryptException, while decryption failures
 * are logged with the raw reply and rethrown as DecryptException.
 */
package com.calvenia.datacenter.http;

import androidx.annotation.NonNull;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.core.Secure;
import com.calvenia.datacenter.http.exceptions.DecryptException;
import com.calvenia.datacenter.http.exceptions.EncryptException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class HttpCryptoInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Crypto crypto = request.tag(Crypto.class);
        if (crypto == null || !crypto.enabled) {
            return chain.proceed(request);
        }
        // 加密
        RequestBody body = request.body();
        // Only a known length of zero skips encryption; an unknown length (-1) is still read and
        // encrypted.
        if (body != null && body.contentLength() != 0) {
            try {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                byte[] data = buffer.readByteArray(buffer.size());
                if (data.length != 0) {
                    byte[] encryptData = Secure.encryptBytes(data);
                    // The encrypted body is created without a media type, so the rebuilt request
                    // carries no Content-Type from the original body.
                    body = RequestBody.create(encryptData, (MediaType) null);
                }
            } catch (Exception e) {
                throw new EncryptException(e);
            }
            // Rebuilding with the original method keeps POST, PUT and the rest unchanged while
            // replacing the body.
            request = request.newBuilder().method(request.method(), body).build();
        }
        return decryptResponse(chain.proceed(request));
    }

    public static Response decryptResponse(Response response) throws DecryptException, IOException {
        // 解密
        if (response.code() != 200) return response;
        ResponseBody body = response.body();
        if (body == null) return response;
        long contentLength = body.contentLength();
        if (contentLength == 0) return response;
        byte[] data = null;
        try {
            // bytes() reads the whole body into memory and consumes it, which is why a new body is
            // built and the old response is closed.
            data = body.bytes();
            if (data.length != 0) {
                byte[] decryptData = Secure.decryptBytes(data);
                body =
                    ResponseBody.create(decryptData, (MediaType) null);
            } else {
                body = ResponseBody.create(data, body.contentType());
            }
            response.close();
        } catch (Secure.CryptoException e) {
            String message = "---> RESPONSE\n" + response + "\n---> HEADERS\n" + response.headers();
            message = "Response decrypt failed\n" + message + "---> BODY\n" +
                new String(data, StandardCharsets.UTF_8) + "\n";
            CentralHub.getInstance(ILogger.class).errorWithException(HttpCryptoInterceptor.class.getName(), HttpLogInterceptor.wrapBanner(message), e);
            throw new DecryptException(e);
        }
        return response.newBuilder().body(body).build();
    }

    /**
     * Per-request tag; attach one with enabled set to true to turn encryption on for that request.
     */
    public static class Crypto {
        public final boolean enabled;

        public Crypto(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
