// Stand-in for the merchant gateway server the app talks to (client-credentials tokens under /oauth/token and the
// NativeApp API under /api/), used by tests and the start command. HTTPS on 127.0.0.1 with a certificate made at
// start, which the JVM is made to trust through javax.net.ssl.trustStore; the API itself is in Merchant.kt.
package stub.gateway

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class Reply(val status: Int, val body: Any?)

class GatewayServer private constructor(private val seedFile: File) {

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private lateinit var server: HttpsServer
    private lateinit var executor: ExecutorService
    private val accessTokens = HashMap<String, Long>()

    @Volatile
    var merchant = Merchant(seedFile)
        private set

    val url: String get() = "https://$HOST:${server.address.port}"

    /** Called with a line for every captcha and SMS code made (the start command prints them). */
    var onCode: ((String) -> Unit)?
        get() = merchant.onCode
        set(value) { merchant.onCode = value }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    /** Drops all state and reads the seed again (access tokens stay valid). */
    @Synchronized
    fun reset() {
        merchant = Merchant(seedFile).also { it.onCode = merchant.onCode }
    }

    @Synchronized
    fun expireAccessTokens() = accessTokens.replaceAll { _, _ -> 0L }

    @Synchronized
    fun expireSessions() = merchant.expireSessions()

    var sessionTtlSeconds: Long
        get() = merchant.sessionTtlSeconds
        set(value) { merchant.sessionTtlSeconds = value }

    @Synchronized
    fun captchaFor(mobile: String): String? = merchant.captchas[mobile]

    @Synchronized
    fun smsCodeFor(mobile: String): String? = merchant.lastSms[mobile]

    @Synchronized
    fun addOrder(storeId: String) = merchant.addOrder(storeId)

    @Synchronized
    fun isRegistered(mobile: String) = merchant.userByMobile(mobile) != null

    @Synchronized
    fun checkPassword(mobile: String, password: String) = merchant.userByMobile(mobile)?.password == password

    @Synchronized
    fun storeIdsOf(mobile: String): List<String> =
        merchant.userByMobile(mobile)?.let { u -> merchant.storesOf(u).map { it.id } } ?: emptyList()

    @Synchronized
    fun isSessionValid(token: String) = merchant.sessionUser(token) != null

    private fun handle(ex: HttpExchange) {
        try {
            val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }.associate {
                val kv = it.split("=", limit = 2)
                decode(kv[0]) to decode(kv.getOrElse(1) { "" })
            }
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            val path = ex.requestURI.path
            val reply = synchronized(this) {
                when {
                    path == "/oauth/token" -> if (ex.requestMethod == "GET") token(query) else Reply(405, null)
                    !path.startsWith("/api/") -> null
                    !authorized(ex.requestHeaders.getFirst("Authorization")) -> Reply(401, mapOf("error" to "invalid_token"))
                    path.startsWith(API) -> merchant.call(ex.requestMethod, path.removePrefix(API), query, body,
                        ex.requestHeaders.getFirst("SessionToken"))
                    else -> null
                }
            } ?: Reply(404, mapOf("error" to "not_found"))
            send(ex, reply)
        } catch (e: Exception) {
            send(ex, Reply(400, mapOf("error" to (e.message ?: e.toString()))))
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, reply: Reply) {
        val bytes = if (reply.body == null) ByteArray(0) else gson.toJson(reply.body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun token(query: Map<String, String>): Reply {
        if (query["grant_type"] != "client_credentials") return Reply(400, mapOf("error" to "unsupported_grant_type"))
        val secret = merchant.clients[query["client_id"] ?: ""]
        if (secret == null || secret != query["client_secret"]) return Reply(401, mapOf("error" to "invalid_client"))
        val token = Merchant.randomHex(32)
        accessTokens[token] = System.currentTimeMillis() + merchant.accessTokenSeconds * 1000
        return Reply(200, linkedMapOf(
            "access_token" to token, "expires_in" to merchant.accessTokenSeconds, "extra_Info" to "",
            "refresh_token" to null, "scope" to "api", "token_type" to "bearer"
        ))
    }

    private fun authorized(header: String?): Boolean {
        val token = header?.removePrefix("Bearer ")?.trim() ?: return false
        return (accessTokens[token] ?: 0L) > System.currentTimeMillis()
    }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    companion object {
        private const val HOST = "127.0.0.1"
        private const val API = "/api/qjw.service/api/NativeApp/"
        private const val TRUST_PASSWORD = "changeit"

        /** Made once per JVM, so clients built against an earlier server keep trusting later ones. */
        private val certificate: HeldCertificate by lazy {
            val held = HeldCertificate.Builder().commonName(HOST).addSubjectAlternativeName(HOST).build()
            val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
            // Keep what the JVM trusted already, and add this certificate.
            val cacerts = File(System.getProperty("java.home"), "lib/security/cacerts")
            if (cacerts.isFile) KeyStore.getInstance(cacerts, TRUST_PASSWORD.toCharArray()).let { ks ->
                ks.aliases().toList().forEach { a -> ks.getCertificate(a)?.let { store.setCertificateEntry(a, it) } }
            }
            store.setCertificateEntry("merchant-gateway-stand-in", held.certificate)
            val file = File.createTempFile("gateway-trust", ".p12").apply { deleteOnExit() }
            file.outputStream().use { store.store(it, TRUST_PASSWORD.toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", TRUST_PASSWORD)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            held
        }

        /** Seed file: system property gateway.seed, else the one beside this code (run from the project root). */
        fun start(
            port: Int = 0,
            seed: File = File(System.getProperty("gateway.seed") ?: "stubs/server/stub/gateway/seed.json")
        ): GatewayServer {
            val gateway = GatewayServer(seed)
            val ssl = HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext()
            gateway.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "gateway").apply { isDaemon = true } }
            gateway.server = HttpsServer.create(InetSocketAddress(HOST, port), 0).apply {
                httpsConfigurator = HttpsConfigurator(ssl)
                executor = gateway.executor
                createContext("/") { gateway.handle(it) }
                start()
            }
            return gateway
        }
    }
}

/** Start command: serves until killed; args: [port]. Prints the address, the trust store and every code sent. */
fun main(args: Array<String>) {
    val server = GatewayServer.start(args.firstOrNull()?.toInt() ?: 0)
    server.onCode = { println(it) }
    println("gateway ${server.url}")
    println("trust store ${System.getProperty("javax.net.ssl.trustStore")} (PKCS12, password changeit)")
    Thread.currentThread().join()
}
