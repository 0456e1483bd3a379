package app.auth;

import android.app.Activity;
import android.content.Context;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreatePasswordRequest;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;
import androidx.credentials.playservices.controllers.identityauth.beginsignin.CredentialProviderBeginSignInController;
import androidx.credentials.playservices.controllers.identityauth.createpassword.CredentialProviderCreatePasswordController;
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController;
import androidx.credentials.playservices.controllers.identitycredentials.createpasswordcredential.CreatePasswordCredentialController;
import androidx.credentials.playservices.controllers.identitycredentials.getcredential.GetCredentialController;

import com.calvenia.centralhub.services.permission.Permission;
import com.calvenia.core.Optional;
import com.calvenia.core.Wrapper;
import com.calvenia.vpn.service.PermissionApplyManagerImpl;
import com.calvenia.vpn.service.PermissionDialogConsumer;
import com.calvenia.vpn.service.PermissionErrorHandler;
import com.calvenia.vpn.service.PermissionRequestFunction;
import com.calvenia.vpn.service.RouteStep;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.hjq.permissions.XXPermissions;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.internal.operators.single.SingleFlatMap;
import io.reactivex.internal.operators.single.SingleObserveOn;
import io.reactivex.internal.operators.single.SingleResumeNext;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Serves two roles through one set of fields: as a failure listener it retries a failed credential
 * request by another flow, picked by kind, and as an RxJava function it builds a permission
 * request chain. Each role stores different types in the same fields, so every cast must match the
 * constructor that filled them.
 */
public final class AuthFlowHandler implements OnFailureListener, Function {
    public final int kind;
    public final Object owner;
    public final Object argument;
    public final Object callbackOrConsumer;
    public final Object executorOrConsumer;
    public final Object signalOrState;

    @Override
    public void onFailure(Exception exc) {
        // Kind 0 handles a failed clear-state request, 1 retries password creation, and any other
        // value retries a get-credential request.
        switch (kind) {
            case 0:
                // Hands every captured value plus the exception to the provider's static handler.
                // Its argument order is signal, executor, callback, which is not the field order.
                CredentialProviderPlayServicesImpl.$r8$lambda$xkC7fgGfodJKtmFaQIa3aFn5f5k((CredentialProviderPlayServicesImpl) owner,
                        (ClearCredentialStateRequest) argument, (CancellationSignal) signalOrState, (Executor) executorOrConsumer,
                        (CredentialManagerCallback) callbackOrConsumer, exc);
                return;
            case 1:
                {
                    CreatePasswordCredentialController controller = (CreatePasswordCredentialController) owner;
                    CreatePasswordRequest request = (CreatePasswordRequest) argument;
                    CredentialManagerCallback callback = (CredentialManagerCallback) callbackOrConsumer;
                    Executor executor = (Executor) executorOrConsumer;
                    CancellationSignal signal = (CancellationSignal) signalOrState;
                    int i = CreatePasswordCredentialController.l;
                    Log.w("CreatePassword", "Pre-u credman create flow failed " + exc + "; retrying with gis flow");
                    // The retry gets the same callback, executor and signal, so the caller's
                    // callback receives the fallback flow's outcome in place of this failure.
                    new CredentialProviderCreatePasswordController(controller.g).d(request, callback, executor, signal);
                    return;
                }
            default:
                {
                    // In this kind owner holds the request and argument holds the controller, the
                    // reverse of kind 1.
                    GetCredentialRequest request = (GetCredentialRequest) owner;
                    Context context = ((GetCredentialController) argument).g;
                    CredentialManagerCallback callback = (CredentialManagerCallback) callbackOrConsumer;
                    Executor executor = (Executor) executorOrConsumer;
                    CancellationSignal signal = (CancellationSignal) signalOrState;
                    int i = GetCredentialController.l;
                    // The first sign-in-with-Google option found picks the sign-in-intent flow.
                    // With no such option, or an empty list, the begin-sign-in flow is used.
                    for (CredentialOption option : (List<CredentialOption>) request.a) {
                        if (option instanceof GetSignInWithGoogleOption) {
                            Log.w("GetCredentialController",
                                    "Pre-u credman get flow failed for get sign in intent; retrying with gis flow");
                            new CredentialProviderGetSignInIntentController(context).g(request, signal, executor, callback);
                            return;
                        }
                    }
                    Log.w("GetCredentialController", "Pre-u credman get flow failed; retrying with gis flow");
                    new CredentialProviderBeginSignInController(context).g(request, signal, executor, callback);
                    return;
                }
        }
    }

    /**
     * Constructor for the credential-failure role.
     */
    public AuthFlowHandler(Object owner, Object argument, CredentialManagerCallback callback, Executor executor, CancellationSignal signal, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.callbackOrConsumer = callback;
        this.executorOrConsumer = executor;
        this.signalOrState = signal;
    }

    /**
     * Maps an Activity to a Single for the permission request. If the resolved list is empty or
     * already granted, it returns an empty Optional and shows no prompt.
     */
    @Override
    public Object apply(Object obj) {
        PermissionApplyManagerImpl permissionApplyManagerImpl = (PermissionApplyManagerImpl) this.owner;
        String permission = (String) this.argument;
        Wrapper wrapper = (Wrapper) this.signalOrState;
        PermissionDialogConsumer permissionDialogConsumer = (PermissionDialogConsumer) this.executorOrConsumer;
        PermissionDialogConsumer permissionDialogConsumer2 = (PermissionDialogConsumer) this.callbackOrConsumer;
        Activity activity = (Activity) obj;
        String[] storagePermissions = Permission.storagePermissions;
        String[] permissions = new String[]{permission};
        // "album" expands to the storage permission set. Any other string is requested as a single
        // permission.
        if (permission.equals("album")) {
            permissions = storagePermissions;
        }
        if (permissions.length != 0 && !XXPermissions.isGranted(activity, permissions)) {
            Single single;
            // The wrapper is set to TRUE before the rationale dialog is shown. The error handler
            // receives the same wrapper, so it can tell that a rationale was shown.
            if (PermissionApplyManagerImpl.shouldShowRationale(activity, permissions)) {
                wrapper.value = Boolean.TRUE;
                single = new SingleCreate<>(new RouteStep(permissionApplyManagerImpl, permissionDialogConsumer, activity)).h(AndroidSchedulers.a());
            } else {
                single = Single.e(Optional.EMPTY);
            }
            // Each stage is observed on the AndroidSchedulers scheduler, because the steps use the
            // activity and dialogs.
            SingleObserveOn observed = single.f(AndroidSchedulers.a());
            SingleObserveOn requested = new SingleFlatMap<>(observed, new PermissionRequestFunction(permissionApplyManagerImpl, activity, permissions, 0)).f(AndroidSchedulers.a());
            // Errors anywhere in the chain go to PermissionErrorHandler together with both dialog
            // consumers, instead of reaching the subscriber.
            return new SingleResumeNext<>(requested, new PermissionErrorHandler(permissionApplyManagerImpl, wrapper, activity, permissions, permissionDialogConsumer, permissionDialogConsumer2));
        }
        return Single.e(Optional.EMPTY);
    }

    /**
     * Constructor for the permission role. state goes to signalOrState, consumer to
     * executorOrConsumer and secondConsumer to callbackOrConsumer.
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
