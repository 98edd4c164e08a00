/*
 * Drives the whole server through Ktor's testApplication, sending JSON requests and checking
 * status codes, bodies and stored screen time. Two helpers carry the shared steps: postJson sends
 * a JSON body with an optional bearer token, and login posts a userId to /login and pulls the
 * token out of the reply. The verify and sync tests log in as a fresh random user, so balances
 * stored by earlier runs do not shift the expected numbers.
 */
package com.meldavel.kidio.backend

import com.meldavel.kidio.backend.domain.repository.ExposedKidioRepository
import com.meldavel.kidio.backend.security.JwtService
import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.server.testing.testApplication
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals

// Läuft über module() aus application.conf, gegen das echte PostgreSQL und Redis.
class RoutingTest {
    private suspend fun HttpClient.postJson(path: String, body: String, token: String? = null): HttpResponse =
        post(path) {
            contentType(ContentType.Application.Json)
            // Without a token no Authorization header is sent, which is how the login call goes
            // out.
            token?.let { bearerAuth(it) }
            setBody(body)
        }

    private suspend fun HttpClient.login(userId: String = "default_user"): String =
        Json.parseToJsonElement(postJson("/login", """{"userId":"$userId"}""").bodyAsText())
            .jsonObject["token"]!!.jsonPrimitive.content

    @Test
    fun loginAnswersTokenWithUserIdAndRefusesBodyWithoutUserId() = testApplication {
        val token = client.login()
        // The token is checked with a new JwtService, so this passes only if that instance
        // verifies tokens signed by the server's instance.
        assertEquals("default_user", JwtService().verifier.verify(token).getClaim("userId").asString())
        // An empty object lacks userId, so receiving LoginRequest fails and the server answers
        // 400.
        assertEquals(HttpStatusCode.BadRequest, client.postJson("/login", "{}").status)
    }

    @Test
    fun tasksAreListedOnlyWithToken() = testApplication {
        assertEquals(HttpStatusCode.Unauthorized, client.get("/tasks").status)
        val tasks = Json.decodeFromString<List<Task>>(client.get("/tasks") { bearerAuth(client.login()) }.bodyAsText())
        // The comma-joined options come back as a list in their stored order.
        assertEquals(listOf("25", "27", "30", "22"), tasks.single { it.id == "t1" }.options)
        assertEquals(listOf("54", "56", "64", "48"), tasks.single { it.id == "t2" }.options)
    }

    @Test
    fun rightAnswerCreditsRewardToTokenUserWrongEarnsNothingUnknownIs404() = testApplication {
        val userId = "test-" + UUID.randomUUID()
        val token = client.login(userId)
        val repository = ExposedKidioRepository()
        suspend fun verify(taskId: String, answer: String) =
            client.postJson("/tasks/verify", """{"taskId":"$taskId","selectedAnswer":"$answer"}""", token)

        val before = repository.getScreentime(userId)
        val right = Json.decodeFromString<TaskVerifyResponse>(verify("t1", "27").bodyAsText())
        assertEquals(true to 10, right.isCorrect to right.earnedMinutes)
        // A correct answer to t1 earns 10 minutes, so the balance grows by 600 seconds.
        assertEquals(before + 10 * 60, repository.getScreentime(userId))

        val wrong = Json.decodeFromString<TaskVerifyResponse>(verify("t1", "25").bodyAsText())
        assertEquals(false to 0, wrong.isCorrect to wrong.earnedMinutes)
        // Unchanged, because a wrong answer returns before updateScreentime is called.
        assertEquals(before + 10 * 60, repository.getScreentime(userId))

        assertEquals(HttpStatusCode.NotFound, verify("nope", "1").status)
    }

    @Test
    fun syncSubtractsEachDeltaAndBlocksAtZero() = testApplication {
        val userId = "test-" + UUID.randomUUID()
        val token = client.login(userId)
        suspend fun sync(usedSeconds: Int) = Json.decodeFromString<SyncResponse>(
            client.postJson("/sync", """{"userId":"$userId","usedSecondsSinceLastSync":$usedSeconds}""", token).bodyAsText()
        )

        // 1740 is 1800 minus 60, so a new user starts with 1800 seconds, and each call subtracts
        // only its own delta.
        assertEquals(SyncResponse(1740, false), sync(60))
        assertEquals(SyncResponse(1680, false), sync(60))
        // 1680 minus 5000 clamps to 0, which sets isBlocked.
        assertEquals(SyncResponse(0, true), sync(5000))
    }
}
