/*
 * Serves the KidioRepository calls from mutable collections held in memory: two seeded tasks with
 * their answers, per-user screentime in seconds and one seeded user. Passwords are stored as
 * "Base64 salt:Base64 PBKDF2-HMAC-SHA256 hash", and verifyPassword splits that string and rehashes
 * the password with the stored salt to compare.
 */
package com.meldavel.kidio.backend.domain.repository

import com.meldavel.kidio.backend.Task
import com.meldavel.kidio.backend.User
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class InMemoryKidioRepository: KidioRepository {

    private val tasks = mutableListOf(
        Task(
            id = "t1",
            question = "Was ist 12 + 15?",
            options = listOf("25", "27", "30", "22"),
            rewardMinutes = 10
        ),
        Task(
            id = "t2",
            question = "Was ist 8 x 7?",
            options = listOf("54", "56", "64", "48"),
            rewardMinutes = 15
        )
    )

    /**
     * Maps a task id to its correct option and reward in minutes; the rewards repeat the Task
     * values.
     */
    private val answers = mutableMapOf(
        "t1" to ("27" to 10),
        "t2" to ("56" to 15)
    )

    // Speichern die Screentime pro User. "default_user" als Standard für unseren Start.
    private val screentimes = mutableMapOf("default_user" to 30 * 60)

    /**
     * The seed user's hash is computed during construction with a fresh random salt, so the stored
     * string differs on every start.
     */
    private val users = mutableListOf(
        User(
            id = "1",
            username = "max",
            passwordHash = hashPassword("geheim123")
        )
    )

    override suspend fun getAllTasks(): List<Task> {
        return tasks
    }

    override suspend fun getTaskAnswerAndReward(taskId: String): Pair<String, Int>? {
        return answers[taskId]
    }

    override suspend fun getScreentime(userId: String): Int {
        // Unknown users get 1800 seconds (30 * 60), but the value is not stored until
        // updateScreentime runs.
        return screentimes[userId] ?: (30 * 60)
    }

    override suspend fun updateScreentime(userId: String, seconds: Int) {
        screentimes[userId] = seconds
    }

    override suspend fun findByUsername(username: String): User? {
        return users.find { it.username == username }
    }

    override suspend fun verifyPassword(password: String, passwordHash: String): Boolean {
        // The Base64 alphabet has no colon, so a well-formed hash splits into exactly two parts.
        val parts = passwordHash.split(":")
        if (parts.size != 2) return false
        val (salt, expected) = try {
            Base64.getDecoder().decode(parts[0]) to Base64.getDecoder().decode(parts[1])
        } catch (e: IllegalArgumentException) {
            return false
        }
        // Recomputes the hash with the same salt and iteration count, then compares it byte for
        // byte.
        return MessageDigest.isEqual(pbkdf2(password, salt), expected)
    }

    private fun hashPassword(password: String): String {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val encoder = Base64.getEncoder()
        return encoder.encodeToString(salt) + ":" + encoder.encodeToString(pbkdf2(password, salt))
    }

    private fun pbkdf2(password: String, salt: ByteArray): ByteArray {
        // 256 bits gives a 32-byte hash, which encodes to 44 Base64 characters.
        val spec = PBEKeySpec(password.toCharArray(), salt, 210_000, 256)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    }
}
