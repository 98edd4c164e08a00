/*
 * Serializable user record holding an id, a username and a password hash.
 */
package com.meldavel.kidio.backend

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val id: String,
    val username: String,
    val passwordHash: String,
)
