package androidx.credentials.playservices.controllers.identityauth.beginsignin

import com.calvenia.vpn.manager.init.InitManager
import com.calvenia.vpn.ui.SplashActivity

/**
 * Runs once the init tasks are done and moves the splash screen on; [kind] is always 5 and
 * [target] holds the splash screen.
 */
class SplashTasksDoneRunnable : Runnable {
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
