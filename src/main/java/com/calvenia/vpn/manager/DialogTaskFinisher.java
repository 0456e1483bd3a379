package com.calvenia.vpn.manager;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Iterator;

public final class DialogTaskFinisher implements Action {
    public final /* synthetic */ int $r8$classId;
    public final Object target;

    public /* synthetic */ DialogTaskFinisher(Object obj, int i) {
        this.$r8$classId = i;
        this.target = obj;
    }

    @Override // io.reactivex.functions.Action
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                DialogManager.DialogTaskImpl dialogTaskImpl = (DialogManager.DialogTaskImpl) this.target;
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
