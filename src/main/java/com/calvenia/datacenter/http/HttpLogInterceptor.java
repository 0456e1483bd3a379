/*
 * Logs each HTTP exchange at error level through the CentralHub ILogger, framed by lines of '='.
 * intercept records begin and end times from HttpMethods server time. On an IOException it logs
 * the request and rethrows. Otherwise it logs the request, the response status and headers, and
 * the full body decoded as text. Reading the body consumes it, so the response is rebuilt with a
 * body that replays the captured bytes. wrapBanner and formatRequest are public static, and
 * HttpCryptoInterceptor reuses wrapBanner for its decrypt-failure log.
 */
package com.calvenia.datacenter.http;

import androidx.annotation.NonNull;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.RealBufferedSource;

/**
 * HttpLogInterceptor
 * 使用日志打印网络请求信息
 */
@SuppressWarnings("ConstantConditions")
public class HttpLogInterceptor implements Interceptor {
    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        // The whole response body is read into memory so it can be both logged and passed on.
        Request request = chain.request();
        // Uses server time rather than the device clock, so the logged times line up with the
        // timestamp header sent on requests.
        long begin = HttpMethods.getInstance().getServerTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            String message = "Request failed(" +
                "begin: " + begin + ", " +
                "end: " + HttpMethods.getInstance().getServerTime() + ")\n" +
                formatRequest(request);
            CentralHub.getInstance(ILogger.class).errorWithException(HttpLogInterceptor.class.getName(), wrapBanner(message), e);
            // The original exception is rethrown unchanged, so interceptors and callers up the
            // chain still see the same IOException.
            throw e;
        }
        long end = HttpMethods.getInstance().getServerTime();

        StringBuilder sb = new StringBuilder();

        String tag = HttpLogInterceptor.class.getName();
        sb.append("Request success(")
            .append("begin: ").append(begin).append(", ")
            .append("end: ").append(end)
            .append(")")
            .append("\n").append(formatRequest(request))
            .append("\n").append(formatResponse(response))
            .append("---> BODY\n");
        ResponseBody body = response.body();
        if (body != null) {
            // bytes() consumes the body, so the response is rebuilt below to serve the same bytes
            // again. The log gets them as text in the body's charset, as string() would decode them.
            byte[] bodyBytes = body.bytes();
            MediaType type = body.contentType();
            // With no content type, or one without a charset parameter, the text is decoded as
            // UTF-8.
            String bodyString = new String(bodyBytes, type == null ? StandardCharsets.UTF_8 : type.charset(StandardCharsets.UTF_8));
            sb.append(bodyString)
                .append("\n");
            // The replacement keeps the original content type and length. Its source is rebuilt
            // from bodyBytes every time it is requested.
            response = response.newBuilder()
                // fix body not readable problem
                .body(new ResponseBody() {
                    @Override
                    public MediaType contentType() {
                        return body.contentType();
                    }

                    @Override
                    public long contentLength() {
                        return body.contentLength();
                    }

                    @Override
                    public BufferedSource source() {
                        return new RealBufferedSource(Okio.source(
                            new ByteArrayInputStream(bodyBytes)));
                    }
                })
                .build();
        }

        // Successful exchanges are also logged with error(), at the same level as failures.
        CentralHub.getInstance(ILogger.class).error(tag, wrapBanner(sb.toString()));
        return response;
    }

    /**
     * The closing rule is appended directly after str, so callers end str with a newline to keep
     * the rule on its own line.
     */
    public static String wrapBanner(String str) {
        return "========================================================================\n" +
            str +
            "========================================================================";
    }


    /**
     * Renders method, URL, headers and body as text. Only FormBody bodies are shown, as one "name:
     * value" line per field; any other body type, such as JSON, leaves the body section empty.
     */
    public static String formatRequest(final Request request) {
        String method;
        String url;
        String headers;
        String requestBody;

        method = request.method();
        url = request.url().toString();
        headers = request.headers().toString();

        requestBody = "";
        RequestBody body = request.body();
        if (body != null) {
            if (body instanceof FormBody) {
                FormBody formBody = (FormBody) body;
                List<String> formBodyList = new LinkedList<>();
                for (int i = 0; i < formBody.size(); ++i) {
                    // Encoded names and values are logged, so escaped characters appear escaped.
                    formBodyList.add(formBody.encodedName(i) + ": " + formBody.encodedValue(i));
                }
                StringBuilder bodyBuilder = new StringBuilder();
                for (Iterator<String> iterator = formBodyList.iterator(); iterator.hasNext(); ) {
                    String s = iterator.next();
                    bodyBuilder.append(s);
                    // The newline goes only between entries, so the body section ends without a
                    // trailing newline.
                    if (iterator.hasNext()) {
                        bodyBuilder.append("\n");
                    }
                }
                requestBody = bodyBuilder.toString();
            }
        }

        return "---> REQUEST\n" +
            "Request{method=" + method +
            ", url=" + url + "}\n" +
            "---> HEADERS\n" +
            headers +
            "---> Body\n" +
            requestBody;
    }

    /**
     * Uses Response.toString, which gives the protocol, status code, message and URL.
     */
    private static String formatResponse(final Response response) {
        return "---> RESPONSE\n" +
            "" + response +
            "\n---> HEADERS\n" +
            response.headers();
    }
}
