/*
 * Implements KidioRepository with Exposed queries run inside dbQuery and a Redis cache for
 * screentime. getScreentime reads Redis first, falls back to Postgres, then writes the result back
 * with an expiry. updateScreentime writes Postgres first and then overwrites the same
 * "screentime:<userId>" key, so both methods must keep that key format in step. Redis errors are
 * only logged and never abort a call.
 */
package com.meldavel.kidio.backend.domain.repository

import com.meldavel.kidio.backend.Task
import com.meldavel.kidio.backend.User
import com.meldavel.kidio.backend.data.database.DatabaseFactory.dbQuery
import com.meldavel.kidio.backend.data.database.RedisFactory
import com.meldavel.kidio.backend.data.database.ScreentimeTable
import com.meldavel.kidio.backend.data.database.TasksTable
import com.meldavel.kidio.backend.data.database.UserTable
import org.jetbrains.exposed.sql.SqlExpressionBuilder.eq
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.update
import java.security.MessageDigest

class ExposedKidioRepository : KidioRepository {
    override suspend fun getAllTasks() = dbQuery {
        TasksTable.selectAll().map { row ->
            Task(
                id = row[TasksTable.id],
                question = row[TasksTable.question],
                options = row[TasksTable.options].split(",").map { it.trim() },
                rewardMinutes = row[TasksTable.rewardMinutes]
            )
        }
    }

    /**
     * Returns null when no task has this id; singleOrNull also returns null if several rows match.
     */
    override suspend fun getTaskAnswerAndReward(taskId: String): Pair<String, Int>? = dbQuery {
        TasksTable.selectAll()
            .where { TasksTable.id eq taskId }
            .map { it[TasksTable.correctAnswer] to it[TasksTable.rewardMinutes] }
            .singleOrNull()
    }

    override suspend fun getScreentime(userId: String): Int {
        val redisKey = "screentime:$userId"
        
        // 1. Versuche Wert aus Redis
        try {
            RedisFactory.getResource().use { jedis ->
                val cached = jedis.get(redisKey)
                if (cached != null) {
                    println("DEBUG: Bildschirmzeit für $userId aus REDIS geladen: $cached Sek")
                    // This is a non-local return out of the use lambda, and use still closes the
                    // connection. A cached value that isn't an integer throws
                    // NumberFormatException, which the catch below handles by falling through to
                    // Postgres.
                    return cached.toInt()
                }
            }
        } catch (e: Exception) {
            println("WARNUNG: Konnte nicht aus Redis lesen (Postgres-Fallback genutzt): ${e.message}")
        }

        // 2. Fallback: Wert aus Postgres
        val dbValue = dbQuery {
            ScreentimeTable.selectAll()
                .where { ScreentimeTable.userId eq userId }
                .map { it[ScreentimeTable.remainingSeconds] }
                .singleOrNull() ?: 1800
        }

        // 3. Wert in Redis speichern
        try {
            RedisFactory.getResource().use { jedis ->
                jedis.setex(redisKey, 3600, dbValue.toString())
                println("DEBUG: Bildschirmzeit für $userId in REDIS gecacht.")
            }
        } catch (e: Exception) {
            println("WARNUNG: Konnte Wert nicht in Redis speichern: ${e.message}")
        }

        return dbValue
    }

    override suspend fun updateScreentime(userId: String, seconds: Int) {
        // Update in Postgres, bei fehlendem Eintrag wird neu angelegt
        dbQuery {
            val updated = ScreentimeTable.update({ ScreentimeTable.userId eq userId }) {
                it[remainingSeconds] = seconds
            }
            // update returns the number of changed rows, and zero means this user has no row yet.
            // The new row gets a fixed parentPin.
            if (updated == 0) {
                ScreentimeTable.insert {
                    it[this.userId] = userId
                    it[remainingSeconds] = seconds
                    it[parentPin] = "1234"
                }
            }
        }
        // Redis-Kopie mitziehen, sonst liefert getScreentime bis zum Ablauf den alten Wert
        try {
            // Uses the same key and expiry as getScreentime.
            RedisFactory.getResource().use { jedis -> jedis.setex("screentime:$userId", 3600, seconds.toString()) }
        } catch (e: Exception) {
            println("WARNUNG: Konnte Wert nicht in Redis speichern: ${e.message}")
        }
    }

    override suspend fun findByUsername(username: String): User? = dbQuery {
        UserTable.selectAll()
            .where { UserTable.user_username eq username }
            .map { User(it[UserTable.id], it[UserTable.user_username], it[UserTable.passwordHash]) }
            .singleOrNull()
    }

    override suspend fun verifyPassword(password: String, passwordHash: String): Boolean {
        // Vergleich ohne Hashing; isEqual prüft jedes Byte statt beim ersten Unterschied abzubrechen
        return MessageDigest.isEqual(password.toByteArray(), passwordHash.toByteArray())
    }
}
