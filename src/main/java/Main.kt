/*
 * Sets up the Ktor application module: it initializes the database and Redis from the environment
 * config and enables JSON serialization. It then creates one JwtService and one repository and
 * hands them to the security and routing setup.
 */
import com.meldavel.kidio.backend.data.database.DatabaseFactory
import com.meldavel.kidio.backend.data.database.RedisFactory
import com.meldavel.kidio.backend.domain.repository.ExposedKidioRepository
import com.meldavel.kidio.backend.plugins.configureRouting
import com.meldavel.kidio.backend.plugins.configureSecurity
import com.meldavel.kidio.backend.security.JwtService
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation

fun Application.module() {
    // Inicializar infraestructura
    DatabaseFactory.init(environment.config)
    RedisFactory.init(environment.config)

    // Configurar plugins
    install(ContentNegotiation) {
        json()
    }

    // The same instance is passed to both configureSecurity and configureRouting.
    val jwtService = JwtService()
    val repository = ExposedKidioRepository()

    // Configurar Seguridad y Enrutado
    configureSecurity(jwtService)

    configureRouting(repository, jwtService)
}
