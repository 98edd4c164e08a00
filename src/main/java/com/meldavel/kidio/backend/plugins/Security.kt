/*
 * Registers the unnamed JWT provider that the authenticate block in configureRouting uses,
 * checking signatures with jwtService.verifier.
 */
package com.meldavel.kidio.backend.plugins

import com.meldavel.kidio.backend.security.JwtService
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.auth.Authentication
import io.ktor.server.auth.jwt.jwt

/**
 * Ein JWT-Provider: gültige Tokens werden zum UserPrincipal ihres "userId"-Claims.
 */
fun Application.configureSecurity(jwtService: JwtService) {
    install(Authentication) {
        jwt {
            verifier(jwtService.verifier)
            // Returning null when the userId claim is absent or not a string makes Ktor reject the
            // request as unauthorized.
            validate { credential -> credential.payload.getClaim("userId").asString()?.let { UserPrincipal(it) } }
        }
    }
}
