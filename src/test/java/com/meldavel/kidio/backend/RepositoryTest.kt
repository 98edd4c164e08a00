/*
 * Checks user lookup and password checking in both repository implementations: the Exposed one
 * reads the seeded default_user from the database named in application.conf, and the in-memory one
 * holds max. Each test confirms that the right password passes and a one-character change fails.
 * The Exposed test also confirms that an unknown name yields null.
 */
package com.meldavel.kidio.backend

import com.meldavel.kidio.backend.data.database.DatabaseFactory
import com.meldavel.kidio.backend.domain.repository.ExposedKidioRepository
import com.meldavel.kidio.backend.domain.repository.InMemoryKidioRepository
import io.ktor.server.config.ApplicationConfig
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class RepositoryTest {
    @Test
    fun exposedRepositoryFindsSeededUserAndChecksPassword() = runBlocking {
        // Runs before ExposedKidioRepository is created so its lookups go to the configured
        // database.
        DatabaseFactory.init(ApplicationConfig("application.conf"))
        val repository = ExposedKidioRepository()
        val user = repository.findByUsername("default_user")!!
        assertEquals("default_user", user.id)
        assertTrue(repository.verifyPassword("1234", user.passwordHash))
        assertFalse(repository.verifyPassword("4321", user.passwordHash))
        assertNull(repository.findByUsername("niemand"))
    }

    @Test
    fun inMemoryRepositoryFindsMaxAndChecksHashedPassword() = runBlocking {
        val repository = InMemoryKidioRepository()
        val user = repository.findByUsername("max")!!
        assertTrue(repository.verifyPassword("geheim123", user.passwordHash))
        assertFalse(repository.verifyPassword("geheim124", user.passwordHash))
        // Ein Hash ohne "salt:hash"-Form oder mit kaputtem Base64 gilt als falsches Passwort.
        assertFalse(repository.verifyPassword("geheim123", "kein-hash"))
        // Unlike the line above, this value has the colon, so only the Base64 decoding fails.
        assertFalse(repository.verifyPassword("geheim123", "%%%:%%%"))
    }
}
