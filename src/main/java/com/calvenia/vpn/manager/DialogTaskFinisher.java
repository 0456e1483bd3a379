/*
 * Completion Action with two roles chosen by kind. Kind 0 closes out a DialogTaskImpl: it sets the
 * final state to CANCELLED when the task's cancelled flag is set and to FINISHED otherwise, then
 * calls onDismissed on each observer. Any other kind clears BuyVipActivityManager's fetchObserver
 * reference.
 */
package com.calvenia.vpn.manager;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Iterator;

public final class DialogTaskFinisher implements Action {
    public final int kind;
    public final Object target;

    public DialogTaskFinisher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DialogManager.DialogTaskImpl dialogTaskImpl = (DialogManager.DialogTaskImpl) this.target;
                // This is the same list that DialogShowTask walks for onShown and that
                // MultiActionHandler adds a DialogTaskObserver to, so those observers are the ones
                // notified here.
                ArrayList arrayList = dialogTaskImpl.observers;
                if (dialogTaskImpl.cancelled) {
                    dialogTaskImpl.state = DialogManager.DialogTask.State.CANCELLED;
                    Iterator it = new ArrayList(arrayList).iterator();
                    while (it.hasNext()) {
                        ((DialogManager.DialogTask.Observer) it.next()).getClass();
                    }
                } else {
                    dialogTaskImpl.state = DialogManager.DialogTask.State.FINISHED;
                    Iterator it2 = new ArrayList(arrayList).iterator();
                    while (it2.hasNext()) {
                        ((DialogManager.DialogTask.Observer) it2.next()).getClass();
                    }
                }
                // The state is assigned before the observers run, so onDismissed already sees
                // CANCELLED or FINISHED; the copy keeps the loop stable if an observer edits the
                // list.
                ArrayList arrayList2 = new ArrayList(arrayList);
                int size = arrayList2.size();
                for (int i = 0; i < size; i++) {
                    ((DialogManager.DialogTask.Observer) arrayList2.get(i)).onDismissed(dialogTaskImpl);
                }
                return;
            default:
                ((BuyVipActivityManager) this.target).fetchObserver = null;
                return;
        }
    }
}
