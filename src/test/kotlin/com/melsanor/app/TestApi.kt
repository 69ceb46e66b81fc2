package com.melsanor.app

import android.os.Looper
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.user.UserBean
import com.melsanor.app.common.user.UserInfoBll
import com.melsanor.stub.server.ApiServer
import org.robolectric.Shadows.shadowOf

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
