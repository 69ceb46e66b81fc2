package com.melsanor.app

import android.os.Looper
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.user.UserBean
import com.melsanor.app.common.user.UserInfoBll
import com.melsanor.stub.server.ApiServer
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress

/** The API server stand-in on 127.0.0.1, started once; the app's calls reach it through melsanor.api.url. */
object TestApi {
    const val PHONE = "13800000000"

    val server: ApiServer by lazy {
        ApiServer.start(0).also { System.setProperty("melsanor.api.url", it.baseUrl()) }
    }

    /** A freshly seeded server, and the app logged in as [phone] (a guest when null). */
    fun fresh(phone: String? = PHONE): ApiServer {
        server.reset()
        if (phone != null) {
            val token = server.login(phone)
            ShareDataManager.getInstance().put("token", token, ShareDataManager.SHAREDATA_USER)
            UserInfoBll.getInstance().saveUserInfo(UserBean(uid = phone, userId = phone, phone = phone, token = token))
        }
        return server
    }
}

/** Runs the main looper until [done] holds: the server's answers come back on OkHttp's threads. */
fun waitUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(10)
    }
}

/** Runs [block] with every API call of the app answered by [body] (a server on 127.0.0.1 that knows no other answer). */
fun <T> answering(body: String, block: () -> T): T {
    val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    http.createContext("/") { ex ->
        val out = body.toByteArray()
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }
    http.start()
    val base = System.getProperty("melsanor.api.url")
    System.setProperty("melsanor.api.url", "http://127.0.0.1:${http.address.port}/")
    try {
        return block()
    } finally {
        System.setProperty("melsanor.api.url", base)
        http.stop(0)
    }
}
