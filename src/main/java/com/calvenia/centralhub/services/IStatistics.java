/*
 * Marker interface for a statistics service; it declares no methods.
 */
package com.calvenia.centralhub.services;

public interface IStatistics {
}
