/*
 * Supplies request headers asynchronously as a single-value Rx source.
 */
package com.calvenia.centralhub.services;

import io.reactivex.internal.operators.single.SingleSubscribeOn;

public interface IHttpHeader {
    SingleSubscribeOn getHeaders();
}
