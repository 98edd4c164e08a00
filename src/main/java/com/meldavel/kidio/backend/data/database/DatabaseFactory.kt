/*
 * Connects to a PostgreSQL database and prepares its schema and starter data at startup. Each
 * connection setting comes from an environment variable first, then the application config, then a
 * built-in default. init runs in one blocking transaction. It creates the three tables and then
 * seeds each one only while it has no rows, so a restart does not add duplicates. dbQuery runs a
 * suspending block in a new transaction on the IO dispatcher and relies on init having connected a
 * database first.
 */
package com.meldavel.kidio.backend.data.database

import io.ktor.server.config.ApplicationConfig
import kotlinx.coroutines.Dispatchers
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SchemaUtils
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.experimental.newSuspendedTransaction
import org.jetbrains.exposed.sql.transactions.transaction

object DatabaseFactory {
    fun init(config: ApplicationConfig) {
        val driverClassName = config.propertyOrNull("storage.driverClassName")?.getString() ?: "org.postgresql.Driver"

        // Environment variables take precedence over the application config
        val host = System.getenv("DB_HOST") ?: config.propertyOrNull("storage.host")?.getString() ?: "localhost"
        val port = System.getenv("DB_PORT") ?: config.propertyOrNull("storage.port")?.getString() ?: "5432"
        val dbName = System.getenv("DB_NAME") ?: config.propertyOrNull("storage.database")?.getString() ?: "kidio_db"
        val username = System.getenv("DB_USER") ?: config.propertyOrNull("storage.username")?.getString() ?: "postgres"
        val password = System.getenv("DB_PASSWORD") ?: config.propertyOrNull("storage.password")?.getString() ?: "postgres"

        val jdbcURL = "jdbc:postgresql://$host:$port/$dbName"

        val database = Database.connect(jdbcURL, driverClassName, username, password)

        // Binds the transaction to this connection explicitly and blocks the caller until schema
        // creation and seeding finish.
        transaction(database) {
            // Only missing tables are created; existing tables and their rows are left as they
            // are.
            SchemaUtils.create(TasksTable, ScreentimeTable, UserTable)

            // Seed initial rows only into empty tables
            if (TasksTable.selectAll().empty()) {
                TasksTable.insert {
                    it[id] = "t1"
                    it[question] = "Was ist 12 + 15?"
                    // Options are kept as one comma-separated string, and correctAnswer is one of
                    // those values.
                    it[options] = "25,27,30,22"
                    it[correctAnswer] = "27"
                    it[rewardMinutes] = 10
                }
                TasksTable.insert {
                    it[id] = "t2"
                    it[question] = "Was ist 8 x 7?"
                    it[options] = "54,56,64,48"
                    it[correctAnswer] = "56"
                    it[rewardMinutes] = 15
                }
            }

            if (ScreentimeTable.selectAll().empty()) {
                ScreentimeTable.insert {
                    it[userId] = "default_user"
                    // 30 * 60 = 1800 seconds, a 30-minute starting balance.
                    it[remainingSeconds] = 30 * 60
                    it[parentPin] = "1234"
                }
            }

            if (UserTable.selectAll().empty()) {
                UserTable.insert {
                    // This id matches the userId seeded into ScreentimeTable above, so the two
                    // seed rows refer to the same user.
                    it[id] = "default_user"
                    it[user_username] = "default_user"
                    it[passwordHash] = "1234"
                }
            }
        }
    }

    /**
     * Each call opens its own transaction, so work inside block commits or rolls back together.
     */
    suspend fun <T> dbQuery(block: suspend () -> T): T = newSuspendedTransaction(Dispatchers.IO) { block() }
}
