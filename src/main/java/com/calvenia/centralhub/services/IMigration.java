/*
 * Runs a migration asynchronously, returning a single-value Rx source.
 */
package com.calvenia.centralhub.services;

import io.reactivex.internal.operators.single.SingleSubscribeOn;

public interface IMigration {
    SingleSubscribeOn migrate();
}
