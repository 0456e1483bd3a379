/*
 * Behaves as a consumer whose action is fixed by a mode number set in the constructor. Modes 0 and
 * 1 take a Pair of an Activity and an IPermissionDisplayCallback, show a non-cancelable
 * CommonWhiteDialog filled from the stored PermissionDialogInfo, and report the tapped button to
 * the callback. Mode 2 completes a stored SingleEmitter with the Activity it receives. RouteStep
 * and PermissionErrorHandler pass it such pairs when a rationale or fallback prompt is needed, so
 * the callback, not this class, decides what a grant or cancel leads to.
 */
package com.calvenia.vpn.service;

import android.app.Activity;
import android.util.Pair;

import androidx.core.util.Consumer;

import com.calvenia.centralhub.services.permission.IPermissionApplyManager;
import com.calvenia.centralhub.services.permission.IPermissionDisplayCallback;
import com.calvenia.vpn.ui.common.CommonWhiteDialog;

import io.reactivex.SingleEmitter;

public final class PermissionDialogConsumer implements Consumer {

    /**
     * Selects the branch in accept: 0 or 1 for the dialog, anything else for the emitter; the
     * emitter constructor always sets 2.
     */
    public final int mode;
    /**
     * Holds a PermissionDialogInfo in the dialog modes and a SingleEmitter in mode 2; accept casts
     * it by mode, so a mismatch throws ClassCastException.
     */
    public final Object payload;

    public PermissionDialogConsumer(SingleEmitter emitter) {
        mode = 2;
        this.payload = emitter;
    }

    public PermissionDialogConsumer(PermissionApplyManagerImpl manager, IPermissionApplyManager.PermissionDialogInfo info, int i) {
        this.mode = i;
        this.payload = info;
    }

    public final void accept(Object t) {
        switch (mode) {
            case 0: {
                IPermissionApplyManager.PermissionDialogInfo info = (IPermissionApplyManager.PermissionDialogInfo) this.payload;
                Pair<Activity, IPermissionDisplayCallback> pair = (Pair<Activity, IPermissionDisplayCallback>) t;
                Activity activity = pair.first;
                final IPermissionDisplayCallback callback = pair.second;
                // A finishing or destroyed Activity can't host a dialog, so the request is
                // reported as cancelled at once instead of being shown.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    callback.onCancel();
                } else {
                    CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
                    dialog.setContent(info.content);
                    dialog.setCancelText(info.cancelText);
                    dialog.setConfirmText(info.confirmText);
                    // Back and outside taps are disabled, so the callback hears only through the
                    // two buttons: exactly one of onCancel or onGranted.
                    dialog.setCancelable(false);
                    dialog.listener = new CommonWhiteDialog.CommonWhiteDialogListener() {
                        @Override
                        public void onCancel(CommonWhiteDialog dialog) {
                            callback.onCancel();
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(CommonWhiteDialog dialog) {
                            // The callback is told before dismiss runs, so it executes while the
                            // dialog is still attached.
                            callback.onGranted();
                            dialog.dismiss();
                        }
                    };
                    // show returns immediately; the callback is answered later from the listener,
                    // not from this method.
                    dialog.show();
                }
                break;
            }
            case 1: {
                IPermissionApplyManager.PermissionDialogInfo dialogInfo = (IPermissionApplyManager.PermissionDialogInfo) this.payload;
                Pair<Activity, IPermissionDisplayCallback> pair = (Pair<Activity, IPermissionDisplayCallback>) t;
                final Activity activity = pair.first;
                final IPermissionDisplayCallback callback = pair.second;
                // Mode 1 also answers onCancel when no dialog info was supplied.
                if (activity.isFinishing() || activity.isDestroyed() || dialogInfo == null) {
                    callback.onCancel();
                } else {
                    CommonWhiteDialog dialog = new CommonWhiteDialog(activity);
                    dialog.setContent(dialogInfo.content);
                    dialog.setCancelText(dialogInfo.cancelText);
                    dialog.setConfirmText(dialogInfo.confirmText);
                    dialog.setCancelable(false);
                    dialog.listener = new CommonWhiteDialog.CommonWhiteDialogListener() {
                        @Override
                        public void onCancel(CommonWhiteDialog dialog) {
                            callback.onCancel();
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(CommonWhiteDialog dialog) {
                            callback.onGranted();
                            dialog.dismiss();
                        }
                    };
                    dialog.show();
                }
                break;
            }
            default: {
                SingleEmitter emitter = (SingleEmitter) this.payload;
                // Mode 2 expects the accepted value to be the Activity itself rather than a Pair,
                // and passes it on as the Single's success value.
                emitter.onSuccess((Activity) t);
                break;
            }
        }
    }
}
