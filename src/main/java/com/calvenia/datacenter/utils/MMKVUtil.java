/*
 * Opens a separate MMKV store for each expert id; for example, expert 42 opens store
 * data_center_42.
 */
package com.calvenia.datacenter.utils;

import com.tencent.mmkv.MMKV;

public final class MMKVUtil {
    public static MMKV openDataCenterMmkv(long expertId) {
        return MMKV.mmkvWithID("data_center_" + expertId);
    }
}
