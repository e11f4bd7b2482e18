/*
 * Holds no state of its own and exposes the Hilt-injected authentication manager as a public
 * property.
 */
package com.lanletor.tracker.presentation

import androidx.lifecycle.ViewModel
import com.lanletor.tracker.domain.auth.AuthenticationManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class MainViewModel @Inject constructor(
    val authManager: AuthenticationManager
) : ViewModel()
