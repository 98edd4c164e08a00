package com.meldavel.kidio.backend.data.database

import org.jetbrains.exposed.sql.Table

/**
 * options holds the choices joined by commas; correctAnswer never leaves the server.
 */
object TasksTable : Table("tasks") {
    val id = varchar("id", 64)
    val question = varchar("question", 255)
    val options = varchar("options", 255)
    val correctAnswer = varchar("correct_answer", 255)
    val rewardMinutes = integer("reward_minutes")
    override val primaryKey = PrimaryKey(id)
}

object ScreentimeTable : Table("screentime") {
    val userId = varchar("user_id", 64)
    val remainingSeconds = integer("remaining_seconds")
    val parentPin = varchar("parent_pin", 16)
    override val primaryKey = PrimaryKey(userId)
}

// "user" ist in PostgreSQL reserviert, daher "users".
object UserTable : Table("users") {
    val id = varchar("id", 64)
    val user_username = varchar("username", 64)
    val passwordHash = varchar("password_hash", 255)
    override val primaryKey = PrimaryKey(id)
}
