/*
 * JSON login body that carries only the user identifier.
 */
package com.meldavel.kidio.backend

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(val userId: String)
