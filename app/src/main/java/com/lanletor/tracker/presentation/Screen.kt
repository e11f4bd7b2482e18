/*
 * Closed set of three screen destinations; each is a singleton object, so one instance per screen.
 */
package com.lanletor.tracker.presentation

sealed class Screen {
    object Dashboard : Screen()
    object Reports : Screen()
    object Settings : Screen()
}
