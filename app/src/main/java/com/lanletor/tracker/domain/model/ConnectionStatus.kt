/*
 * Online or offline flag held in each GuardStatus.
 */
package com.lanletor.tracker.domain.model

enum class ConnectionStatus {
    ONLINE,
    OFFLINE
}
