/*
 * Stand-in for the VPN engine's log screen design (the Clash design module's LogcatDesign, not
 * served): a Design living in the main scope, whose toolbar sends the Request values; its click
 * handler (LogcatClickListener) asks for the screen to close.
 */
package com.github.kr328.clash.design

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class LogcatDesign : Design(), CoroutineScope by MainScope() {
    enum class Request { Close, Export, Delete }

    val clickHandler = ClickHandler()

    inner class ClickHandler {
        fun handleClick() {
            c.l(Request.Close)
        }
    }
}
