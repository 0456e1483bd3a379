/*
 * IHttpConverter typed to an Optional of Void, which carries no usable value.
 */
package com.calvenia.vpn.manager.clash.http;

import com.calvenia.core.Optional;

public final class HttpConverterEmpty implements IHttpConverter<Optional<Void>> {
}
