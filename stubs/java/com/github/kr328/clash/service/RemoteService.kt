/*
 * Stand-in for the VPN engine's remote service (the Clash service process, which can't run here):
 * a Service that hands out the in-process managers, which pass each call to the stand-in core
 * (com.github.kr328.clash.core.Clash). withClash and withProfile use the same managers.
 */
package com.github.kr328.clash.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.ILogObserver
import com.github.kr328.clash.service.remote.IProfileManager
import com.github.kr328.clash.service.remote.IRemoteServiceDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoteService : Service() {
    val clashManager: IClashManager get() = ClashManager
    val profileManager: IProfileManager get() = ProfileManager

    override fun onBind(intent: Intent?): IBinder = IRemoteServiceDelegate(this)
}

object ClashManager : IClashManager {
    override fun c(group: String, name: String): Boolean = Clash.patchSelector(group, name)

    override fun e(observer: ILogObserver) = Clash.setLogObserver(observer)

    override fun queryGroupNames(excludeNotSelectable: Boolean): List<String> = Clash.queryGroupNames(excludeNotSelectable)

    override suspend fun healthCheck(group: String) = withContext(Dispatchers.IO) { Clash.healthCheck(group) }
}

object ProfileManager : IProfileManager {
    override suspend fun validConfig(config: String) = Clash.validate(config)

    override suspend fun loadConfig(config: String) = Clash.load(config)
}
