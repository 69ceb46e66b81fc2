/*
 * Shows one venue waiting entry, found by the id passed in the launching intent, and lets the user
 * cancel it. The id flows from open() into onCreate, which posts the first detail request. The
 * detail observer either fills the views or shows a reload view. Cancelling goes through a
 * confirmation dialog before the view model request is sent. A successful cancel marks three
 * data-bus channels for refresh and closes the screen.
 */
package com.melsanor.app.business.study.study

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.business.h5.H5BrowserEntity
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.common.entity.VenueWaitingEntity
import com.melsanor.app.common.util.JumpToAgreementUtil
import com.melsanor.app.common.util.WeekUtils
import com.melsanor.app.lib.commui.baseview.dialog.BaseDialog
import com.melsanor.app.lib.commui.widget.LoadStatusView
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.commui.widget.bar.TitleBar
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.interfaces.route.GoOnlineKey
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesDataBus
import com.melsanor.app.lib.utils.XesDisplayUtil
import com.melsanor.app.lib.utils.XesStatusBar

/**
 * 候补详情
 *
 */
class PlanWaitingActivity : BaseVmActivity<StudyCenterVM>() {

    /**
     * Kept so that a new dialog can first dismiss one that is still showing.
     */
    private var mBaseDialog: BaseDialog? = null
    /**
     * Set once in onCreate, before any request uses it. A missing extra becomes an empty string.
     */
    private lateinit var waitingId: String

    companion object {
        /**
         * A null id is accepted here; onCreate turns it into an empty string.
         */
        fun open(context: Context, waiting_id: String?) {
            val intent = Intent(context, PlanWaitingActivity::class.java)
            intent.putExtra("waiting_id", waiting_id)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_waiting)
        XesStatusBar.setStatusBar(this, true, Color.WHITE, false)
        waitingId = intent.getStringExtra("waiting_id") ?: ""

        initListener()
        // Posting with a 10 ms delay on the root view means the first request runs only after
        // onCreate has returned.
        findViewById<ConstraintLayout>(R.id.pw_root_cl)
            .postDelayed({ requestData() }, 10)
    }

    override fun startObserve() {
        super.startObserve()
        //场馆候补详情
        mViewModel.venueWaitingDetailData.observe(this) {
            // The title is set on every emission, so error states show it too.
            findViewById<TitleBar>(R.id.pw_tb_title).setTitle(R.string.waiting_detail_title)
            findViewById<TitleBar>(R.id.pw_tb_title).setTitleBold()
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    showOrHideReloadView(false)
                    // A SUCCESS result with null data hides the reload view but leaves the fields
                    // unchanged.
                    it.data?.let { bean ->
                        val ivImg = findViewById<ImageView>(R.id.pw_content_iv_img)
                        XesImageLoader.loadRoundCornerImage(
                            ivImg, this,
                            bean.goods_img, XesDisplayUtil.dp2px(6f)
                        )
                        findViewById<TextView>(R.id.pw_content_tv_title).text = bean.lesson_name
                        initTeacherImg(bean)
                        val day = WeekUtils.getMDAndWeek(bean.class_day, "yyyy/MM/dd")
                        // The date text and the class time are joined with no separator.
                        val time = day + bean.class_time
                        findViewById<TextView>(R.id.pw_content_tv_time).text = time

                        // The listener is set again on each successful emission, replacing the
                        // previous one.
                        findViewById<TextView>(R.id.pw_bottom_tv_cancel).setOnClickListener {
                            cancelWaiting()
                        }

                        val tvWaitingTotal = findViewById<TextView>(R.id.pw_tv_waiting_total)
                        // The waiting count and the user's position are shown as plain integers.
                        tvWaitingTotal.text = String.format("%d", bean.waiting_total)
                        val tvWaitingOrder = findViewById<TextView>(R.id.pw_tv_waiting_order)
                        tvWaitingOrder.text = String.format("%d", bean.waiting_order)
                        val tvWaitingTime = findViewById<TextView>(R.id.pw_tv_waiting_time)
                        // The dead time and the long time are joined directly, with no separator.
                        tvWaitingTime.text =
                            String.format("%s%s", bean.waiting_dead_time, bean.waiting_long_time)

                        val tvTips = findViewById<TextView>(R.id.pw_waiting_tv_tips)
                        // The %s format turns a null value into the text "null".
                        tvTips.text = String.format("%s", bean.tips)
                    }
                }
                StateData.DataStatus.ERROR, StateData.DataStatus.FAILURE -> {
                    // When msg is null, showOrHideReloadView falls back to a default error string.
                    showOrHideReloadView(true, it?.msg)
                }
                else -> {}
            }
        }

        //取消候补
        mViewModel.venueUnWaitingData.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    ToastUtils.showCenterShort("取消候补成功")
                    // Each key is given sticky refresh data, one for each screen that lists this
                    // entry.
                    XesDataBus.with("my_apm_refresh").setStickyData("refresh")
                    XesDataBus.with("home_apm_refresh").setStickyData("refresh")
                    XesDataBus.with("home_course_refresh").setStickyData("refresh")
                    // The screen closes only after a successful cancel; on failure it stays open
                    // with a toast.
                    finish()
                }
                StateData.DataStatus.ERROR, StateData.DataStatus.FAILURE -> {
                    //显示toast
                    ToastUtils.showCenterShort(it.msg)
                }
                else -> {}
            }
        }
    }

    /**
     * 取消候补
     */
    private fun cancelWaiting() {
        // Dismissing and clearing first keeps at most one dialog showing.
        if (mBaseDialog != null && mBaseDialog!!.isShowing) {
            mBaseDialog!!.dismiss()
            mBaseDialog = null
        }
        mBaseDialog = BaseDialog(this)
        mBaseDialog!!.setContentView(R.layout.dialog_course_detail_tips)
        mBaseDialog!!.setCanceledOnTouchOutside(true)
        mBaseDialog!!.show()
        val dialogContent = mBaseDialog!!.findViewById<TextView>(R.id.tv_dialog_content)
        val scrollView = mBaseDialog!!.findViewById<ScrollView>(R.id.sv_dialog_content)
        val tvTips = mBaseDialog!!.findViewById<TextView>(R.id.tv_tips)
        val cancel = mBaseDialog!!.findViewById<TextView>(R.id.tv_tips_cancel)
        val confirm = mBaseDialog!!.findViewById<TextView>(R.id.tv_tips_confirm)
        dialogContent.text = resources?.getString(R.string.tv_cancel_waiting)
        tvTips.text = "提示"
        cancel.text = "取消"
        confirm.text = "好的"

        cancel.setOnClickListener {
            // Dismissing here sends no request.
            mBaseDialog!!.dismiss()
        }
        confirm.setOnClickListener {
            mBaseDialog!!.dismiss()
            // The cancel result comes back through the venueUnWaitingData observer.
            mViewModel.requestVenueUnWaiting(waitingId)
        }

        //调整高度 限制
        scrollView.post {
            val height = scrollView.height
            //最大高度
            val maxHeight = XesDisplayUtil.dp2px(400F)
            if (height > maxHeight) {
                val layoutParams = scrollView.layoutParams as LinearLayout.LayoutParams
                layoutParams.height = maxHeight
                scrollView.layoutParams = layoutParams
            }
            // Single-line text is centred; longer text keeps its layout gravity.
            if (dialogContent.lineCount == 1) {
                dialogContent.gravity = Gravity.CENTER
            }
        }
    }

    private fun initTeacherImg(bean: VenueWaitingEntity?) {
        // Returns without touching any view when baseContext is null.
        val baseContext: Context = baseContext ?: return
        val ivImg = findViewById<ImageView>(R.id.pw_content_iv_tea)
        // The avatar is drawn as a circle with a border 1 wide in the given colour.
        XesImageLoader.loadCircleWithBorderImage(ivImg, baseContext, bean?.teacher_avatar, 1, Color.parseColor("#37ffc9"))
        val tvTeacherName = findViewById<TextView>(R.id.pw_content_tv_tea)
        tvTeacherName.text = String.format("%s", bean?.teacher_name)
        findViewById<ImageView>(R.id.pw_content_iv_tea).setOnClickListener {
            // The page address is the teacher-detail prefix followed by t_id, so a null t_id
            // appends the text "null".
            JumpToAgreementUtil.jumpH5Web(this, H5BrowserEntity("${GoOnlineKey.TEACHER_DETAIL}${bean?.t_id}"))
        }
        // The name opens the same page as the avatar.
        findViewById<TextView>(R.id.pw_content_tv_tea).setOnClickListener {
            JumpToAgreementUtil.jumpH5Web(this, H5BrowserEntity("${GoOnlineKey.TEACHER_DETAIL}${bean?.t_id}"))
        }
    }

    private fun initListener() {
        findViewById<TitleBar>(R.id.pw_tb_title).setOnTitleBarListener(object : OnTitleBarListener {
            // The title bar's left button closes the screen.
            override fun onLeftClick(v: View?) {
                finish()
            }
        })
    }

    /***
     * 请求候补详情
     */
    private fun requestData() {
        // Called both for the first load and by the reload view's retry.
        mViewModel.requestVenueWaitingDetail(waitingId)
    }

    private fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        if (showReloadView) {
            findViewById<LoadStatusView>(R.id.loadview_pw).visibility = View.VISIBLE
            // The retry callback sends the detail request again; its result returns through the
            // same observer.
            findViewById<LoadStatusView>(R.id.loadview_pw).showErrorView(0, msg ?: this.getString(R.string.study_center_data_error)) {
                // 重新加载
                requestData()
            }
        } else {
            // GONE also frees the space the reload view held in the layout.
            findViewById<LoadStatusView>(R.id.loadview_pw).visibility = View.GONE
        }
    }
}
