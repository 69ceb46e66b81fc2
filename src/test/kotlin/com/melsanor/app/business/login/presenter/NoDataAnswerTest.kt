/*
 * Checks that each view model request listed here turns a success answer with null data into a
 * FAILURE state. answering makes the server give that one body while its block runs. after clears
 * a StateLiveData, makes the call and waits for a new value, so each request is judged on its own
 * answer. Several argument shapes of the same request are covered, such as checkRR with or without
 * its optional ids and requestOrderCalculate with either flag.
 */
package com.melsanor.app.business.login.presenter

import com.melsanor.app.TestApi
import com.melsanor.app.answering
import com.melsanor.app.common.base.StateLiveData
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoDataAnswerTest {
    /** What [data] holds once the answer to [call] has come. */
    private fun <T> after(data: StateLiveData<T>, call: () -> Unit): StateData.DataStatus {
        // Cleared first, so a value left by an earlier call on the same live data cannot pass as
        // this answer. The four checks in a row on checkRREntiyData rely on this.
        data.value = null
        call()
        // Any new value ends the wait, whatever its status; the caller then compares the status.
        waitUntil { data.value != null }
        return data.value!!.status
    }

    @Test
    fun aSuccessAnswerWithoutDataReachesTheScreenAsAFailure() {
        TestApi.fresh()
        val failure = StateData.DataStatus.FAILURE
        answering("""{"code":200,"msg":"success","data":null}""") {
            val lesson = LessonConfigVm()
            assertEquals(failure, after(lesson.checkApmData) { lesson.checkApm("L1", 1) })
            // checkRR is called with every mix of its two optional ids, and each mix is a separate
            // case.
            assertEquals(failure, after(lesson.checkRREntiyData) { lesson.checkRR("L1", "R1", "A1") })
            assertEquals(failure, after(lesson.checkRREntiyData) { lesson.checkRR("L1", "R1") })
            assertEquals(failure, after(lesson.checkRREntiyData) { lesson.checkRR("L1", appointment_id = "A1") })
            assertEquals(failure, after(lesson.checkRREntiyData) { lesson.checkRR("L1") })
            assertEquals(failure, after(lesson.lessonConfigData) { lesson.getLessonConfig(1) })

            val order = OrderConfirmVm()
            // These two cover the calculate request with and without its third argument and with
            // either last flag.
            assertEquals(failure, after(order.orderCalculateData) { order.requestOrderCalculate("G1", 2, "", "", 1, true) })
            assertEquals(failure, after(order.orderCalculateData) { order.requestOrderCalculate("G1", 1, "C1", "", 1, false) })
            // These two cover a second argument of A1 and an empty one.
            assertEquals(failure, after(order.orderConfirmData) { order.requestOrderConfirm("G1", "A1", 1) })
            assertEquals(failure, after(order.orderConfirmData) { order.requestOrderConfirm("G1", "", 1) })

            val detail = OrderDetailVm()
            assertEquals(failure, after(detail.orderDetailData) { detail.requestOrderDetail("O1") })

            val venue = VenueCourseVm()
            assertEquals(failure, after(venue.venueUnWaitingData) { venue.requestVenueUnWaiting("W1") })
            assertEquals(failure, after(venue.venueWaitingDetailData) { venue.requestVenueWaitingDetail("W1") })
            assertEquals(failure, after(venue.lessonConfigData) { venue.getLessonConfig(1) })
            assertEquals(failure, after(venue.venueCourseDetailData) { venue.requestVenueCourseDetail("A1") })
            assertEquals(failure, after(venue.orderSuccessDetailsEntityData) { venue.orderSuccessDetails("O1") })

            val stadium = VenueDetailVm()
            assertEquals(failure, after(stadium.stadiumDetailData) { stadium.stadiumDetail("S1") })
        }
    }
}
