/*
 * Shows the details of one venue-course waiting-list entry and lets the user cancel it. onCreate
 * reads the waiting id from the intent, then posts the detail request. startObserve connects two
 * view-model streams. Detail results either fill the views or show a reload view whose retry
 * repeats the request. Cancel results either show a toast, post refresh flags on three data-bus
 * channels and close the screen, or show only the message. The cancel button opens a confirm
 * dialog, and only its confirm button sends the cancel request for the same waitingId.
 */
package com.melsanor.app.business.home.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.melsanor.app.business.R
import com.melsanor.app.business.login.presenter.VenueCourseVm
import com.melsanor.app.business.studycenter.R as StudyCenterR
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.business.h5.H5BrowserEntity
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.common.entity.VenueWaitingEntity
import com.melsanor.app.common.util.JumpToAgreementUtil
import com.melsanor.app.common.util.WeekUtils
import com.melsanor.app.lib.commui.baseview.dialog.BaseDialog
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.imageloader.XesImageLoader.loadCircleWithBorderImage
import com.melsanor.app.lib.imageloader.XesImageLoader.loadRoundCornerImage
import com.melsanor.app.lib.interfaces.route.GoOnlineKey
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesDataBus
import com.melsanor.app.lib.utils.XesDisplayUtil
import com.melsanor.app.lib.utils.XesStatusBar
import kotlinx.android.synthetic.main.activity_venue_waiting.*

class VenueWaitingActivity : BaseVmActivity<VenueCourseVm>() {

    companion object {

        /**
         * A null waiting_id is still put as the extra; onCreate turns a missing value into an
         * empty string.
         */
        fun open(context: Context, waiting_id: String?) {
            val intent = Intent(context, VenueWaitingActivity::class.java)
            intent.putExtra("waiting_id", waiting_id)
            context.startActivity(intent)
        }
    }

    // The same id is sent with both the detail request and the cancel request; it is empty when
    // the intent carried no extra.
    private var waitingId = ""
    // cancelWaiting replaces this dialog on each call, and the dialog's button handlers read it
    // back.
    private var mBaseDialog: BaseDialog ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_venue_waiting)
        XesStatusBar.setStatusBar(this, true, Color.WHITE, false)
        waitingId = intent.getStringExtra("waiting_id")?:""
        initListener()
        // The request is posted on the root view's queue about 10 ms later, so it runs after
        // onCreate has returned rather than inside it.
        vc_root_cl.postDelayed({
            requestData()
        }, 10)
    }

    override fun startObserve() {
        super.startObserve()

        mViewModel?.venueWaitingDetailData?.observe(this) {
            // The title is set on every emission, including failures, so it is present even when
            // only the reload view shows.
            vw_tb_title.setTitle(R.string.waiting_detail_title)
            vw_tb_title.setTitleBold()
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    showOrHideReloadView(false)
                    // A null payload ends handling here, with the reload
                    // view already hidden and no fields filled.
                    val data = it.data ?: return@observe
                    vw_content_iv_img.loadRoundCornerImage(this, data.goods_img,
                        XesDisplayUtil.dp2px(6f), 0
                    )
                    vw_content_tv_title.text = data.lesson_name
                    vw_content_tv_classroom.text = data.room_name
                    initTeacherImg(data)
                    // For example, a book_num of 12 becomes "12人".
                    vw_content_tv_person_num.text = String.format("%s人", data.book_num)
                    vw_content_tv_store.text = data.stadium_name
                    vw_content_tv_address.text = data.stadium_area_detail
                    // The time is appended straight after the formatted date with no separator.
                    vw_content_tv_time.text = WeekUtils.getMDAndWeek(data.class_day, "yyyy/MM/dd") + data.class_time
                    // Each successful emission sets this listener again, replacing the one set
                    // before.
                    vw_bottom_tv_cancel.setOnClickListener {
                        cancelWaiting()
                    }
                    vw_tv_waiting_total.text = String.format("%d", data.waiting_total)
                    vw_tv_waiting_order.text = String.format("%d", data.waiting_order)
                    // The two time fields are joined with no separator between them.
                    vw_tv_waiting_time.text = String.format("%s%s", data.waiting_dead_time, data.waiting_long_time)
                    vw_waiting_tv_tips.text = String.format("%s", data.tips)
                }
                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    showOrHideReloadView(true, it.msg)
                }
                else -> {}
            }
        }
        mViewModel?.venueUnWaitingData?.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    ToastUtils.showCenterShort("取消候补成功")
                    // The refresh flags are posted before finish(), so all three channels receive
                    // them even though the screen closes right after.
                    XesDataBus.with("my_apm_refresh").setStickyData("refresh")
                    XesDataBus.with("home_apm_refresh").setStickyData("refresh")
                    XesDataBus.with("home_course_refresh").setStickyData("refresh")
                    finish()
                }
                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    // On failure the screen stays open; the confirm click has already dismissed
                    // the dialog.
                    ToastUtils.showCenterShort(it.msg)
                }
                else -> {}
            }
        }
    }

    private fun cancelWaiting() {
        // A dialog that is still showing is dismissed before the new one is built; one that is not
        // showing is simply replaced.
        if (null != mBaseDialog && mBaseDialog!!.isShowing) {
            mBaseDialog!!.dismiss()
            mBaseDialog = null
        }
        mBaseDialog = BaseDialog(this)
        mBaseDialog!!.setContentView(StudyCenterR.layout.dialog_course_detail_tips)
        mBaseDialog!!.setCanceledOnTouchOutside(true)
        mBaseDialog!!.show()
        // The child views are looked up only after show(), once the dialog's content view is in
        // place.
        val tvContent = mBaseDialog!!.findViewById<TextView>(StudyCenterR.id.tv_dialog_content)
        val svContent = mBaseDialog!!.findViewById<ScrollView>(StudyCenterR.id.sv_dialog_content)
        val tvTitle = mBaseDialog!!.findViewById<TextView>(StudyCenterR.id.tv_tips)
        val tvTipsCancel = mBaseDialog!!.findViewById<TextView>(StudyCenterR.id.tv_tips_cancel)
        val tvTipsConfirm = mBaseDialog!!.findViewById<TextView>(StudyCenterR.id.tv_tips_confirm)
        tvContent.text = resources?.getString(StudyCenterR.string.tv_cancel_waiting)
        tvTitle.text = "提示"

        tvTipsCancel.text = "取消"
        tvTipsConfirm.text = "好的"
        tvTipsCancel.setOnClickListener({
            // Cancel only closes the dialog and sends nothing.
            mBaseDialog!!.dismiss()
        })
        tvTipsConfirm.setOnClickListener({
            mBaseDialog!!.dismiss()
            // The result comes back through venueUnWaitingData in startObserve.
            mViewModel?.requestVenueUnWaiting(waitingId)
        })
        // The posted block runs after layout, so height and lineCount are measured values. For
        // example, at a density of 3, dp2px(400F) gives 1200 px, and a 1500 px scroll view is
        // clamped to 1200.
        svContent.post {
            val svHeight: Int = svContent.height
            val maxHeight: Int = XesDisplayUtil.dp2px(400F)
            if (svHeight > maxHeight) {
                var lp: LinearLayout.LayoutParams =
                    svContent.getLayoutParams() as LinearLayout.LayoutParams
                lp.height = maxHeight
                svContent.layoutParams = lp
            }
            // A one-line message is centred, while longer text keeps the gravity set by the
            // layout.
            if (tvContent.lineCount == 1) {
                tvContent.gravity = Gravity.CENTER
            }
        }
    }

    private fun initTeacherImg(bean: VenueWaitingEntity) {
        // When baseContext is null, none of the teacher views are filled.
        baseContext?.let {
            vw_content_iv_tea.loadCircleWithBorderImage(
                it,    //上下文
                bean.teacher_avatar,    //要加载的url
                1, //边框的像素,获取像素使用XesDisplayUtil.dp2px方法
                Color.parseColor("#37ffc9")    //边框颜色
            )
            vw_content_tv_tea.text = String.format("%s", bean.teacher_name)

            // The avatar and the name open the same page, built by appending t_id to
            // TEACHER_DETAIL.
            vw_content_iv_tea.setOnClickListener({
                JumpToAgreementUtil.jumpH5Web(this, H5BrowserEntity(GoOnlineKey.TEACHER_DETAIL + bean.t_id))
            })

            vw_content_tv_tea.setOnClickListener({
                JumpToAgreementUtil.jumpH5Web(this, H5BrowserEntity(GoOnlineKey.TEACHER_DETAIL + bean.t_id))
            })
        }
    }

    private fun initListener() {
        // Only the left click is overridden, and it closes the screen.
        vw_tb_title.setOnTitleBarListener(object : OnTitleBarListener {

            override fun onLeftClick(v: View?) {
                finish()
            }
        })
    }

    private fun requestData() {
        mViewModel?.requestVenueWaitingDetail(waitingId)
    }

    private fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        if (showReloadView) {
            load_view_venue_course.visibility = View.VISIBLE
            // A null msg falls back to the study_center_data_error string, and retry calls
            // requestData again with the unchanged waitingId.
            load_view_venue_course.showErrorView(0,if (null == msg) getString(R.string.study_center_data_error) else msg,
                null) {
                requestData()
            }
        } else {
            load_view_venue_course.visibility = View.GONE
        }
    }
}
