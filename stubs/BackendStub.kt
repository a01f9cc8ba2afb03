// Stand-in for the store's backend server, which this project can't have. It serves the paths of
// the app's Retrofit clients (AuthClient, RetrofitAccountClient, RetrofitAppClient,
// SubscriptionRetrofitClient, PaymentRetrofitClient) over HTTP on 127.0.0.1, keeps users in memory,
// reads its catalog from catalog.json and its plans and coupons from billing.json. Sign-in and
// billing are plain stand-ins: no payment is ever taken, so every user stays unpaid.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.roundToLong

open class BackendStub(port: Int = 0, dataDir: File = File("stubs")) : Closeable {

    class User(val account: JsonObject, val password: String) {
        var passwordResetRequested = false
        var messagingPassword = password
    }

    private class Reply(val status: Int, val body: ByteArray, val type: String = "application/json")

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val catalog = JsonParser.parseString(File(dataDir, "catalog.json").readText()).asJsonArray.map { it.asJsonObject }
    private val billing = JsonParser.parseString(File(dataDir, "billing.json").readText()).asJsonObject
    private val icon = File(dataDir, "icon.png").readBytes()
    val users = ConcurrentHashMap<String, User>()
    val tokens = ConcurrentHashMap<String, String>()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api/"

    init {
        server.createContext("/api/") { exchange -> exchange.use { answer(it) } }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    /**
     * Days left of the user's subscription. Billing here takes no payment, so it is always 0.
     */
    open fun daysValidLeft(username: String): Int = 0

    /**
     * The card check's answer; a card is never taken here ("ACT" would accept it).
     */
    open fun cardStatus(username: String): String = "DECLINED"

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/api/")
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }
        val body = exchange.requestBody.readBytes().decodeToString()
        val reply = try {
            route(exchange.requestMethod, path, query, body, exchange.requestHeaders.getFirst("Authorization"))
        } catch (e: Exception) {
            error(500)
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.write(reply.body)
    }

    private fun route(method: String, path: String, query: Map<String, String>, body: String, auth: String?): Reply {
        val segments = path.split("/")
        when {
            method == "POST" && path == "login" -> return login(json(body))
            method == "POST" && path == "sign-up" -> return signUp(json(body))
            method == "GET" && path == "account/username/check" ->
                return if (users.containsKey(query["username"].orEmpty())) error(400, "BAD_REQUEST") else ok(JsonObject())
            method == "POST" && path == "account/password/reset" -> {
                val user = users[query["username"].orEmpty()] ?: return error(404)
                user.passwordResetRequested = true
                return ok(JsonObject())
            }
            method == "POST" && path == "account/matrix/password/reset" -> return resetMessagingPassword(json(body))
            method == "GET" && segments.first() == "icons" -> return Reply(200, icon, "image/png")
            method == "GET" && segments.first() == "files" -> return Reply(200, apk(segments[1].removeSuffix(".apk")), "application/vnd.android.package-archive")
            method == "GET" && segments.first() == "checkout" -> return Reply(200, CHECKOUT_PAGE.toByteArray(), "text/html")
        }
        // Everything else needs the bearer token that login handed out.
        val username = tokens[auth?.removePrefix("Bearer ")] ?: return error(401)
        return when {
            method == "GET" && segments.size == 3 && path.startsWith("account/details/") -> {
                val user = users[segments[2]] ?: return error(404)
                ok(user.account)
            }
            method == "GET" && path == "store/app" -> ok(page(catalog, query))
            method == "GET" && path == "store/app/search" -> {
                val search = query["search"].orEmpty()
                ok(page(catalog.filter { it["applicationName"].asString.contains(search, ignoreCase = true) }, query))
            }
            // An unknown id gets an empty record, which the app shows as "app not found".
            method == "GET" && path == "store/app/details" ->
                ok(catalog.find { it["applicationId"].asString == query["appId"] }?.let { absolute(it) } ?: JsonObject())
            method == "POST" && path == "store/app/details" -> {
                val ids = json(body)["appIds"].asJsonArray.map { it.asString }.toSet()
                ok(catalog.filter { it["applicationId"].asString in ids }.map { absolute(it) })
            }
            method == "GET" && path == "payment/up/subscriptions" -> ok(plans(query["couponCode"]))
            method == "POST" && path == "payment/up/coupon/check" -> {
                val percent = coupons()[query["couponId"]?.lowercase()] ?: return error(400, "BAD_REQUEST")
                val price = plans(null).find { it["id"].asString == query["subscriptionId"] }?.get("price")?.asDouble ?: 0.0
                ok(round(price / 100 * percent))
            }
            method == "POST" && path == "payment/provider/checkout" ->
                ok(mapOf("checkoutUrl" to "${baseUrl}checkout/${UUID.randomUUID()}"))
            method == "POST" && path == "payment/provider/checkCC" -> ok(mapOf("status" to cardStatus(username)))
            method == "GET" && path.startsWith("payment/up/details/") ->
                ok(mapOf("subscriptionId" to "", "daysValidLeft" to daysValidLeft(segments.last())))
            method == "GET" && path.startsWith("payment/up/subscription/isvalid/") -> ok(daysValidLeft(segments.last()) > 0)
            else -> error(404)
        }
    }

    private fun login(request: JsonObject): Reply {
        val username = request["username"]?.asString.orEmpty()
        val user = users[username]
        if (user == null || user.password != request["password"]?.asString) return error(401)
        val token = UUID.randomUUID().toString()
        tokens[token] = username
        return ok(mapOf("id" to username, "token" to token, "refreshToken" to UUID.randomUUID().toString()))
    }

    private fun signUp(request: JsonObject): Reply {
        val username = request["username"]?.asString ?: return error(400, "BAD_REQUEST")
        val password = request["password"]?.asString ?: return error(400, "BAD_REQUEST")
        val account = JsonObject().apply {
            addProperty("username", username)
            listOf("firstName", "lastName", "email", "phoneNumber", "clientIp").forEach { add(it, request[it]) }
            addProperty("messagingDomain", MESSAGING_DOMAIN)
        }
        if (users.putIfAbsent(username, User(account, password)) != null) return error(400, "BAD_REQUEST")
        return ok(account)
    }

    private fun resetMessagingPassword(request: JsonObject): Reply {
        val user = users[request["username"]?.asString.orEmpty()] ?: return error(404)
        if (!user.passwordResetRequested) return error(400, "BAD_REQUEST")
        user.messagingPassword = request["password"].asString
        user.passwordResetRequested = false
        return ok(JsonObject())
    }

    private fun page(apps: List<JsonObject>, query: Map<String, String>): List<JsonObject> {
        val size = query["size"]?.toInt() ?: 20
        val page = query["page"]?.toInt() ?: 0
        return apps.drop(page * size).take(size).map { absolute(it) }
    }

    private fun absolute(app: JsonObject) = app.deepCopy().apply {
        addProperty("iconUrl", baseUrl + app["iconUrl"].asString)
        addProperty("fileAppUrl", baseUrl + app["fileAppUrl"].asString)
    }

    private fun coupons(): Map<String, Int> = billing["coupons"].asJsonObject.entrySet().associate { it.key to it.value.asInt }

    /**
     * Without a coupon the free plan is left out. With one, every plan is offered, and a known
     * coupon takes its percentage off the price.
     */
    private fun plans(couponCode: String?): List<JsonObject> {
        val plans = billing["plans"].asJsonArray.map { it.asJsonObject.deepCopy() }
        if (couponCode == null) return plans.filter { it["price"].asDouble > 0.0 }
        val percent = coupons()[couponCode.lowercase()] ?: 0
        plans.forEach { it.addProperty("price", round(it["price"].asDouble * (100 - percent) / 100)) }
        return plans
    }

    private fun round(value: Double) = (value * 100).roundToLong() / 100.0

    private fun apk(appId: String): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
            zip.write("<manifest package=\"$appId\"/>".toByteArray())
            zip.closeEntry()
        }
    }.toByteArray()

    private fun json(body: String): JsonObject = JsonParser.parseString(body).asJsonObject

    private fun ok(value: Any) = Reply(200, gson.toJson(value).toByteArray())

    /**
     * The app reads the "status" field of an error body as its reason, once it has found a
     * "message" there.
     */
    private fun error(status: Int, reason: String = status.toString()) =
        Reply(status, gson.toJson(mapOf("status" to reason, "message" to reason)).toByteArray())

    companion object {
        const val MESSAGING_DOMAIN = "https://messaging.store.example"
        private const val CHECKOUT_PAGE = "<html><body><p>Checkout stand-in: no payment is taken here.</p>" +
            "<a href=\"https://store.example/payment-succeed\">Pay</a> " +
            "<a href=\"https://store.example/payment-failed\">Cancel</a></body></html>"
    }
}
