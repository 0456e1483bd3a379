/*
 * Declares an IFetchObserver implementation whose class body adds no members.
 */
package com.github.kr328.clash.service.remote

@Suppress("SpellCheckingInspection")
class IFetchObserverProxy: IFetchObserver {
}
