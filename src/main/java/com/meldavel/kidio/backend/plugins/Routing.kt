/*
 * Maps HTTP endpoints onto KidioRepository and JwtService: /login hands out a signed token, and
 * the routes inside authenticate list tasks, check an answer and credit its reward, or subtract
 * used time. Each screen time change is a read-modify-write step, getScreentime followed by
 * updateScreentime, with no locking between the two calls.
 */
package com.meldavel.kidio.backend.plugins

import com.meldavel.kidio.backend.LoginRequest
import com.meldavel.kidio.backend.SyncRequest
import com.meldavel.kidio.backend.SyncResponse
import com.meldavel.kidio.backend.TaskVerifyRequest
import com.meldavel.kidio.backend.TaskVerifyResponse
import com.meldavel.kidio.backend.domain.repository.KidioRepository
import com.meldavel.kidio.backend.security.JwtService
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.call
import io.ktor.server.auth.authenticate
import io.ktor.server.auth.principal
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing

fun Application.configureRouting(repository: KidioRepository, jwtService: JwtService) {
    routing {
        post("/login") {
            val request = call.receive<LoginRequest>()
            // The token is wrapped in a map so the JSON reply has the form {"token": ...}, which
            // RoutingTest.login reads back.
            call.respond(mapOf("token" to jwtService.generateToken(request.userId)))
        }

        authenticate {
            get("/tasks") {
                call.respond(repository.getAllTasks())
            }

            post("/tasks/verify") {
                val request = call.receive<TaskVerifyRequest>()
                // A null result means the task id is unknown and ends the call with 404 before any
                // answer is compared.
                val (correctAnswer, rewardMinutes) = repository.getTaskAnswerAndReward(request.taskId)
                    ?: return@post call.respond(HttpStatusCode.NotFound)
                if (request.selectedAnswer != correctAnswer) {
                    return@post call.respond(TaskVerifyResponse(false, 0, "Leider falsch. Versuch es noch einmal!"))
                }
                // Der Nutzer kommt aus dem Token; die Belohnung in Minuten wird als Sekunden gutgeschrieben.
                val userId = call.principal<UserPrincipal>()!!.userId
                // With rewardMinutes 10 and a stored balance of 1800, this writes 2400.
                repository.updateScreentime(userId, repository.getScreentime(userId) + rewardMinutes * 60)
                call.respond(TaskVerifyResponse(true, rewardMinutes, "Richtig! Du hast $rewardMinutes Minuten verdient."))
            }

            post("/sync") {
                val request = call.receive<SyncRequest>()
                // Clamped at zero so overuse never stores a negative balance: 1680 minus 5000
                // yields 0 and isBlocked true.
                val remainingSeconds = maxOf(0, repository.getScreentime(request.userId) - request.usedSecondsSinceLastSync)
                repository.updateScreentime(request.userId, remainingSeconds)
                call.respond(SyncResponse(remainingSeconds, isBlocked = remainingSeconds == 0))
            }
        }
    }
}
