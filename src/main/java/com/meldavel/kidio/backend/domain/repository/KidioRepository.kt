package com.meldavel.kidio.backend.domain.repository

import com.meldavel.kidio.backend.Task
import com.meldavel.kidio.backend.User

interface KidioRepository {

    suspend fun getAllTasks(): List<Task>

    /**
     * Returns the correct option and reward minutes, or null for an unknown task id.
     */
    suspend fun getTaskAnswerAndReward(taskId: String): Pair<String, Int>?

    suspend fun getScreentime(userId: String): Int

    suspend fun updateScreentime(userId: String, seconds: Int)

    suspend fun findByUsername(username: String): User?
    suspend fun verifyPassword(password: String, passwordHash: String): Boolean
}
