/*
 * Shows the result screen after a course booking or waitlist request, then sells a membership card
 * from that screen. onCreate reads the order number and type, requestData asks VenueCourseVm for
 * the order details, and startObserve hands the result to initView or to the error view. orderType
 * 4 switches the wording to waitlist mode. A separate flow runs through EventBus: an H5 pay
 * request creates an order through WXPayManager, whose callbacks re-enable the pay image. A
 * success result, free or paid, is posted back as a MessageEvent carrying goodsIdCatsCard and
 * orderNum.
 */
package com.melsanor.app.business.home.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.OrderSuccessDetailsEntity
import com.melsanor.app.business.login.presenter.VenueCourseVm
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.business.h5.H5BrowserEntity
import com.melsanor.app.common.business.test.H5PayReq
import com.melsanor.app.common.business.test.H5PaySuccessReq
import com.melsanor.app.common.business.test.MessageEvent
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.common.util.JumpToAgreementUtil
import com.melsanor.app.common.util.WeekUtils
import com.melsanor.app.lib.commui.widget.LoadStatusView
import com.melsanor.app.lib.commui.widget.bar.TitleBar
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.interfaces.route.GoOnlineKey
import com.melsanor.app.lib.route.XesRoute
import com.melsanor.app.lib.util.GsonUtils
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesDataBus
import com.melsanor.app.lib.utils.XesDisplayUtil
import com.melsanor.app.lib.utils.XesStatusBar
import com.melsanor.app.pay.wx.WXPayManager
import com.melsanor.app.pay.wx.common.WXConstants
import com.melsanor.app.pay.wx.dto.OrderNum
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ApmSuccessActivity:BaseVmActivity<VenueCourseVm>(), WXPayManager.OnWXPayManagerLis {

    /**
     * Goods id and quantity from the last H5 pay request; goodsIdCatsCard is echoed back in the
     * success event.
     */
    private var goodsNumCatsCard = 0
    /**
     * Starts as the booking order from the intent; addOrderDataSuccess replaces it with the card
     * order number, which requestData and paySuccessAndJump then both use.
     */
    private var orderNum = ""
    /**
     * 4 means waitlist mode; -1 is the default when the caller passes nothing.
     */
    private var orderType = -1
    private var goodsIdCatsCard = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        XesStatusBar.setStatusBar(this, true, -1, false)
        setContentView(R.layout.activity_apm_success)
        // Posts sticky "refresh" values on the two appointment channels so that screens observing
        // those keys can reload the new booking.
        XesDataBus.with("my_apm_refresh").setStickyData("refresh")
        XesDataBus.with("home_apm_refresh").setStickyData("refresh")
        // Must run after setContentView, because it looks up the title bar in the inflated layout.
        initListener()

        orderNum = intent.getStringExtra("orderNum") ?: ""
        orderType = intent.getIntExtra("orderType", -1)
        // Runs only after orderNum is read; the reply arrives through the LiveData observed in
        // startObserve.
        requestData()
    }

    private fun requestData() {
        mViewModel.orderSuccessDetails(orderNum)
    }

    override fun startObserve() {
        super.startObserve()
        // Loading and other statuses fall into the empty else branch, so the screen keeps its
        // current state until SUCCESS, FAILURE or ERROR.
        mViewModel.orderSuccessDetailsEntityData.observe(this){
            when(it.status){
                StateData.DataStatus.SUCCESS->{
                    showOrHideReloadView(false)
                    initView(it.data)
                }

                StateData.DataStatus.FAILURE,StateData.DataStatus.ERROR->{
                    showOrHideReloadView(true,it.msg)
                }

                else->{

                }

            }
        }
    }

    /**
     * Every field is read through safe calls, so a null bean leaves texts empty and loads an empty
     * image URL instead of throwing.
     */
    private fun initView(bean: OrderSuccessDetailsEntity?){
        if (orderType == 4) {
            findViewById<TitleBar>(R.id.apm_success_tb_title).setTitle("候补成功")
            findViewById<TextView>(R.id.apm_success_top_title).text = bean?.lesson_info?.title
        } else {
            findViewById<TitleBar>(R.id.apm_success_tb_title).setTitle(bean?.lesson_info?.title)
            findViewById<TextView>(R.id.apm_success_top_title).text = bean?.lesson_info?.title
        }
        findViewById<TitleBar>(R.id.apm_success_tb_title).setTitleBold()


        XesImageLoader.loadRoundCornerImage(findViewById(R.id.apm_success_content_iv_img),
            this,
            bean?.goods_img ?: "",
            XesDisplayUtil.dp2px(6F),0,0)

        // Joins the month/day/weekday text built from class_day with class_time, with no
        // separator.
        val time = WeekUtils.getMDAndWeek(bean?.lesson_info?.class_day,"yyyy/MM/dd") + bean?.lesson_info?.class_time
        findViewById<TextView>(R.id.apm_success_content_tv_title).text = bean?.lesson_info?.lesson_name
        findViewById<TextView>(R.id.apm_success_content_tv_tea).text = String.format("%s",bean?.lesson_info?.teacher_name)
        findViewById<TextView>(R.id.apm_success_content_tv_time).text = time

        findViewById<TextView>(R.id.apm_success_bottom_see).visibility = View.VISIBLE
        if (orderType == 4) {
            findViewById<TextView>(R.id.apm_success_bottom_see).text = "查看我的候补"
        } else {
            findViewById<TextView>(R.id.apm_success_bottom_see).text = "查看我的预约"
        }
        // pos picks the list opened on the my-appointments page: 1 when orderType is 4, otherwise
        // 0.
        findViewById<TextView>(R.id.apm_success_bottom_see).setOnClickListener {
            val bundle = Bundle()
            if (orderType == 4) {
                bundle.putInt("pos", 1)
            } else {
                bundle.putInt("pos", 0)
            }
            XesRoute.getInstance().navigation("/home_me/my_apm", bundle)
        }

        findViewById<TextView>(R.id.apm_success_bottom_continue).visibility = View.VISIBLE
        findViewById<TextView>(R.id.apm_success_bottom_continue).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("index", 0)
            // equals on the nullable String gives false for a null use_scene, so isShowVenue is
            // true only for the exact value "2".
            bundle.putBoolean("isShowVenue", bean?.lesson_info?.use_scene.equals("2"))
            XesRoute.getInstance()
                .navigation("/home/main_activity", bundle)
        }

        // use_scene "1" hides both location views; any other value, null included, shows them and
        // fills in stadium_name.
        if (bean?.lesson_info?.use_scene == "1") {
            if (orderType == 4) {
                // In waitlist mode the tip shows the queue size, the user's place and the deadline
                // text followed by waiting_long_time.
                findViewById<TextView>(R.id.apm_success_top_tips).text = String.format("当前候补%d位，您是第%d位\n候补截止时间为：%s%s",bean?.waiting_info?.waiting_total,bean?.waiting_info?.waiting_order,bean?.waiting_info?.waiting_dead_time,bean?.waiting_info?.waiting_long_time)
            } else {
                findViewById<TextView>(R.id.apm_success_top_tips).text = bean?.lesson_info?.tips
            }
            findViewById<TextView>(R.id.order_confirm_tv_location_l).visibility = View.GONE
            findViewById<TextView>(R.id.order_confirm_tv_location).visibility = View.GONE
        } else {
            if (orderType == 4) {
                findViewById<TextView>(R.id.apm_success_top_tips).text = String.format("当前候补%d位，您是第%d位\n候补截止时间为：%s%s",bean?.waiting_info?.waiting_total,bean?.waiting_info?.waiting_order,bean?.waiting_info?.waiting_dead_time,bean?.waiting_info?.waiting_long_time)
            } else {
                findViewById<TextView>(R.id.apm_success_top_tips).text = bean?.lesson_info?.tips
            }
            findViewById<TextView>(R.id.order_confirm_tv_location_l).visibility = View.VISIBLE
            findViewById<TextView>(R.id.order_confirm_tv_location).visibility = View.VISIBLE
            findViewById<TextView>(R.id.order_confirm_tv_location).text = bean?.lesson_info?.stadium_name
        }

        // 会员权益
        initRightsInfo(bean)
    }

    /**
     * 会员信息
     */
    private fun initRightsInfo(bean: OrderSuccessDetailsEntity?){
        // The whole member block is shown only when rights_id is non-empty. A null bean or
        // rights_info counts as empty, so the block is hidden.
        if (!bean?.rights_info?.rights_id.isNullOrEmpty()) { // 会员专享
            findViewById<ConstraintLayout>(R.id.apm_success_cl_middle_top).visibility = View.VISIBLE
            val days = bean?.rights_info?.rights_rest_number
            val params = findViewById<ImageView>(R.id.apm_success_middle_iv_pay).layoutParams as ConstraintLayout.LayoutParams
            // rights_rest_number is a string; null, empty or "0" takes the renew layout. For
            // example, "3" takes the else branch and shows the used and remaining counts.
            if (days.isNullOrEmpty() || days == "0"){ // 非会员/已过期
                findViewById<TextView>(R.id.apm_success_middle_tv_renew_tips).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.apm_success_middle_ll_times1).visibility = View.GONE
                findViewById<TextView>(R.id.apm_success_middle_tv_renew_tips).text = bean?.rights_info?.title
                findViewById<TextView>(R.id.apm_success_middle_tv_day).text = bean?.rights_info?.tips
                findViewById<ImageView>(R.id.apm_success_middle_iv_pay).setImageResource(R.drawable.icon_apm_success_middle_renew)
                // Each branch sets its own margins for its own image, so both margins are written
                // on every pass.
                params.bottomMargin = XesDisplayUtil.dp2px(15F)
                params.rightMargin = XesDisplayUtil.dp2px(16F)
                // The click listener is attached only in this branch; the in-date branch leaves
                // whatever listener the image already has.
                initJumpH5Lis(bean)
            }else{ // 会员在有效期内
                findViewById<TextView>(R.id.apm_success_middle_tv_renew_tips).visibility = View.GONE
                findViewById<LinearLayout>(R.id.apm_success_middle_ll_times1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.apm_success_middle_tv_deduction_v).text = bean.rights_info?.rights_use_number
                findViewById<TextView>(R.id.apm_success_middle_tv_surplus_v).text = bean.rights_info?.rights_rest_number
                findViewById<TextView>(R.id.apm_success_middle_tv_day).text = String.format("有效期至%s，还有%s天",bean?.rights_info?.end_time,bean?.rights_info?.rights_rest_days)
                findViewById<ImageView>(R.id.apm_success_middle_iv_pay).setImageResource(R.drawable.icon_apm_success_middle_pay)
                params.bottomMargin = XesDisplayUtil.dp2px(18F)
                params.rightMargin = XesDisplayUtil.dp2px(15F)
            }
            // Assigning the modified params back is what applies the new margins to the view.
            findViewById<ImageView>(R.id.apm_success_middle_iv_pay).layoutParams = params
        } else {
            findViewById<ConstraintLayout>(R.id.apm_success_cl_middle_top).visibility = View.GONE
        }
    }

    /**
     * Opens the card purchase page in the H5 browser with use_scene=2 appended as a query
     * parameter.
     */
    private fun initJumpH5Lis(bean: OrderSuccessDetailsEntity?){
        findViewById<ImageView>(R.id.apm_success_middle_iv_pay).setOnClickListener {
            JumpToAgreementUtil.jumpH5Web(
                this,
                H5BrowserEntity(GoOnlineKey.PANDA_CARD + "?use_scene=2"))
        }
    }

    /**
     * Back closes this screen directly and consumes the key; other keys go to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun initListener() {
        // Hides the title bar's left view, which leaves the back key and the two bottom buttons as
        // the ways out of the screen.
        val leftView: View = findViewById<TitleBar>(R.id.apm_success_tb_title).getLeftView()
        leftView.visibility = View.GONE
    }

    /**
     * Called on the main thread for every MessageEvent; only the two keys below are handled, and
     * all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Disables the pay image until a WXPayManager callback re-enables it, so repeated taps
        // cannot create a second order. The H5 payload is parsed into H5PayReq, and the goods
        // fields are kept for the success event.
        if (event.key == "xxf_native_pay_req") {
            showDialogLoading("提交中...")
            findViewById<ImageView>(R.id.apm_success_middle_iv_pay).isEnabled = false
            val req = GsonUtils.fromJson(event.data, H5PayReq::class.java)
            goodsIdCatsCard = req.goods_id
            goodsNumCatsCard = req.goods_num
            WXPayManager.instance
                .addOrder(goodsIdCatsCard, goodsNumCatsCard, "", "", "", this)
        } else if (event.key == "WX_PAY_APM_SUCCESSR") {
            onResp(Integer.parseInt(event.data))
        }
    }

    companion object {
        /**
         * Passes the order number and type as extras; orderType defaults to -1, which gives the
         * booking wording, and 4 selects waitlist mode.
         */
        fun open(
            context: Context,
            orderNum: String,
            orderType: Int = -1
        ) {
            val intent = Intent(context, ApmSuccessActivity::class.java)
            val bundle = Bundle()
            bundle.putString("orderNum", orderNum)
            bundle.putInt("orderType", orderType)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun addOrderDataSuccess(bean: OrderNum?) {
        orderNum = bean?.orderNum ?: ""
    }

    /**
     * Each failure or completion callback clears the loading dialog and re-enables the pay image
     * disabled in onMessageEvent.
     */
    override fun addOrderDataFail(status: Int, errorMsg: String?) {
        ToastUtils.showCenterShort(errorMsg)
        dismissDialogLoading()
        findViewById<ImageView>(R.id.apm_success_middle_iv_pay).isEnabled = true
    }

    override fun orderPaySuccess() {
        dismissDialogLoading()
        findViewById<ImageView>(R.id.apm_success_middle_iv_pay).isEnabled = true
    }

    override fun orderPayFail(status: Int, errorMsg: String?) {
        ToastUtils.showCenterShort(errorMsg)
        dismissDialogLoading()
        findViewById<ImageView>(R.id.apm_success_middle_iv_pay).isEnabled = true
    }

    /**
     * A free order skips WeChat payment and reports success straight away.
     */
    override fun isFreeJumpApmSuccess() {
        paySuccessAndJump()
    }

    override fun beginWxPay() {
        // Sets the shared pay-type value to 5 before payment begins.
        WXConstants.mWXPayType = 5
    }

    /**
     * Maps WeChat result codes: 0 reports success, -1 shows the signature/appID message, -2 shows
     * cancelled, and anything else, such as -3, shows a generic failure.
     */
    private fun onResp(errCode: Int) {
        println(">>>ww OrderConfirmActivity onResp code:" + errCode)
        if (errCode == -2) {
            ToastUtils.showCenterShort("已取消支付")
        } else if (errCode == -1) {
            ToastUtils.showCenterShort("支付签名错误或appID未注册")
        } else if (errCode == 0) {
            paySuccessAndJump()
        } else {
            ToastUtils.showCenterShort("微信支付失败")
        }
    }

    /**
     * Always true; onMessageEvent only receives events while the activity is registered on the
     * default EventBus.
     */
    override fun useEvent(): Boolean {
        return true
    }

    private fun paySuccessAndJump(){
        // Builds the reply from goodsIdCatsCard and the current orderNum, which is the card order
        // number once addOrderDataSuccess has run, and posts it as JSON under the response key.
        val res = H5PaySuccessReq(goodsIdCatsCard, orderNum)
        EventBus.getDefault().post(MessageEvent("xxf_native_pay_response", GsonUtils.toJson(res)))
    }

    /**
     * Shows the load view over the content on failure, using the server message or a default
     * string; its retry action calls requestData again with the current orderNum.
     */
    fun showOrHideReloadView(
        showReloadView: Boolean,
        msg: String? = null
    ) {
        if (showReloadView) {
            findViewById<LoadStatusView>(R.id.load_view_apm_success).visibility = View.VISIBLE
            findViewById<LoadStatusView>(R.id.load_view_apm_success).showErrorView(
                errorMsg = msg ?: getString(R.string.study_center_data_error)
            ) {
                requestData()
            }
        } else {
            findViewById<LoadStatusView>(R.id.load_view_apm_success).visibility = View.GONE
        }
    }
}
