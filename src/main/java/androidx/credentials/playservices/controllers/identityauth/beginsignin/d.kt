package androidx.credentials.playservices.controllers.identityauth.beginsignin

import com.calvenia.vpn.manager.init.InitManager
import com.calvenia.vpn.ui.SplashActivity

/**
 * Shared runnable whose behavior is selected by [kind]; [target] holds the captured value. Only
 * kind 5, the app's own, is kept: the other kinds were credential, lifecycle and Material library
 * internals that the app never built.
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
        // Kind 5: the init tasks are done, so the splash screen moves on.
        (target as SplashActivity).onAllTasksDone()
    }
}
