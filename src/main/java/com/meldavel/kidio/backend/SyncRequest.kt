/*
 * Sync body holding the user id and the seconds used since the previous sync.
 */
package com.meldavel.kidio.backend

import kotlinx.serialization.Serializable

@Serializable
data class SyncRequest(
    val userId: String,
    val usedSecondsSinceLastSync: Int
)
