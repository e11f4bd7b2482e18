/*
 * Login input; the login view model trims only the username.
 */
package com.lanletor.tracker.domain.model

data class AuthCredentials(
    val username: String,
    val password: String
)
