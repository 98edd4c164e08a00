/*
 * Serializable result of a task check: correctness flag, minutes earned, and a message.
 */
package com.meldavel.kidio.backend

import kotlinx.serialization.Serializable

@Serializable
data class TaskVerifyResponse(
    val isCorrect: Boolean,
    val earnedMinutes: Int,
    val message: String
)
