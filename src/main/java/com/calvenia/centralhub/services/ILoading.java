/*
 * Contract with two calls to show and hide a loading indicator.
 */
package com.calvenia.centralhub.services;

public interface ILoading {
    void show();
    void hide();
}
