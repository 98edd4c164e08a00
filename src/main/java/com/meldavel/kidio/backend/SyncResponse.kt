/*
 * Sync reply holding the remaining seconds and whether use is blocked.
 */
package com.meldavel.kidio.backend

import kotlinx.serialization.Serializable

@Serializable
data class SyncResponse(
    val remainingSeconds: Int,
    val isBlocked: Boolean
)
