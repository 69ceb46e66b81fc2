/*
 * Checks the HTTP layer built by ApiFactory from two sides: through MyCouponVm's LiveData state,
 * and through raw HiCall callbacks. Outcome records which HiCallback method ran and whether it ran
 * on the main looper. call enqueues a HiCall, waits for a result and asserts that it was delivered
 * on the main thread. withServerStopped points the melsanor.api.url system property at a server
 * that was started and stopped at once, so requests cannot connect, and restores the running
 * server's URL afterwards.
 */
package com.melsanor.app.common.http

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.melsanor.app.TestApi
import com.melsanor.app.business.login.config.Api
import com.melsanor.app.business.login.config.MeListApi
import com.melsanor.app.business.login.entity.MyCouponsListEntity
import com.melsanor.app.business.login.presenter.MyCouponVm
import com.melsanor.app.common.base.sharedata.ShareDataManager
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.lib.restful.HiCall
import com.melsanor.app.lib.restful.HiCallback
import com.melsanor.app.lib.restful.HiResponse
import com.melsanor.app.waitUntil
import com.melsanor.stub.server.ApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApiFactoryTest {

    /** What one call ended in: "success", "failed <code> <msg>" or "error", and on which thread. */
    private class Outcome<T> : HiCallback<T> {
        /**
         * Null until any callback runs; call polls this field.
         */
        var result: String? = null
        var data: T? = null
        var onMain = false
        /**
         * Only a success stores the response data, so after a failure or error data stays null.
         */
        override fun onSuccess(response: HiResponse<T>) = done("success").also { data = response.data }
        /**
         * onFailed carries the server's own code and message, so a test can compare the whole
         * string.
         */
        override fun onFailed(errorCode: Int, errorMsg: String?) = done("failed $errorCode $errorMsg")
        override fun onError(errorCode: Int, errorMsg: String?) = done("error")
        private fun done(r: String) {
            result = r
            // Recorded on every callback so that call can assert delivery on the main thread.
            onMain = Looper.myLooper() == Looper.getMainLooper()
        }
    }

    private fun <T> call(c: HiCall<T>): Outcome<T> =
        Outcome<T>().also { c.enqueue(it); waitUntil { it.result != null }; assertTrue(it.onMain) }

    /** Runs [block] against a server stand-in that has been stopped, then points back at the running one. */
    private fun withServerStopped(block: () -> Unit) {
        // Starting and then stopping the server yields a base URL with nothing behind it.
        val stopped = ApiServer.start(0).also { it.stop() }
        System.setProperty("melsanor.api.url", stopped.baseUrl())
        // The finally restores the URL even when an assertion inside block fails, so later tests
        // reach the live server.
        try { block() } finally { System.setProperty("melsanor.api.url", TestApi.server.baseUrl()) }
    }

    private fun lastState(vm: MyCouponVm): StateData<MyCouponsListEntity> {
        var state: StateData<MyCouponsListEntity>? = null
        // observeForever needs no lifecycle owner, and attaching it before the request means the
        // posted state cannot be missed.
        vm.myAvaCouponsListData.observeForever { state = it }
        vm.getCouponsList(1, 1)
        waitUntil { state != null }
        return state!!
    }

    @Test
    fun myCouponsComeFromTheServerOrEndInErrorAndOfflineInNetFail() {
        TestApi.fresh()
        val ok = lastState(MyCouponVm())
        assertEquals(StateData.DataStatus.SUCCESS, ok.status)
        // Seeded data puts UC1 to UC3 in the list for arguments (1, 1).
        assertEquals(listOf("UC1", "UC2", "UC3"), ok.data!!.list.map { it.userCouponId })

        withServerStopped {
            val down = lastState(MyCouponVm())
            assertEquals(StateData.DataStatus.ERROR, down.status)
            // With the server stopped but a network reported, the error message must differ from
            // the offline one.
            assertTrue(down.msg != "网络连接失败，请检查网络")

            val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Clearing the active network makes the offline message appear, and it appears only in
            // this case.
            shadowOf(cm).setActiveNetworkInfo(null)
            val offline = lastState(MyCouponVm())
            assertEquals(StateData.DataStatus.ERROR, offline.status)
            assertEquals("网络连接失败，请检查网络", offline.msg)
        }
    }

    @Test
    fun formFieldsTokenAndCodesDecideTheCallback() {
        val server = TestApi.fresh()
        val meList = ApiFactory.create<MeListApi>()

        // the form fields choose the list; the data is read as the method's own entity type
        val unusable = call(meList.getCouponsList(2, 1)).data!!
        // Changing the first argument to 2 returns a different list (UC4 and UC5), and (1, 2)
        // comes back empty.
        assertEquals(listOf("UC4", "UC5"), unusable.list.map { it.userCouponId })
        assertEquals(0, call(meList.getCouponsList(1, 2)).data!!.list.size)

        // a server code other than success goes to onFailed with its message
        val api = ApiFactory.create(Api::class.java)
        call(api.getSmsCode("13700000001"))
        // Picks whichever of two codes differs from the one the server issued, so this login is
        // certain to be wrong.
        val wrong = if (server.smsCode("13700000001") == "000000") "111111" else "000000"
        assertEquals("failed 1003 验证码错误", call(api.login("13700000001", wrong)).result)

        // without the stored token the server does not know the user
        ShareDataManager.getInstance().put("token", "", ShareDataManager.SHAREDATA_USER)
        // With the stored token emptied, the server's 401 arrives through onFailed, not onError.
        assertEquals("failed 401 登录已失效，请重新登录", call(meList.getCouponsList(1, 1)).result)

        // A connection failure goes to onError, which Outcome records as plain error with no code.
        withServerStopped { assertEquals("error", call(meList.getCouponsList(1, 1)).result) }
    }
}
