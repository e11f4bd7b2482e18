/*
 * Permission-result callback that ignores the granted flag and does nothing.
 */
package com.lanletor.tracker.presentation.dashboard

internal object BackgroundLocationResultIgnorer : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) = Unit
}
