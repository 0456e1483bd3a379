/*
 * Turns a view click into one of three actions chosen by the mode passed at construction, casting
 * the stored target to the type that mode expects: 0 cancels a BaseDialog, 1 flips an
 * IosLikeToggleButton, and any other value restarts loading on a BaseLoadMoreModule.
 */
package com.calvenia.uikit.dialog;

import android.view.View;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.calvenia.uikit.view.IosLikeToggleButton;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * 0：对话框，1：开关按钮，其他：加载更多模块
     */
    public final int mode;
    public final Object target;

    /**
     * The target must match the mode, because onClick casts it without checking; a mismatch throws
     * ClassCastException on the first click.
     */
    public ActionClickListener(final Object target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(final View v) {
        var ctx = this.target;
        switch (this.mode) {
            case 0: {
                // Cancels only while the dialog is showing and both cancelable and
                // cancelableOnTouchOutside are set.
                BaseDialog dialog = (BaseDialog) ctx;
                // 触发对话框关闭的入口事件
                if (dialog.cancelable && dialog.isShowing() && dialog.cancelableOnTouchOutside) dialog.cancel();
                return;
            }
            case 1: {
                // 切换开关的勾选状态
                IosLikeToggleButton orig = (IosLikeToggleButton) ctx;
                // Either branch stores the opposite value, animates to it and then notifies any
                // listener; e.g. checked true becomes false and onChanged(false) fires.
                if (orig.checked) {
                    if (orig.checked) {
                        orig.checked = false;
                        orig.animateTo(orig.checked);
                        if (null != orig.toggleListener) orig.toggleListener.onChanged(orig.checked);
                    }
                } else {
                    if (!orig.checked) {
                        orig.checked = true;
                        orig.animateTo(orig.checked);
                        if (null != orig.toggleListener) orig.toggleListener.onChanged(orig.checked);
                    }
                }
                return;
            }
            default: {
                // 触发重新执行的加载更多操作
                BaseLoadMoreModule dialog = (BaseLoadMoreModule) ctx;
                LoadMoreStatus status = dialog.getLoadMoreStatus();
                // Loading restarts only from Fail or Complete; any other status, such as Loading,
                // leaves the module unchanged.
                if (status == LoadMoreStatus.Fail) {
                    if (status != LoadMoreStatus.Loading) {
                        dialog.loadMoreToLoading();
                    }
                } else {
                    if (status == LoadMoreStatus.Complete) {
                        if (status != LoadMoreStatus.Loading) {
                            dialog.loadMoreToLoading();
                        }
                    }
                }
                return;
            }
        }
    }
}
