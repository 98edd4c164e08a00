package com.meldavel.kidio.backend

import com.meldavel.kidio.backend.security.JwtService
import io.ktor.client.HttpClient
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
import kotlin.test.Test
import kotlin.test.assertEquals

// Läuft über module() aus application.conf, gegen das echte PostgreSQL und Redis.
class RoutingTest {
    private suspend fun HttpClient.postJson(path: String, body: String, token: String? = null): HttpResponse =
        post(path) {
            contentType(ContentType.Application.Json)
            token?.let { headers.append("Authorization", "Bearer $it") }
            setBody(body)
        }

    private suspend fun HttpClient.login(userId: String = "default_user"): String =
        Json.parseToJsonElement(postJson("/login", """{"userId":"$userId"}""").bodyAsText())
            .jsonObject["token"]!!.jsonPrimitive.content

    @Test
    fun loginAnswersTokenWithUserIdAndRefusesBodyWithoutUserId() = testApplication {
        val token = client.login()
        assertEquals("default_user", JwtService().verifier.verify(token).getClaim("userId").asString())
        assertEquals(HttpStatusCode.BadRequest, client.postJson("/login", "{}").status)
    }
}
