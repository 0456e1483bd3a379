/*
 * Serves as one RxJava step in delay and setting flows, choosing its behavior from step. Depending
 * on the step, it maps a result to a delay, resubmits a state-manager task with its failure
 * remapped, or throws an ApiException. As a Consumer it passes any error to
 * ClashConfigManager.reportError.
 */
package com.calvenia.vpn.manager.clash;

import com.blankj.utilcode.util.Utils;
import com.calvenia.datacenter.http.exceptions.ApiException;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleOnErrorReturn;
import io.reactivex.internal.operators.single.SingleSubscribeOn;

public final class DelayFlowStep implements Function, Consumer {
    public final int step;

    public DelayFlowStep(int step) {
        this.step = step;
    }

    /**
     * The manager argument is not kept, and the step is fixed at 1, which apply handles in the
     * default branch.
     */
    public DelayFlowStep(ClashConfigManager manager) {
        this.step = 1;
    }

    @Override
    public final Object apply(Object obj) throws ApiException {
        long delay;
        switch (this.step) {
            case 0:
                // Step 0 ignores its input and yields -1, a value that DelayTimeCalculator leaves
                // unscaled.
                delay = -1L;
                break;
            case 2:
                delay = ((ClashRestApi.DelayResBean) obj).getDelay();
                break;
            case 3: {
                ClashStateManager manager = ClashStateManager.getInstance();
                // Step 3 submits a ClashSetterTask and, through SingleOnErrorReturn, sends any
                // failure to a step-4 instance, whose apply throws an ApiException instead of
                // supplying a fallback value.
                SingleSubscribeOn call = manager.taskManager.submit(new ClashSetterTask(5, manager, null));
                DelayFlowStep errorMapper = new DelayFlowStep(4);
                return new SingleOnErrorReturn<>(call, errorMapper, null);
            }
            case 4:
                throw new ApiException(Utils.getApp()
                        .getString(com.aerofleck.odyssey.R.string.app_setting_access_control_need_restart), 0, null);
            case 5: {
                ClashStateManager manager = ClashStateManager.getInstance();
                SingleSubscribeOn call = manager.taskManager.submit(new ClashSetterTask(5, manager, null));
                // Same as step 3, except that the failure goes to a step-6 instance, which apply
                // handles in the default branch.
                DelayFlowStep errorMapper = new DelayFlowStep(6);
                return new SingleOnErrorReturn<>(call, errorMapper, null);
            }
            default:
                throw new ApiException(Utils.getApp()
                        .getString(com.aerofleck.odyssey.R.string.app_setting_access_control_need_restart), 0, null);
        }
        return delay;
    }

    @Override
    public final void accept(Object obj) {
        ClashConfigManager.reportError((Throwable) obj);
    }
}
