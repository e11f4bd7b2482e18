/*
 * Keeps the guard's login session. A successful login through the API saves the token, guard ID,
 * username, expiry and last-activity time in encrypted preferences, publishes Authenticated on a
 * state flow and starts the session monitor. Later reads first check the stored expiry and an
 * eight-hour inactivity window, and token reads push the activity time forward. Repeated failed
 * logins per username lead to a timed lockout kept only in memory. At construction the stored
 * session is restored or wiped, and an expiry event from the monitor leads to logout.
 */
package com.lanletor.tracker.data.auth

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.lanletor.tracker.data.remote.SecurityGuardApi
import com.lanletor.tracker.data.remote.dto.AuthRequest
import com.lanletor.tracker.domain.auth.AuthState
import com.lanletor.tracker.domain.auth.AuthenticationManager
import com.lanletor.tracker.domain.model.AuthCredentials
import com.lanletor.tracker.domain.model.AuthErrorType
import com.lanletor.tracker.domain.model.AuthResult
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@Singleton
class AuthenticationManagerImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: SecurityGuardApi,
    private val sessionMonitor: SessionMonitor
) : AuthenticationManager {
    
    companion object {
        private const val SESSION_TIMEOUT_MS = 8 * 60 * 60 * 1000L // 8 hours
        /**
         * Reaching this many failures for one username starts a lockout; the count is not reset
         * when the lockout ends, so after 15 minutes a single further failure locks again (4 >=
         * 3).
         */
        private const val MAX_FAILED_ATTEMPTS = 3
        private const val LOCKOUT_DURATION_MS = 15 * 60 * 1000L // 15 minutes
        
        // Storage keys
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_GUARD_ID = "guard_id"
        private const val KEY_USERNAME = "username"
        private const val KEY_EXPIRES_AT = "expires_at"
        private const val KEY_LAST_ACTIVITY = "last_activity"
    }
    
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()
    
    /**
     * Keys and values stored here are both encrypted, while reads and writes go through the
     * ordinary SharedPreferences API.
     */
    private val encryptedPrefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "auth_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
    
    /**
     * Starts as Unauthenticated; the init block may switch it to Authenticated or SessionExpired
     * from stored data, and login and logout update it afterwards.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.Unauthenticated)
    
    // Brute force protection
    private val failedAttempts = mutableMapOf<String, Int>()
    /**
     * Holds when the lockout began, per exact username string; both maps live only in memory, so a
     * process restart clears all counts and lockouts.
     */
    private val lockoutTimes = mutableMapOf<String, Long>()
    
    override suspend fun login(credentials: AuthCredentials): AuthResult {
        // Check for account lockout
        if (isAccountLocked(credentials.username)) {
            // Whole minutes left, rounded down by integer division: 870000 ms (14.5 minutes) shows
            // as 14, and less than a minute shows as 0.
            val remainingTime = getRemainingLockoutTime(credentials.username)
            return AuthResult.Error(
                "Account locked. Try again in ${remainingTime / 60000} minutes.",
                AuthErrorType.INVALID_CREDENTIALS
            )
        }
        
        // A non-2xx code, an empty body and a thrown exception all count toward the lockout;
        // a cancellation propagates and counts for nothing.
        return try {
            val request = AuthRequest(credentials.username, credentials.password)
            val response = api.login(request)
            
            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null) {
                    // Success wipes the failure count and any lockout for this username before the
                    // session is saved.
                    clearFailedAttempts(credentials.username)
                    
                    // Store authentication data
                    storeAuthData(
                        token = responseBody.token,
                        guardId = responseBody.guardId,
                        username = responseBody.username,
                        expiresIn = responseBody.expiresIn
                    )
                    
                    // Published only after storeAuthData, whose apply() updates the in-memory
                    // preferences at once, so a collector reacting to this state can already read
                    // the token.
                    _authState.value = AuthState.Authenticated(responseBody.guardId, responseBody.token)
                    sessionMonitor.startSessionMonitoring()
                    
                    AuthResult.Success(
                        token = responseBody.token,
                        guardId = responseBody.guardId,
                        expiresIn = responseBody.expiresIn
                    )
                } else {
                    handleFailedLogin(credentials.username)
                    AuthResult.Error("Invalid response from server", AuthErrorType.UNKNOWN)
                }
            } else {
                handleFailedLogin(credentials.username)
                // The failure is counted before the message is chosen; 401 and 423 both map to
                // INVALID_CREDENTIALS, any other code to UNKNOWN.
                when (response.code()) {
                    401 -> AuthResult.Error("Invalid username or password", AuthErrorType.INVALID_CREDENTIALS)
                    423 -> AuthResult.Error("Account locked", AuthErrorType.INVALID_CREDENTIALS)
                    else -> AuthResult.Error("Authentication failed", AuthErrorType.UNKNOWN)
                }
            }
        } catch (e: Exception) {
            // A cancelled caller is not a failed login.
            if (e is CancellationException) throw e
            handleFailedLogin(credentials.username)
            AuthResult.Error("Network error: ${e.message}", AuthErrorType.NETWORK_ERROR)
        }
    }
    
    override suspend fun logout() {
        // Monitoring stops before the stored data is cleared and the state is set back to
        // Unauthenticated.
        sessionMonitor.stopSessionMonitoring()
        clearStoredAuth()
        _authState.value = AuthState.Unauthenticated
    }
    
    override suspend fun isLoggedIn(): Boolean {
        val token = encryptedPrefs.getString(KEY_TOKEN, null)
        val expiresAt = encryptedPrefs.getLong(KEY_EXPIRES_AT, 0L)
        val lastActivity = encryptedPrefs.getLong(KEY_LAST_ACTIVITY, 0L)
        
        // Reads only the stored values and leaves the auth state flow alone; a missing token or an
        // invalid time window both give false.
        return token != null && isSessionValid(expiresAt, lastActivity)
    }
    
    override suspend fun getCurrentToken(): String? {
        return if (isLoggedIn()) {
            // Only token reads count as activity: both the stored last-activity time and the
            // session monitor are refreshed, while guard ID and username reads leave them
            // unchanged.
            updateLastActivity()
            sessionMonitor.updateActivity()
            encryptedPrefs.getString(KEY_TOKEN, null)
        } else {
            null
        }
    }
    
    override suspend fun getCurrentGuardId(): String? {
        return if (isLoggedIn()) {
            encryptedPrefs.getString(KEY_GUARD_ID, null)
        } else {
            null
        }
    }
    
    suspend fun getCurrentUsername(): String? {
        return if (isLoggedIn()) {
            encryptedPrefs.getString(KEY_USERNAME, null)
        } else {
            null
        }
    }
    
    override suspend fun refreshToken(): AuthResult {
        // Token refresh not implemented
        return AuthResult.Error("Token refresh not implemented", AuthErrorType.UNKNOWN)
    }
    
    override fun getAuthState(): Flow<AuthState> {
        return _authState.asStateFlow()
    }
    
    private fun storeAuthData(token: String, guardId: String, username: String, expiresIn: Long) {
        // expiresIn is added to the current epoch millis, so it is taken as milliseconds: 3600000
        // gives an expiry one hour from now.
        val now = System.currentTimeMillis()
        encryptedPrefs.edit()
            .putString(KEY_TOKEN, token)
            .putString(KEY_GUARD_ID, guardId)
            .putString(KEY_USERNAME, username)
            .putLong(KEY_EXPIRES_AT, now + expiresIn)
            .putLong(KEY_LAST_ACTIVITY, now)
            .apply()
    }
    
    private fun clearStoredAuth() {
        // Removes all five session keys; apply() changes memory at once and writes to disk in the
        // background.
        encryptedPrefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_GUARD_ID)
            .remove(KEY_USERNAME)
            .remove(KEY_EXPIRES_AT)
            .remove(KEY_LAST_ACTIVITY)
            .apply()
    }
    
    private fun updateLastActivity() {
        encryptedPrefs.edit()
            .putLong(KEY_LAST_ACTIVITY, System.currentTimeMillis())
            .apply()
    }
    
    private fun isSessionValid(expiresAt: Long, lastActivity: Long): Boolean {
        // Both checks must pass: with a far expiry but last activity nine hours ago, now -
        // lastActivity exceeds the 8-hour limit and the session is invalid. With nothing stored,
        // expiresAt defaults to 0, so the expiry check already fails.
        val now = System.currentTimeMillis()
        
        // Check if token has expired
        if (now > expiresAt) {
            return false
        }
        
        // Check if session has timed out due to inactivity (8 hours)
        return now - lastActivity <= SESSION_TIMEOUT_MS
    }
    
    private fun handleFailedLogin(username: String) {
        val attempts = failedAttempts.getOrDefault(username, 0) + 1
        failedAttempts[username] = attempts
        
        // Every failure from the third on sets a new start time; attempts made while locked return
        // early in login and never reach here.
        if (attempts >= MAX_FAILED_ATTEMPTS) {
            lockoutTimes[username] = System.currentTimeMillis()
        }
    }
    
    private fun clearFailedAttempts(username: String) {
        failedAttempts.remove(username)
        lockoutTimes.remove(username)
    }
    
    private fun isAccountLocked(username: String): Boolean {
        val lockoutTime = lockoutTimes[username] ?: return false
        // Locked only while fewer than 15 minutes have passed; the old entry stays in the map
        // until a successful login removes it.
        return System.currentTimeMillis() - lockoutTime < LOCKOUT_DURATION_MS
    }
    
    private fun getRemainingLockoutTime(username: String): Long {
        val lockoutTime = lockoutTimes[username] ?: return 0L
        val elapsed = System.currentTimeMillis() - lockoutTime
        return maxOf(0L, LOCKOUT_DURATION_MS - elapsed)
    }
    
    /**
     * Runs after the property initializers above, since it reads encryptedPrefs and _authState,
     * which must already be set up.
     */
    init {
        // Initialize auth state from stored credentials
        val token = encryptedPrefs.getString(KEY_TOKEN, null)
        val guardId = encryptedPrefs.getString(KEY_GUARD_ID, null)
        val username = encryptedPrefs.getString(KEY_USERNAME, null)
        val expiresAt = encryptedPrefs.getLong(KEY_EXPIRES_AT, 0L)
        val lastActivity = encryptedPrefs.getLong(KEY_LAST_ACTIVITY, 0L)
        
        // A restored session needs a token, a guard ID and a valid time window; a leftover guard
        // ID without those becomes SessionExpired and the store is wiped, and with no guard ID the
        // state stays Unauthenticated.
        if (token != null && guardId != null && isSessionValid(expiresAt, lastActivity)) {
            _authState.value = AuthState.Authenticated(guardId, token)
            updateLastActivity()
            sessionMonitor.startSessionMonitoring()
        } else if (guardId != null) {
            _authState.value = AuthState.SessionExpired(guardId)
            clearStoredAuth()
        }
        
        // Listen for session events
        CoroutineScope(Dispatchers.IO).launch {
            sessionMonitor.sessionEvents.collect { event ->
                when (event) {
                    is SessionEvent.SessionExpired -> {
                        logout()
                    }
                    is SessionEvent.TimeoutWarning -> {
                        // No action taken here
                    }
                    // The event value is nullable here, and a null value is ignored.
                    null -> Unit
                }
            }
        }
    }
}
