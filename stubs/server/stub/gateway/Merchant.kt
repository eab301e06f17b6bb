// Stand-in for the merchant gateway server's NativeApp API (accounts, sessions, captcha and SMS codes, stores,
// orders, notices, areas, policies, outworker config), used by tests and the start command through GatewayServer.
// State starts from seed.json and changes with the calls; callers hold GatewayServer's lock.
package stub.gateway

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.security.SecureRandom
import java.time.LocalDate
import java.time.ZoneId
import java.util.Base64
import javax.imageio.ImageIO

class Merchant(seedFile: File) {

    class User(val id: String, val name: String, val mobile: String, var password: String, val avatar: String?,
               val outworker: JsonObject?)

    class Shop(val id: String, val name: String, val pic: String?, val address: String?, val areaCode: String,
               val contactName: String?, val contact: String?, val fullAddress: String?, val erpCode: String?,
               val withdrawn: BigDecimal?, val members: MutableMap<String, Int>, val businesses: JsonArray?)

    class Order(val storeId: String, val createdAt: Long, val handledAt: Long?, val amount: BigDecimal)

    class Notice(val id: String, val forced: Boolean, val title: String, val author: String, val context: String,
                 val showData: String)

    private class SeedOrder(val storeId: String, val minutesAgo: Long, val handledMinutesAgo: Long?, val amount: BigDecimal)

    private class Seed(val clients: Map<String, String>, val accessTokenSeconds: Long, val sessionSeconds: Long,
                       val openRegister: Boolean, val roles: Map<String, String>, val users: ArrayList<User>,
                       val stores: ArrayList<Shop>, val orders: ArrayList<SeedOrder>, val menus: JsonArray,
                       val ads: JsonArray, val notices: ArrayList<Notice>, val policies: JsonArray, val areas: JsonArray)

    private class Session(val userId: String, var expiresAt: Long)

    private val seed = Gson().fromJson(seedFile.readText(), Seed::class.java)
    val clients get() = seed.clients
    val accessTokenSeconds get() = seed.accessTokenSeconds
    var sessionTtlSeconds = seed.sessionSeconds
    var onCode: ((String) -> Unit)? = null

    private val users = seed.users
    private val stores = seed.stores
    private val orders = seed.orders.map {
        val now = System.currentTimeMillis()
        Order(it.storeId, now - it.minutesAgo * 60_000, it.handledMinutesAgo?.let { m -> now - m * 60_000 }, it.amount)
    }.toMutableList()
    private val sessions = HashMap<String, Session>()
    private val noticesRead = HashSet<Pair<String, String>>()
    val captchas = HashMap<String, String>()
    private val smsCodes = HashMap<Pair<String, Int>, String>()
    val lastSms = HashMap<String, String>()
    private val verifiedMobiles = HashSet<String>()

    private val routes = mapOf(
        "Login" to "POST", "Logout" to "POST", "Stores" to "GET", "HaveNewOrder" to "POST", "StoreMainInfo" to "POST",
        "GetMerchantAdList" to "POST", "OrderStatistical" to "POST", "GetForceNotice" to "GET",
        "GetMerchantAccount" to "GET", "GetNoticeDetail" to "GET", "GetArea" to "GET", "GetImgVerifyCode" to "GET",
        "GetSmsVerifyCode" to "POST", "MobileIsRegist" to "GET", "CheckRegistMobile" to "POST", "Register" to "POST",
        "ForgetPwd" to "POST", "GetPolicy" to "POST", "GetOutworkerConfig" to "POST"
    )
    private val signedIn = setOf("Logout", "Stores", "HaveNewOrder", "StoreMainInfo", "OrderStatistical",
        "GetForceNotice", "GetMerchantAccount", "GetNoticeDetail")

    fun userByMobile(mobile: String) = users.find { it.mobile == mobile }

    fun storesOf(user: User) = stores.filter { user.id in it.members }

    fun sessionUser(token: String?): User? {
        val session = sessions[token ?: return null] ?: return null
        if (session.expiresAt <= System.currentTimeMillis()) return null
        return users.find { it.id == session.userId }
    }

    fun expireSessions() = sessions.values.forEach { it.expiresAt = 0L }

    fun addOrder(storeId: String): Order {
        require(stores.any { it.id == storeId }) { "no store $storeId" }
        return Order(storeId, System.currentTimeMillis(), null, BigDecimal("0.00")).also { orders += it }
    }

    /** Null when there is no such endpoint. */
    fun call(method: String, name: String, query: Map<String, String>, body: JsonObject, sessionToken: String?): Reply? {
        val expected = routes[name] ?: return null
        if (method != expected) return Reply(405, null)
        val user = sessionUser(sessionToken)
        if (name in signedIn && user == null) return fail("登录已失效，请重新登录", "401")
        fun s(key: String) = body.get(key)?.takeUnless { it.isJsonNull }?.asString?.trim() ?: ""
        return when (name) {
            "Login" -> login(s("AccountId"), s("Password"))
            "Logout" -> { sessions.remove(sessionToken); ok(null) }
            "Stores" -> ok(storesOf(user!!).map(::storeJson))
            "HaveNewOrder" -> {
                val ids = storesOf(user!!).map { it.id }
                val since = body.get("NewOrderTimestamp")?.asLong ?: 0L
                ok(mapOf("HaveNewOrder" to orders.any { it.storeId in ids && it.createdAt > since }))
            }
            "StoreMainInfo" -> storeInfo(user!!, s("StoreId"))
            "GetMerchantAdList" -> ok(seed.ads.map { it.asJsonObject }
                .filter { it.get("Status")?.asInt == 1 && it.get("IsDelete")?.asInt == 0 }
                .sortedBy { it.get("SortNum")?.asInt ?: 0 })
            "OrderStatistical" -> {
                val store = storesOf(user!!).find { it.id == s("StoreId") } ?: return fail("无权访问该门店")
                ok(orderCounts(store))
            }
            "GetForceNotice" -> ok(mapOf("NoticeId" to
                (seed.notices.find { it.forced && (user!!.id to it.id) !in noticesRead }?.id ?: "0")))
            "GetMerchantAccount" -> {
                val (income, cash) = amounts(storesOf(user!!).filter { it.members[user.id] == ADMIN })
                ok(mapOf("RepairIncomeAmount" to income, "CashWithdrawalAmount" to cash))
            }
            "GetNoticeDetail" -> {
                val notice = seed.notices.find { it.id == query["ID"] } ?: return fail("公告不存在")
                noticesRead += user!!.id to notice.id
                ok(mapOf("Author" to notice.author, "Context" to notice.context, "ShowData" to notice.showData,
                    "Title" to notice.title))
            }
            "GetArea" -> ok(seed.areas)
            "GetImgVerifyCode" -> {
                val mobile = query["mobile"]?.trim() ?: ""
                if (mobile.isEmpty()) return fail("手机号不能为空")
                val code = (1..4).map { CAPTCHA_CHARS[random.nextInt(CAPTCHA_CHARS.length)] }.joinToString("")
                captchas[mobile] = code
                onCode?.invoke("图形验证码 $mobile: $code")
                ok(captchaImage(code))
            }
            "GetSmsVerifyCode" -> smsCode(s("Mobile"), s("ImageVerifyCode"), body.get("ServiceCategory")?.asInt ?: 0)
            "MobileIsRegist" -> ok(userByMobile(query["mobile"]?.trim() ?: "") != null)
            "CheckRegistMobile" -> {
                val mobile = s("Mobile")
                if (!useSms(mobile, SMS_REGISTER, s("VCode"))) return fail("短信验证码错误")
                verifiedMobiles += mobile
                ok(mobile)
            }
            "Register" -> register(body, ::s)
            "ForgetPwd" -> {
                val u = userByMobile(s("Mobile")) ?: return fail("该手机号未注册")
                if (s("Password").isEmpty()) return fail("密码不能为空")
                if (!useSms(u.mobile, SMS_RESET, s("VerifyCode"))) return fail("短信验证码错误")
                u.password = s("Password")
                ok(null)
            }
            "GetPolicy" -> policy(body)
            "GetOutworkerConfig" -> {
                val u = users.find { it.id == s("userId") }
                    ?: return Reply(200, mapOf("data" to null, "resCode" to "404", "resMsg" to "用户不存在", "isSuccess" to false))
                Reply(200, linkedMapOf("data" to (u.outworker ?: NOT_OUTWORKER), "resCode" to "0", "resMsg" to "成功",
                    "isSuccess" to true))
            }
            else -> null
        }
    }

    private fun login(mobile: String, password: String): Reply {
        val user = userByMobile(mobile)
        if (mobile.isEmpty() || user == null || user.password != password) return fail("账号或密码错误")
        val token = randomHex(32)
        val expiresAt = System.currentTimeMillis() + sessionTtlSeconds * 1000
        sessions[token] = Session(user.id, expiresAt)
        return ok(linkedMapOf(
            "UserId" to user.id, "UserName" to user.name, "UserFaceImgUrl" to user.avatar, "MobilePhone" to user.mobile,
            "ExpireTime" to expiresAt, "NextUrl" to null, "IsOpenRegister" to seed.openRegister, "Token" to token,
            "MToken" to randomHex(16)
        ))
    }

    private fun storeInfo(user: User, storeId: String): Reply {
        val store = storesOf(user).find { it.id == storeId } ?: return fail("无权访问该门店")
        val role = store.members[user.id]!!
        val (income, cash) = if (role == ADMIN) amounts(listOf(store)) else null to null
        val counts = orderCounts(store)
        return ok(linkedMapOf(
            "UserId" to user.id, "UserName" to user.name, "MobilePhone" to user.mobile, "RoleInStore" to role,
            "RoleInStoreName" to seed.roles[role.toString()],
            "RoleMenu" to seed.menus.map { it.asJsonObject }.filter { m -> m.getAsJsonArray("RoleKey").any { it.asInt == role } },
            "UserFaceImgUrl" to user.avatar, "OpenningBusiness" to (store.businesses ?: JsonArray()), "Store" to storeJson(store),
            "RepairIncomeAmount" to income, "CashWithdrawalAmount" to cash,
            "TodayHandledOrderCount" to counts["TodayHandledOrderCount"], "OnHandOrderCount" to counts["OnHandOrderCount"]
        ))
    }

    private fun storeJson(s: Shop) = linkedMapOf(
        "StoreId" to s.id, "StoreName" to s.name, "StorePicUrl" to s.pic, "Address" to s.address, "AreaCode" to s.areaCode,
        "ContactName" to s.contactName, "Contact" to s.contact, "FullAddress" to s.fullAddress, "MerchantErpCode" to s.erpCode
    )

    private fun orderCounts(store: Shop): Map<String, Int> {
        val today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val own = orders.filter { it.storeId == store.id }
        return mapOf("OnHandOrderCount" to own.count { it.handledAt == null },
            "TodayHandledOrderCount" to own.count { (it.handledAt ?: 0L) >= today })
    }

    // Income is what the stores' handled orders brought in; what is left after withdrawals can be drawn.
    private fun amounts(of: List<Shop>): Pair<String, String> {
        val ids = of.map { it.id }
        val income = orders.filter { it.storeId in ids && it.handledAt != null }.fold(BigDecimal.ZERO) { a, o -> a + o.amount }
        val withdrawn = of.fold(BigDecimal.ZERO) { a, s -> a + (s.withdrawn ?: BigDecimal.ZERO) }
        return income.setScale(2).toPlainString() to (income - withdrawn).setScale(2).toPlainString()
    }

    private fun smsCode(mobile: String, captcha: String, service: Int): Reply {
        if (mobile.isEmpty()) return fail("手机号不能为空")
        val expected = captchas[mobile]
        if (expected == null || !expected.equals(captcha, ignoreCase = true)) return fail("图形验证码错误")
        captchas.remove(mobile)
        val registered = userByMobile(mobile) != null
        when (service) {
            SMS_REGISTER -> if (registered) return fail("该手机号已注册")
            SMS_RESET -> if (!registered) return fail("该手机号未注册")
            else -> return fail("不支持的短信类型")
        }
        val code = (1..6).map { random.nextInt(10) }.joinToString("")
        smsCodes[mobile to service] = code
        lastSms[mobile] = code
        onCode?.invoke("短信验证码 $mobile ($service): $code")
        return ok(true)
    }

    private fun useSms(mobile: String, service: Int, code: String): Boolean {
        if (code.isEmpty() || smsCodes[mobile to service] != code) return false
        smsCodes.remove(mobile to service)
        return true
    }

    private fun register(body: JsonObject, s: (String) -> String): Reply {
        val mobile = s("Mobile")
        if (!seed.openRegister) return fail("暂未开放注册")
        if (userByMobile(mobile) != null) return fail("该手机号已注册")
        if (mobile !in verifiedMobiles) return fail("请先验证手机号")
        if (listOf("LinkMan", "Password", "MerchantName", "Street").any { s(it).isEmpty() }) return fail("请完善注册信息")
        val area = areaPath(seed.areas, s("AreaCode")) ?: return fail("所在地区无效")
        val user = User(nextId(users.map { it.id }), s("LinkMan"), mobile, s("Password"), null, null)
        val storeId = nextId(stores.map { it.id })
        users += user
        stores += Shop(storeId, s("MerchantName"), null, s("Street"), s("AreaCode"), user.name, mobile,
            area.joinToString("") + s("Street"), "ERP$storeId", BigDecimal.ZERO, mutableMapOf(user.id to ADMIN), JsonArray())
        verifiedMobiles -= mobile
        return ok(user.id)
    }

    private fun areaPath(areas: JsonArray, id: String): List<String>? {
        for (a in areas.map { it.asJsonObject }) {
            val children = a.getAsJsonArray("children")
            // Only a district (no children) is a place a store can be in.
            if (a.get("id").asString == id) return if (children == null || children.isEmpty) listOf(a.get("value").asString) else null
            if (children == null) continue
            areaPath(children, id)?.let { return listOf(a.get("value").asString) + it }
        }
        return null
    }

    private fun policy(body: JsonObject): Reply {
        val all = seed.policies.map { it.asJsonObject }
        val id = body.get("SysNo")?.takeUnless { it.isJsonNull }?.asLong
        val found = if (id != null) all.find { it.get("SysNo").asLong == id } else all.find {
            it.get("Module").asString == body.get("Module")?.takeUnless { m -> m.isJsonNull }?.asString &&
                it.get("Platform").asInt == body.get("Platform")?.takeUnless { p -> p.isJsonNull }?.asInt
        }
        found ?: return fail("未找到相关协议")
        return ok(linkedMapOf("SysNo" to found.get("SysNo"), "Module" to found.get("Module"), "Content" to found.get("Content")))
    }

    private fun captchaImage(code: String): String {
        System.setProperty("java.awt.headless", "true")
        val image = BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(0xF2F4F7)
        g.fillRect(0, 0, 120, 44)
        g.stroke = BasicStroke(1.5f)
        repeat(6) {
            g.color = Color(random.nextInt(0xFFFFFF))
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44))
        }
        g.font = Font(Font.SANS_SERIF, Font.BOLD, 28)
        code.forEachIndexed { i, c ->
            g.color = Color(random.nextInt(0x80), random.nextInt(0x80), random.nextInt(0x80))
            g.drawString(c.toString(), 10 + i * 27, 32 + random.nextInt(6) - 3)
        }
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray())
    }

    private fun nextId(ids: List<String>) = ((ids.mapNotNull { it.toLongOrNull() }.maxOrNull() ?: 0L) + 1).toString()

    private fun ok(data: Any?) = Reply(200, linkedMapOf(
        "Data" to data, "ErrorCode" to "0", "ErrorDetail" to "", "Message" to "成功", "Status" to true))

    private fun fail(message: String, code: String = "1") = Reply(200, linkedMapOf(
        "Data" to null, "ErrorCode" to code, "ErrorDetail" to "", "Message" to message, "Status" to false))

    companion object {
        const val ADMIN = 200
        const val SMS_REGISTER = 2
        const val SMS_RESET = 3
        private const val CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private val NOT_OUTWORKER = JsonObject().apply {
            addProperty("cycleDays", "")
            addProperty("locationTimespan", "")
            addProperty("isLocationUser", false)
        }
        private val random = SecureRandom()
        fun randomHex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    }
}
