package com.calvenia.uikit.util;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILoading;

import io.reactivex.functions.Action;

/**
 * Each run calls hide() once on the ILoading service from CentralHub.
 */
public final class HideLoadingAction implements Action {

    @Override
    public final void run() {
        CentralHub.getInstance(ILoading.class).hide();
    }
}
