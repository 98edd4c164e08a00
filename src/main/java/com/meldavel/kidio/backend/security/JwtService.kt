package com.meldavel.kidio.backend.security

import com.auth0.jwt.JWT
import com.auth0.jwt.JWTVerifier
import com.auth0.jwt.algorithms.Algorithm
import java.util.Date

/**
 * JwtService verwaltet das Erstellen und Prüfen von JWT Tokens.
 * Die Standardwerte des Konstruktors enthalten die Konfiguration der App.
 */
class JwtService (
    private val secret: String = System.getenv("JWT_SECRET") ?: "DEV_JWT_SECRET_PLACEHOLDER",
    private val issuer: String = "https://auth.example/",
    private val audience: String = "kidio-users",
    private val expirationInMs: Long = 10L * 60L * 60L * 1000L
) {
    /**
     * Prüft Tokens mit dem secret String (HMAC256), Audience und Issuer
     */
    val verifier: JWTVerifier = JWT
        .require(Algorithm.HMAC256(secret))
        .withAudience(audience)
        .withIssuer(issuer)
        .build()
    /**
     * The token carries the "userId" claim and expires after expirationInMs; the default 10 * 60 *
     * 60 * 1000 = 36,000,000 ms is ten hours.
     */
    fun generateToken(userId: String): String {
        return JWT.create()
            .withAudience(audience)
            .withIssuer(issuer)
            .withClaim("userId", userId)
            .withExpiresAt(Date(System.currentTimeMillis() + expirationInMs))
            .sign(Algorithm.HMAC256(secret))
    }
}
