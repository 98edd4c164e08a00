package com.meldavel.kidio.backend.plugins

import com.meldavel.kidio.backend.LoginRequest
import com.meldavel.kidio.backend.domain.repository.KidioRepository
import com.meldavel.kidio.backend.security.JwtService
import io.ktor.server.application.Application
import io.ktor.server.application.call
import io.ktor.server.auth.authenticate
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.post
import io.ktor.server.routing.routing

fun Application.configureRouting(repository: KidioRepository, jwtService: JwtService) {
    routing {
        post("/login") {
            val request = call.receive<LoginRequest>()
            call.respond(mapOf("token" to jwtService.generateToken(request.userId)))
        }

        authenticate {
        }
    }
}
