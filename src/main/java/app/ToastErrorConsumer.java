package app;

import com.calvenia.centralhub.services.IToast;
import com.calvenia.core.utils.EmitterForwarder;
import com.calvenia.uikit.util.ActivityUtil;
import com.calvenia.vpn.manager.init.InitManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * One holder for several small Rx roles, chosen by kind:
 * <ul>
 * <li>12: error consumer; the target is the IToast that shows the error.</li>
 * <li>25: the sign-in task for the target AuthCredential; 26: the ID token task of the target
 * FirebaseUser (see {@link #task()}).</li>
 * <li>27: SingleOnSubscribe; runs the task of the target holder (kind 25 or 26) and emits its
 * result.</li>
 * <li>28: SingleOnSubscribe; shows the target ActivityUtil.Task once an activity is ready and
 * succeeds when it is over.</li>
 * <li>29: success consumer of the target InitManager's current task; runs the next task.</li>
 * <li>any kind as a Function: returns the target, whatever the input.</li>
 * </ul>
 */
public final class ToastErrorConsumer implements Consumer<Object>, Function<Object, Object>, SingleOnSubscribe<Object> {
    public final Object target;
    public final int kind;

    public ToastErrorConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        if (kind == 29) {
            InitManager manager = (InitManager) target;
            manager.runTask(manager.currentTask + 1);
        } else {
            ((IToast) target).showError((Throwable) value);
        }
    }

    @Override
    public Object apply(Object ignored) {
        return target;
    }

    public Task<?> task() {
        if (kind == 25) {
            return FirebaseAuth.getInstance().signInWithCredential((AuthCredential) target);
        }
        return ((FirebaseUser) target).getIdToken(true);
    }

    @Override
    public void subscribe(SingleEmitter<Object> emitter) {
        if (kind == 28) {
            ActivityUtil.showWhenActivityReady((ActivityUtil.Task<?>) target, emitter);
        } else {
            ((ToastErrorConsumer) target).task().addOnCompleteListener(new EmitterForwarder(emitter, 0));
        }
    }
}
