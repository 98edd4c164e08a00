/*
 * Task data that kotlinx.serialization can encode and decode in any format it supports.
 */
package com.meldavel.kidio.backend

import kotlinx.serialization.Serializable

@Serializable
data class Task(
    val id: String,
    val question: String,
    val options: List<String>,
    val rewardMinutes: Int
)
