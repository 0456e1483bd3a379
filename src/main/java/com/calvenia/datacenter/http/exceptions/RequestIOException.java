/*
 * An IOException wrapper that records the url of the failed request, so error messages can name
 * the address that could not be reached.
 */
package com.calvenia.datacenter.http.exceptions;

import java.io.IOException;

public class RequestIOException extends IOException {

    public final String url;

    public RequestIOException(String url, IOException e) {
        super(e);
        this.url = url;
    }
}
