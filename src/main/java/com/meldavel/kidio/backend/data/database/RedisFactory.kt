/*
 * Holds one shared Jedis connection pool for the process. init builds it from environment
 * variables, then config, then defaults. getResource borrows a connection and throws until init
 * has run. Calling init again replaces the pool reference.
 */
package com.meldavel.kidio.backend.data.database

import io.ktor.server.config.ApplicationConfig
import redis.clients.jedis.Jedis
import redis.clients.jedis.JedisPool
import redis.clients.jedis.JedisPoolConfig

object RedisFactory {
    private var jedisPool: JedisPool? = null

    fun init(config: ApplicationConfig) {
        val host = System.getenv("REDIS_HOST") ?: (config.propertyOrNull("storage.redisHost")?.getString() ?: "localhost")
        // toInt throws NumberFormatException if the port value is not numeric.
        val port = (System.getenv("REDIS_PORT") ?: (config.propertyOrNull("storage.redisPort")?.getString() ?: "6379")).toInt()

        val poolConfig = JedisPoolConfig().apply {
            // At most 32 connections are open at once, and between 2 and 8 are kept idle.
            maxTotal = 32
            maxIdle = 8
            minIdle = 2
        }
        jedisPool = JedisPool(poolConfig, host, port)
    }

    fun getResource(): Jedis {
        return jedisPool?.resource ?: throw IllegalStateException("Redis Verbindungspool ist nicht initzialisiert")
    }
}
