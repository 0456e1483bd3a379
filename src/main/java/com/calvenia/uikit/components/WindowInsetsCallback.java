/*
 * Defines one callback that receives window insets; BaseDialog calls each registered instance from
 * its insets listener.
 */
package com.calvenia.uikit.components;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;

public interface WindowInsetsCallback {
    /**
     * 覆盖坐标系变化后触发的回调
     *
     * @param insets 当前坐标系的参数
     */
    void onInsetsChanged(final @NonNull WindowInsetsCompat insets);
}
