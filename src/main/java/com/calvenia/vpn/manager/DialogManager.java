/*
 * Queues dialogs: showDialog wraps a DialogBuilder in DialogTaskCallable, submits it to a shared
 * AsyncTaskManager and returns a DialogTask handle. Callers can read the handle's state or cancel
 * it. Results are observed on the main thread, errors are shown as toasts, and DialogTaskFinisher
 * runs when the chain ends or is disposed.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.MainThread;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.AsyncTaskManager;

import app.ToastErrorConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import java.util.ArrayList;

public class DialogManager {

    public static DialogManager instance;
    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Every dialog from this manager is submitted to this one AsyncTaskManager.
     */
    public final AsyncTaskManager asyncTaskManager = new AsyncTaskManager();

    public final DialogTask showDialog(DialogBuilder builder) {
        DialogTaskImpl dialogTask = new DialogTaskImpl();
        DialogTaskCallable callable = new DialogTaskCallable(builder, dialogTask);
        Single single = asyncTaskManager.submit(callable)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new DialogTaskFinisher(dialogTask, 0));
        IToast toast = CentralHub.getService(IToast.class);
        // The success value is ignored; only failures matter, and they become toasts.
        ConsumerSingleObserver observer = new ConsumerSingleObserver(Functions.emptyConsumer(), new ToastErrorConsumer(toast, 12));
        single.subscribe(observer);
        // Saved so cancel can dispose the chain.
        dialogTask.observer = observer;
        return dialogTask;
    }

    public interface DialogBuilder {
        /**
         * Receives the activity to build on; showDialog never calls it itself but hands the
         * builder to DialogTaskCallable.
         */
        Dialog create(Activity activity);
    }

    @MainThread
    public interface DialogTask {

        /**
         * A task starts PENDING, and the managers in this package cancel a task only while it is
         * in that state.
         */
        enum State {
            PENDING,
            SHOWN,
            FINISHED,
            CANCELLED,
        }

        interface Observer {
            void onShown();
            void onDismissed(DialogTask dialogTask);
        }

        void cancel();

        State getState();

    }

    @MainThread
    public static class DialogTaskImpl implements DialogTask {
        /**
         * Callers attach listeners here; CheckOfficialAccountManager adds one to sync its tip when
         * shown and clear its handle when dismissed.
         */
        public final ArrayList<Observer> observers = new ArrayList<>();

        public State state = State.PENDING;

        public ConsumerSingleObserver observer; // 将此时still running/pending的单观察者对象record下来，cancel时cancel该单观察者
        public boolean cancelled = false; // set when cancel() disposes a task that is still running

        @Override
        public final void cancel() {
            // Acts only while the chain is live, so a second cancel, or one after completion,
            // changes nothing. cancelled is set before disposal, so it is already true when
            // doFinally runs DialogTaskFinisher.
            if (observer != null && !observer.isDisposed()) {
                cancelled = true;
                DisposableHelper.dispose(observer);
            }
        }

        @Override
        public final State getState() {
            return state;
        }
    }

}
