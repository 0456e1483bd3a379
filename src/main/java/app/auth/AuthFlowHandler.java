/*
 * Turns an Activity into an RxJava Single that requests one named permission, or the storage set
 * when the name is "album", and yields Optional.EMPTY when nothing needs asking. If a permission
 * is missing, the chain can first run a rationale step, then flat-maps into
 * PermissionRequestFunction on the main thread and sends any error to PermissionErrorHandler. A
 * Wrapper shared with that handler records whether the rationale path was taken.
 */
package app.auth;

import android.app.Activity;

import com.calvenia.centralhub.services.permission.Permission;
import com.calvenia.core.Optional;
import com.calvenia.core.Wrapper;
import com.calvenia.vpn.service.PermissionApplyManagerImpl;
import com.calvenia.vpn.service.PermissionDialogConsumer;
import com.calvenia.vpn.service.PermissionErrorHandler;
import com.calvenia.vpn.service.PermissionRequestFunction;
import com.calvenia.vpn.service.RouteStep;
import com.hjq.permissions.XXPermissions;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleResumeNext;

/**
 * As an RxJava function it builds a permission request chain (kind 3). The field names come from
 * a second role, a credential-library retry, that the app never used and that is not kept.
 */
public final class AuthFlowHandler implements Function {
    public final int kind;
    public final Object owner;
    public final Object argument;
    public final Object callbackOrConsumer;
    public final Object executorOrConsumer;
    public final Object signalOrState;

    @Override
    public Object apply(Object obj) {
        PermissionApplyManagerImpl permissionApplyManagerImpl = (PermissionApplyManagerImpl) this.owner;
        String permission = (String) this.argument;
        Wrapper wrapper = (Wrapper) this.signalOrState;
        PermissionDialogConsumer permissionDialogConsumer = (PermissionDialogConsumer) this.executorOrConsumer;
        PermissionDialogConsumer permissionDialogConsumer2 = (PermissionDialogConsumer) this.callbackOrConsumer;
        Activity activity = (Activity) obj;
        String[] storagePermissions = Permission.storagePermissions;
        // Any name other than "album" is requested on its own; "album" is replaced by the whole
        // storage set.
        String[] permissions = new String[]{permission};
        if (permission.equals("album")) {
            permissions = storagePermissions;
        }
        // If every permission is already granted, or the set is empty, the chain is skipped and
        // the method returns the Single.just at the end.
        if (permissions.length != 0 && !XXPermissions.isGranted(activity, permissions)) {
            Single single;
            if (PermissionApplyManagerImpl.shouldShowRationaleForAll(activity, permissions)) {
                // The flag is set while the chain is built, before anything subscribes;
                // PermissionErrorHandler receives this same Wrapper.
                wrapper.value = Boolean.TRUE;
                single = new SingleCreate<>(new RouteStep(permissionApplyManagerImpl, permissionDialogConsumer, activity)).subscribeOn(AndroidSchedulers.mainThread());
            } else {
                single = Single.just(Optional.EMPTY);
            }
            Single observed = single.observeOn(AndroidSchedulers.mainThread());
            // Switching back to the main thread after the flat map keeps the later steps there,
            // whatever thread the request emits on.
            Single requested = new SingleFlatMap<>(observed, new PermissionRequestFunction(permissionApplyManagerImpl, activity, permissions, 0)).observeOn(AndroidSchedulers.mainThread());
            // On an error from the request chain, SingleResumeNext continues with the Single that
            // PermissionErrorHandler returns; the handler gets both consumers and the shared flag.
            return new SingleResumeNext<>(requested, new PermissionErrorHandler(permissionApplyManagerImpl, wrapper, activity, permissions, permissionDialogConsumer, permissionDialogConsumer2));
        }
        return Single.just(Optional.EMPTY);
    }

    /**
     * The arguments are not in field order: the third goes to signalOrState (the Wrapper), the
     * fourth to executorOrConsumer (also passed to RouteStep) and the fifth to callbackOrConsumer.
     */
    public AuthFlowHandler(Object owner, Object argument, Object state, Object consumer, Object secondConsumer, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.signalOrState = state;
        this.executorOrConsumer = consumer;
        this.callbackOrConsumer = secondConsumer;
    }
}
