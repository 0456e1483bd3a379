/*
 * Holds the parts of one request: URL, parameters and headers. HTTPMethod is a source-only
 * annotation with no runtime effect.
 */
package com.calvenia.vpn.manager.clash.http;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class HttpBuilder {

    @Retention(RetentionPolicy.SOURCE)
    public @interface HTTPMethod {
    }

    public String url;
    public Map params;
    /**
     * Request headers, sent as they are.
     */
    public Map<String, String> headers;
}
