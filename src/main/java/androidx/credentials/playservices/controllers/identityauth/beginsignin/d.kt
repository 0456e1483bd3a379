package androidx.credentials.playservices.controllers.identityauth.beginsignin

import androidx.credentials.exceptions.CreateCredentialUnknownException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.playservices.controllers.identityauth.createpassword.CredentialProviderCreatePasswordController
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController
import androidx.credentials.playservices.controllers.identitycredentials.createdigitalcredential.CreateDigitalCredentialController
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.calvenia.vpn.manager.init.InitManager
import com.calvenia.vpn.ui.SplashActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.firebase.events.Event
import com.google.firebase.events.EventHandler
import com.uber.autodispose.android.internal.MainThreadDisposable

/**
 * Shared runnable whose behavior is selected by [kind]; [target] holds the captured value.
 */
class d : Runnable {
    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    constructor(manager: InitManager, activity: SplashActivity) {
        kind = 5
        target = activity
    }

    override fun run() {
        when (kind) {
            // Kinds 0 to 2 report a failure to launch the selector UI through the controller's
            // callback.
            0 -> {
                val credentialProviderBeginSignInController = target as CredentialProviderBeginSignInController
                credentialProviderBeginSignInController.e()
                    .a(GetCredentialUnknownException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
                return
            }
            1 -> {
                val credentialProviderCreatePasswordController = target as CredentialProviderCreatePasswordController
                credentialProviderCreatePasswordController.h
                    .a(CreateCredentialUnknownException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
                return
            }
            2 -> {
                val credentialProviderGetSignInIntentController = target as CredentialProviderGetSignInIntentController
                credentialProviderGetSignInIntentController.e()
                    .a(GetCredentialUnknownException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
                return
            }
            3 -> {
                val createDigitalCredentialController = target as CreateDigitalCredentialController
                createDigitalCredentialController.d().a(CreateCredentialUnknownException("No provider data returned."))
                return
            }
            // Pause is checked before stop so that a single run can set c and then stop. ON_STOP
            // requires c, so a stop is never dispatched before a pause. d is set only after
            // ON_STOP.
            4 -> {
                val processLifecycleOwner = target as ProcessLifecycleOwner
                val lifecycleRegistry: LifecycleRegistry = processLifecycleOwner.f
                if (processLifecycleOwner.b == 0) {
                    processLifecycleOwner.c = true
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (processLifecycleOwner.a == 0 && processLifecycleOwner.c) {
                    lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    processLifecycleOwner.d = true
                }
                return
            }
            5 -> {
                (target as SplashActivity).onInitComplete()
                return
            }
            6 -> {
                MaterialButton.a(target as MaterialButton)
                return
            }
            7 -> {
                (target as CarouselLayoutManager).w()
                return
            }
            8 -> {
                ((target as Map.Entry<*, *>).key as EventHandler<*>).a()
                return
            }
            else -> {
                (target as MainThreadDisposable).a()
                return
            }
        }
    }

    /**
     * Kind selects the branch in run. Any value outside 0 to 8 falls through to the
     * MainThreadDisposable branch.
     */
    constructor(obj: Any?, i: Int) {
        kind = i
        target = obj
    }

    /**
     * The kind is always 8, and only the entry is kept. The event is not stored.
     */
    constructor(entry: Map.Entry<*, *>, event: Event<*>) {
        kind = 8
        target = entry
    }
}
