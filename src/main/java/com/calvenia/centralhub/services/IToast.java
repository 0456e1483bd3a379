/*
 * Shows short or long toasts from text or resource ids, and errors.
 */
package com.calvenia.centralhub.services;

/**
 * 统一显示吐司
 */
public interface IToast {
    void showShort(String msg);

    void showShortResource(int resId);

    void showLong(String msg);

    void showLongResource(int resId);

    void showError(Throwable e);
}
