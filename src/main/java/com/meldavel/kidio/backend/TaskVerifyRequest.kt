/*
 * Serializable request that pairs a task id with the chosen answer string.
 */
package com.meldavel.kidio.backend

import kotlinx.serialization.Serializable

@Serializable
data class TaskVerifyRequest(val taskId: String, val selectedAnswer: String)
