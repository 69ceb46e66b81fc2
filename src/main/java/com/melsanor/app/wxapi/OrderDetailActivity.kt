/*
 * Shows one order's details, loaded by the order number passed in the intent, and lets the user
 * cancel or pay when the order's status allows it. onCreate reads the number and posts a request
 * to OrderDetailVm. startObserve then either fills the views from orderDetailData or shows the
 * reload view, and it also handles the result of a cancel request. Paying goes through
 * WXPayManager with this activity as the listener, and the final payment result arrives as a
 * main-thread MessageEvent that is routed to onResp. A cancel, a successful payment and
 * isFreeJumpApmSuccess all end in controlSuccess, which posts sticky refresh data and closes the
 * screen.
 */
package com.melsanor.app.wxapi

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.OrderDetailEntity
import com.melsanor.app.business.login.presenter.OrderDetailVm
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.business.test.MessageEvent
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.common.util.WeekUtils
import com.melsanor.app.lib.interfaces.route.EventBusKey
import com.melsanor.app.lib.commui.widget.LoadStatusView
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.commui.widget.bar.TitleBar
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesDataBus
import com.melsanor.app.lib.utils.XesDisplayUtil
import com.melsanor.app.lib.utils.XesStatusBar
import com.melsanor.app.pay.wx.WXPayManager
import com.melsanor.app.pay.wx.common.WXConstants
import com.melsanor.app.pay.wx.dto.OrderNum
import com.tencent.mm.opensdk.modelbase.BaseResp

import kotlinx.android.synthetic.main.activity_order_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderDetailActivity : BaseVmActivity<OrderDetailVm>(), WXPayManager.OnWXPayManagerLis {
    /**
     * Set in onCreate from the "order_num" extra, or to an empty string when the extra is absent.
     * Every detail, cancel and pay request uses it, so it has to be set before requestData runs.
     */
    private lateinit var orderNum:String

    companion object {
        /**
         * Puts the number under "order_num", the key onCreate reads back. A null number becomes an
         * empty string there.
         */
        fun open(context: Context, orderNum: String?) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("order_num", orderNum)
            context.startActivity(intent)
        }
    }
    /**
     * event.data is parsed to an Int and treated as the payment SDK error code. Handling it on the
     * main thread keeps the toasts and the finish in onResp on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Events with any other key are ignored, so they never reach onResp or close this screen.
        if (event.key == EventBusKey.WX_PAY_ORDER_DETAIL) {
            onResp(event.data.toInt())
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        XesStatusBar.setStatusBar(this, true, Color.parseColor("#fff5f5f5"), false)
        orderNum = intent.getStringExtra("order_num") ?:""
        initListener()
        // Posting the request to the root view runs it on a later main-thread pass, after onCreate
        // has returned, rather than inline; the 10 ms delay only pushes it slightly later.
        od_root_cl.postDelayed({ requestData() }, 10)
    }

    override fun startObserve() {
        super.startObserve()
        // A successful cancel shows a toast and calls controlSuccess, which finishes the activity.
        // ERROR and FAILURE show the server message. Any other status, such as loading, does
        // nothing.
        mViewModel.cancelOrderData.observe(this){
            when(it.status) {
                StateData.DataStatus.SUCCESS -> {
                    ToastUtils.showCenterShort("取消订单成功")
                    controlSuccess()
                }
                StateData.DataStatus.ERROR,
                StateData.DataStatus.FAILURE -> {
                    ToastUtils.showCenterShort(it.msg)
                }
                else -> { }
            }
        }
        // The title bar is configured on every emission, including errors, so it looks the same
        // whatever the load outcome.
        mViewModel.orderDetailData.observe(this) {
            od_tb_title.setTitle(R.string.order_detail_title)
            od_tb_title.setTitleBold()
            od_tb_title.setBackgroundColor(Color.parseColor("#fff5f5f5"))
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    showOrHideReloadView(false)
                    // Without a payload, the reload view stays hidden and the fields keep their
                    // layout defaults.
                    val bean = it.data ?: return@observe
                    order_confirm_content_iv_img?.let { imageView ->
                        XesImageLoader.loadRoundCornerImage(
                            imageView, this,
                            bean.goods_img ?: "",
                            XesDisplayUtil.dp2px(6f), 0
                        )
                    }
                    order_confirm_content_tv_title.text = bean.goods_name
                    // goods_type "3" takes the lesson layout with the coach, date and head count.
                    // "2" also shows the shipping address. Any other value gets the plain goods
                    // layout with a quantity.
                    if (bean.goods_type == "3"){
                        //私教
                        order_confirm_content_tv_tea.text = "教练：%s".format(bean.lesson_info?.teacher_name)
                        // The date text from WeekUtils, built with the "yyyy/MM/dd" pattern, is
                        // joined directly to class_time with no separator.
                        order_confirm_content_tv_ymd.text =
                            WeekUtils.getMDAndWeek(bean.lesson_info?.class_day,"yyyy/MM/dd") + bean.lesson_info?.class_time
                        od_apm_tv_person_num.text = "%s人".format(bean.goods_num)
                        // use_scene "1" hides both address rows. Any other value, null included,
                        // shows them and fills in address_detail. Because each branch sets
                        // visibility both ways, a reloaded detail replaces the earlier state.
                        if (bean.lesson_info?.use_scene == "1"){
                            order_confirm_content_iv_cls_type.setImageResource(R.drawable.icon_apm_cd_cls_type1)
                            order_confirm_content_tv_address_name.visibility = View.GONE
                            order_confirm_content_tv_address.visibility = View.GONE
                        }else{
                            order_confirm_content_iv_cls_type.setImageResource(R.drawable.icon_apm_cd_cls_type2)
                            order_confirm_content_tv_address_name.visibility = View.VISIBLE
                            order_confirm_content_tv_address.visibility = View.VISIBLE
                            order_confirm_content_tv_address.text = bean.lesson_info?.address_detail
                        }
                    }else{
                        if (bean.goods_type == "2") {
                            //显示收货地址
                            getId<ConstraintLayout>(R.id.od_cl_order_address).visibility = View.VISIBLE
                            order_confirm_address_tv_name_phone.text = "%s %s".format(bean.user_address.name,bean.user_address.phone)
                            order_confirm_address_tv_area_name_detail.text = "%s %s".format(bean.user_address.area_name,bean.user_address.detail)
                        }
                        // Clears the lesson-only fields and hides the lesson block. The divider is
                        // made INVISIBLE rather than GONE, so it still takes up its space in the
                        // layout.
                        order_confirm_content_tv_tea.text = ""
                        order_confirm_content_ll.visibility = View.GONE
                        order_confirm_content_v_line.visibility = View.INVISIBLE
                        order_confirm_content_iv_cls_type.setImageResource(0)
                        getId<TextView>(R.id.od_apm_tv_person_num_title).text = "数量"
                        getId<TextView>(R.id.od_apm_tv_person_num).text = "%s件".format(bean.goods_num)
                    }
                    // The price string is parsed as a Float and shown with two decimals, so "88"
                    // becomes "¥88.00".
                    getId<TextView>(R.id.od_apm_tv_total_price).text="¥" + "%.2f".format(bean.price.toFloat())

                    initOrderStatus(bean)

                    initMoney(bean)

                    od_phone.text = bean.phone
                    od_order_num.text = bean.order_num
                    od_order_create_time.text = bean.create_time

                    // The card tips row is shown only for non-empty text; both null and "" hide
                    // it.
                    if(TextUtils.isEmpty(bean.card_tips)) {
                        od_tv_card_tips.visibility = View.GONE
                    }
                    else{
                        od_tv_card_tips.visibility = View.VISIBLE
                        od_tv_card_tips.text = bean.card_tips
                    }

                }
                StateData.DataStatus.ERROR,
                StateData.DataStatus.FAILURE -> {
                    showOrHideReloadView(true, it.msg)
                }
                else -> {}
            }
        }

    }

    /**
     * Chooses between two money layouts based on whether rebook_info has a non-empty
     * origin_order_num. A plain order shows at most one discount row plus the total of real_price.
     * A rebooked order shows the rebook price and the deduction from the original order instead,
     * with missing values defaulting to "0".
     */
    private fun initMoney(bean: OrderDetailEntity) {
        if (bean.rebook_info?.origin_order_num.isNullOrEmpty()) {
            getId<ConstraintLayout>(R.id.od_apm_detail_cl).visibility = View.GONE
            // A coupon takes priority over rights: when discount_price is above zero, rights_name
            // is never shown. For example, "10.5" is shown as "-¥10.50".
            if (bean.discount_price.toFloat() > 0) {
                getId<ConstraintLayout>(R.id.od_apm_money_cl1).visibility = View.VISIBLE
                getId<TextView>(R.id.od_apm_tv_coupon_t).text="优惠券"
                getId<TextView>(R.id.od_apm_tv_coupon_price).text ="-¥" + "%.2f".format(bean.discount_price.toFloat())
            }else{
                if (!bean.rights_info?.rights_name.isNullOrEmpty()){
                    getId<ConstraintLayout>(R.id.od_apm_money_cl1).visibility = View.VISIBLE
                    getId<TextView>(R.id.od_apm_tv_coupon_t).text="权益"
                    getId<TextView>(R.id.od_apm_tv_coupon_price).text = "${bean.rights_info?.rights_name}"
                }else{
                    getId<ConstraintLayout>(R.id.od_apm_money_cl1).visibility = View.GONE
                }
            }
            getId<TextView>(R.id.od_apm_tv_sum_t).text = "合计："
            getId<TextView>(R.id.od_apm_tv_sum).text = "¥" + "%.2f".format(bean.real_price.toFloat())
        } else {
            getId<ConstraintLayout>(R.id.od_apm_detail_cl).visibility = View.VISIBLE
            getId<ConstraintLayout>(R.id.od_apm_money_cl1).visibility = View.GONE
            val rebookPrice = bean.rebook_info?.rebook_price ?: "0"
            getId<TextView>(R.id.order_apm_rebook_price).text = "¥" + "%.2f".format(rebookPrice.toFloat())
            val deductPrice = bean.rebook_info?.origin_order_deduct_price ?: "0"
            getId<TextView>(R.id.od_apm_deduct_price).text = "-¥" + "%.2f".format(deductPrice.toFloat())
            // In a rebooked order, a negative real_price is shown as a refund under the "退款："
            // label, so -12.3 becomes "¥12.30". Zero or a positive value is shown as the total.
            val sumPrice = bean.real_price.toFloat()
            if(sumPrice < 0) {
                getId<TextView>(R.id.od_apm_tv_sum_t).text = "退款："
                getId<TextView>(R.id.od_apm_tv_sum).text = "¥" + "%.2f".format(sumPrice * -1)
            }
            else {
                getId<TextView>(R.id.od_apm_tv_sum_t).text = "合计："
                getId<TextView>(R.id.od_apm_tv_sum).text = "¥" + "%.2f".format(sumPrice)
            }
        }
    }

    /**
     * The status name and description are shown as sent by the server. The status code then picks
     * the header colour and decides whether the cancel and pay buttons appear. Only "1" and "2"
     * show the buttons and attach their click listeners. "6" also shows the refund amount and
     * tips. Every other value, null included, hides the controls.
     */
    private fun initOrderStatus(bean: OrderDetailEntity) {
        od_tv_pay_status.text = bean.status_name
        od_tv_pay_instruction.text = bean.status_desc
        when(bean.status){
            "1","2" -> {
                getId<ConstraintLayout>(R.id.od_cl_pay).setBackgroundResource(R.color.color_ff7c9a92)
                od_ll_control_order.visibility = View.VISIBLE
                //取消订单
                getId<TextView>(R.id.od_tv_cancel_order).setOnClickListener {
                    mViewModel.requestCancelOrder(orderNum)
                }
                //立即支付
                getId<TextView>(R.id.od_tv_pay_order).setOnClickListener {
                    wxPayOrder()
                }
            }
            "3" -> {
                getId<ConstraintLayout>(R.id.od_cl_pay).setBackgroundResource(R.color.color_ff7c9a92)
                od_ll_control_order.visibility = View.GONE
            }
            "4" -> {
                getId<ConstraintLayout>(R.id.od_cl_pay).setBackgroundResource(R.color.color_ff8d9090)
                od_ll_control_order.visibility = View.GONE
            }
            "5" -> {
                getId<ConstraintLayout>(R.id.od_cl_pay).setBackgroundResource(R.color.color_ff8d9090)
                od_ll_control_order.visibility = View.GONE
            }
            "6" -> {
                getId<ConstraintLayout>(R.id.od_cl_pay).setBackgroundResource(R.color.color_ff8d9090)
                // The refund block is made visible only in this branch, and no other branch hides
                // it again.
                getId<ConstraintLayout>(R.id.od_cl_charge).visibility = View.VISIBLE
                getId<TextView>(R.id.od_charge_amount).text =
                    "¥" + "%.2f".format(bean.refund_price.toFloat())
                // 设置退款提示文字
                getId<TextView>(R.id.od_charge_amount_tips).text = bean.refund_tips
                od_ll_control_order.visibility = View.GONE
            }
            "7" -> {
                getId<ConstraintLayout>(R.id.od_cl_pay).setBackgroundResource(R.color.color_ff8d9090)
                od_ll_control_order.visibility = View.GONE
            }
            null -> {
                getId<ConstraintLayout>(R.id.od_cl_pay).setBackgroundResource(R.color.color_ff8d9090)
                od_ll_control_order.visibility = View.GONE
            }
            else -> {
                getId<ConstraintLayout>(R.id.od_cl_pay).setBackgroundResource(R.color.color_ff8d9090)
                od_ll_control_order.visibility = View.GONE
            }
        }
    }

    /**
     * Hides both action buttons, then posts sticky "refresh" data on two channels so that screens
     * observing them later still receive it. It then closes this activity.
     */
    private fun controlSuccess(){
        getId<TextView>(R.id.od_tv_cancel_order).visibility = View.GONE
        getId<TextView>(R.id.od_tv_pay_order).visibility = View.GONE
        XesDataBus.with("my_order_refresh").setStickyData("refresh")

        XesDataBus.with("home_apm_refresh").setStickyData("refresh")
        finish()
    }
    private fun initListener() {
        od_tb_title.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: View?) {
                finish()
            }
        })
    }

    private fun requestData() {
        mViewModel.requestOrderDetail(orderNum)
    }

    /**
     * Disables the pay button and shows the loading dialog before calling WXPayManager, so a
     * second tap cannot start another payment. orderPaySuccess or orderPayFail re-enables the
     * button. "100003" is passed through unchanged.
     */
    private fun wxPayOrder(){
        getId<TextView>(R.id.od_tv_pay_order).isEnabled = false
        showDialogLoading("提交中...")
        WXPayManager.instance.orderPay(orderNum, "100003", this)
    }

    /**
     * Only restores the button and dismisses the dialog. The outcome of the payment arrives later
     * through onMessageEvent and onResp.
     */
    override fun orderPaySuccess() {
        getId<TextView>(R.id.od_tv_pay_order).isEnabled = true
        dismissDialogLoading()
    }

    override fun orderPayFail(status: Int, errorMsg: String?) {
        ToastUtils.showCenterShort(errorMsg)
        getId<TextView>(R.id.od_tv_pay_order).isEnabled = true
        dismissDialogLoading()
    }

    /**
     * This screen takes no action on this callback or on addOrderDataFail below.
     */
    override fun addOrderDataSuccess(bean: OrderNum?) {

    }

    override fun addOrderDataFail(status: Int, errorMsg: String?) {

    }

    /**
     * Handled like a completed payment: the refresh data is posted and the screen closes.
     */
    override fun isFreeJumpApmSuccess() {
        controlSuccess()
    }

    override fun beginWxPay() {
        // Writes ORDER_DETAIL into the shared WXConstants.mWXPayType field at the moment the
        // payment begins, before any SDK reply arrives.
        WXConstants.mWXPayType = WXConstants.WXPayType.ORDER_DETAIL
    }

    private fun onResp(errCode: Int) {
        println(">>>ww  OrderDetailActivity onResp code:" + errCode)
        // ERR_OK closes the screen through controlSuccess. ERR_COMM and ERR_USER_CANCEL each get
        // their own toast. Any other code shows a generic failure toast and leaves the screen
        // open.
        when(errCode) {
            BaseResp.ErrCode.ERR_OK-> controlSuccess()
            BaseResp.ErrCode.ERR_COMM -> ToastUtils.showCenterShort("支付签名错误或appID未注册")
            BaseResp.ErrCode.ERR_USER_CANCEL -> ToastUtils.showCenterShort("已取消支付")
            else ->  ToastUtils.showCenterShort("微信支付失败")
        }

    }


    override fun useEvent(): Boolean {
        // Always returns true, which declares that this activity uses events; onMessageEvent is
        // its only @Subscribe method.
        return true
    }

    /**
     * 显示或隐藏加载失败界面
     */
    fun showOrHideReloadView(showReloadView: Boolean, msg: String?=null) {
        // On error, the load view shows the given message, or a string resource when msg is null.
        // Its retry action calls requestData again with the same orderNum. Passing false only
        // hides the view.
        if (showReloadView) {
            getId<LoadStatusView>(R.id.load_view_order_detail).visibility = View.VISIBLE
            getId<LoadStatusView>(R.id.load_view_order_detail).showErrorView(
                0,
                msg ?: getString(R.string.study_center_data_error)
            ) {
                requestData()
            }
        } else {
            getId<LoadStatusView>(R.id.load_view_order_detail).visibility = View.GONE
        }
    }

}
