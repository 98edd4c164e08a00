package com.meldavel.kidio.backend.plugins

import io.ktor.server.auth.Principal

/**
 * Principal repräsentiert einen authentifizierten Nutzer.
 * Ktor verwendet das Principal, um geschützte Routen zu sichern.
 */

data class UserPrincipal(val userId: String): Principal
