/*
 * Stand-in for the servers the app names (raw.githubusercontent.com, playlists.example,
 * restcountries.eu, www.countryflags.io, ads-config.example), which can't be reached here. The JVM's
 * hosts file points those names at this machine and its trust store holds this server's
 * certificate, so the app's own URLs reach it unchanged. Surefire starts it as a run listener, in
 * a JVM of its own (Robolectric's security providers would otherwise serve its handshakes); it
 * ends with the JVM that started it.
 */
package com.lanlaro.iptv.standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.security.KeyStore
import javax.imageio.ImageIO
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.system.exitProcess

class StandInServer : RunListener() {

    override fun testRunStarted(description: Description?) {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
            "-Dstandin.data=" + System.getProperty("standin.data"),
            "-Dstandin.keystore=" + System.getProperty("standin.keystore"), StandInServer::class.java.name)
            .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        for (attempt in 1..100) {
            try {
                return Socket("127.0.0.1", 443).close()
            } catch (e: IOException) {
                Thread.sleep(100)
            }
        }
        throw IllegalStateException("the stand-in server did not start")
    }

    companion object {
        private val data by lazy { File(System.getProperty("standin.data")) }

        /** Serves until the JVM that started it closes this one's standard input. */
        @JvmStatic
        fun main(args: Array<String>) {
            val password = "changeit".toCharArray()
            val keyStore = KeyStore.getInstance("PKCS12")
            FileInputStream(System.getProperty("standin.keystore")).use { keyStore.load(it, password) }
            val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keys.init(keyStore, password)
            val ssl = SSLContext.getInstance("TLS")
            ssl.init(keys.keyManagers, null, null)
            HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
                httpsConfigurator = HttpsConfigurator(ssl)
                createContext("/") { exchange ->
                    try {
                        handle(exchange)
                    } finally {
                        exchange.close()
                    }
                }
                start()
            }
            System.`in`.read()
            exitProcess(0)
        }

        private fun handle(exchange: HttpExchange) {
            val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
            val path = exchange.requestURI.path
            when (host) {
                "restcountries.eu" -> countries(exchange, path.removePrefix("/rest/v2/name/"), exchange.requestURI.query.orEmpty())
                "www.countryflags.io" -> flag(exchange, path.split('/').getOrElse(1) { "" })
                "ads-config.example" -> file(exchange, if (path == "/.json") "ads.json" else "")
                else -> file(exchange, "playlists/" + path.substringAfter("/iptvhub/master/", ""))
            }
        }

        private fun file(exchange: HttpExchange, name: String) {
            val file = File(data, name).canonicalFile
            if (name.isEmpty() || !file.isFile || !file.path.startsWith(data.canonicalPath)) {
                return send(exchange, 404, "text/plain", "Not Found".toByteArray())
            }
            val type = when (file.extension) {
                "png" -> "image/png"
                "json" -> "application/json"
                "m3u", "m3u8" -> "audio/x-mpegurl"
                else -> "application/octet-stream"
            }
            send(exchange, 200, type, file.readBytes())
        }

        /** Countries whose name holds the asked name, ignoring case, with the asked fields only. */
        private fun countries(exchange: HttpExchange, name: String, query: String) {
            // Only fields= is read from the query; fullText=true, with which the real service
            // matches whole names only, has no effect.
            val fields = query.split('&').firstOrNull { it.startsWith("fields=") }
                ?.removePrefix("fields=")?.split(';')?.filter { it.isNotEmpty() }
            val all = Gson().fromJson(File(data, "countries.json").readText(), Array<JsonObject>::class.java)
            val found = all.filter { it["name"].asString.contains(name, true) }.map { country ->
                if (fields == null) country else JsonObject().also { answer ->
                    fields.filter { country.has(it) }.forEach { answer.add(it, country[it]) }
                }
            }
            if (found.isEmpty()) {
                return send(exchange, 404, "application/json", "{\"status\":404,\"message\":\"Not Found\"}".toByteArray())
            }
            send(exchange, 200, "application/json", Gson().toJson(found).toByteArray())
        }

        /** A 64 px square of one colour, taken from the country code. */
        private fun flag(exchange: HttpExchange, code: String) {
            // Style and size in the path are ignored: every flag is this square, where the real
            // service sends the country's flag at the asked size.
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            val graphics = image.createGraphics()
            graphics.color = Color(code.uppercase().hashCode() * 2654435761L.toInt() and 0xFFFFFF)
            graphics.fillRect(0, 0, 64, 64)
            graphics.dispose()
            val png = ByteArrayOutputStream()
            ImageIO.write(image, "png", png)
            send(exchange, 200, "image/png", png.toByteArray())
        }

        private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
            exchange.responseHeaders.set("Content-Type", type)
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.write(body)
        }
    }
}
