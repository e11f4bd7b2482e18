/*
 * Runs a login for the login screen and exposes its progress as Compose state. Blank input is
 * rejected on the spot. Otherwise the request goes to the authentication manager in the view model
 * scope, and the outcome either calls the success callback or sets the error message.
 */
package com.lanletor.tracker.presentation.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanletor.tracker.domain.auth.AuthenticationManager
import com.lanletor.tracker.domain.model.AuthCredentials
import com.lanletor.tracker.domain.model.AuthResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val authManager: AuthenticationManager
) : ViewModel() {

    /**
     * Compose state with a private setter, so only login changes it and the screen recomposes on
     * each change.
     */
    var isLoading by mutableStateOf(false)
        private set

    var errorMessage by mutableStateOf<String?>(null)
        private set

    /**
     * On success the auth state has already switched, so onSuccess may run after the login screen
     * has left the composition.
     */
    fun login(username: String, password: String, onSuccess: (String) -> Unit) {
        // Returns before isLoading is set, so the button stays enabled for another try.
        if (username.isBlank() || password.isBlank()) {
            errorMessage = "Please enter username and password"
            return
        }
        isLoading = true
        errorMessage = null
        viewModelScope.launch {
            // Only the username is trimmed; the password is sent exactly as typed.
            when (val result = authManager.login(AuthCredentials(username.trim(), password))) {
                is AuthResult.Success -> onSuccess(result.guardId)
                is AuthResult.Error -> errorMessage = result.message
            }
            // Cleared after both outcomes, which enables the button again.
            isLoading = false
        }
    }
}
