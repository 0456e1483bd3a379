/*
 * Stand-in for the VPN engine's screen base (the Clash design module's Design, not served): a
 * screen's surface (window insets) and the channel of requests its controls send with c.l().
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.ui.Surface
import kotlinx.coroutines.channels.Channel

abstract class Design {
    @JvmField
    val surface = Surface()

    @JvmField
    val c = Requests()

    class Requests {
        val channel = Channel<Any>(Channel.UNLIMITED)

        fun l(request: Any) {
            channel.trySend(request)
        }
    }
}
