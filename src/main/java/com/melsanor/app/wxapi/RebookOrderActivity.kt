/*
 * Shows the confirmation screen for rebooking an order and starts its WeChat payment.
 * initBundleAndData reads the goods id, appointment id and order type from the launching intent,
 * then requests order-confirm data. The orderConfirmData observer drives the rest of the page. It
 * shows the lesson, sets useScene and goodsNum through sceneSwitching, and works out the amount
 * due or refunded in initMoney. initMoney also calls checkRR, whose result fills the rebook and
 * refund tips. The pay button passes goodsId, goodsNum and appointId to WXPayManager, and its
 * callbacks on this activity clear the loading state. The payment result arrives as an EventBus
 * MessageEvent, which goes to onResp; on success that opens the success screen.
 */
package com.melsanor.app.wxapi

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.melsanor.app.business.R
import com.melsanor.app.business.home.main.ApmSuccessActivity
import com.melsanor.app.business.login.entity.CheckRREntiy
import com.melsanor.app.business.login.entity.OrderConfirmEntity
import com.melsanor.app.business.login.presenter.OrderConfirmVm
import com.melsanor.app.business.study.study.utils.LessonConfigType
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.business.browser.agent.WebAgent
import com.melsanor.app.common.business.browser.helper.FragmentListener
import com.melsanor.app.common.business.test.MessageEvent
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.common.util.JumpToAgreementUtil
import com.melsanor.app.common.util.WeekUtils
import com.melsanor.app.lib.commui.dialog.bottom.ChangeBottomDialog
import com.melsanor.app.lib.commui.dialog.bottom.config.LinkMovementClickMethod
import com.melsanor.app.lib.commui.widget.LoadStatusView
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.commui.widget.bar.TitleBar
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.interfaces.route.EventBusKey
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesDisplayUtil
import com.melsanor.app.lib.utils.XesStatusBar
import com.melsanor.app.pay.wx.WXPayManager
import com.melsanor.app.pay.wx.common.WXConstants
import com.melsanor.app.pay.wx.dto.OrderNum
import com.tencent.mm.opensdk.modelbase.BaseResp

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the pay-manager listener so that WXPayManager can report order creation and payment
 * steps back to this screen.
 */
class RebookOrderActivity : BaseVmActivity<OrderConfirmVm>(), FragmentListener,
    WXPayManager.OnWXPayManagerLis {
    override fun process(webAgent: WebAgent) {
    }

    companion object {
        /**
         * Puts the three extras under the keys that initBundleAndData reads back. A null goods_id
         * or appointId is read there as an empty string, and a missing order_type becomes -1.
         */
        fun open(context: Context, goods_id: String?, appointId: String?, order_type: Int) {
            val intent = Intent(context, RebookOrderActivity::class.java)
            intent.putExtra("goods_id", goods_id)
            intent.putExtra("appointId", appointId)
            intent.putExtra("order_type", order_type)
            context.startActivity(intent)
        }
    }

    /**
     * Both are assigned in initBundleAndData during onCreate; reading either one before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var goodsId: String
    private lateinit var appointId: String
    /**
     * Created on the first successful lesson-config response and reused afterwards, so later
     * responses only replace its data and click handler.
     */
    var bottomDialog: ChangeBottomDialog? = null

    /**
     * Quantity sent with addOrder. Scene 1 sets it to 1, and scene 2 with an appointment id sets
     * it to the server's goods_num; otherwise it keeps its previous value, which starts at 0.
     */
    private var goodsNum = 0
    /**
     * Mirrors lesson_info.use_scene for scenes 1 and 2. initChangeAndQuitTips uses it to pick the
     * online or the offline dropout-and-change config.
     */
    private var useScene = "1"
    private var orderType = -1
    private var goodsType =""
    private var totalPrice=""
    private var lessonId=""
    /**
     * Set by addOrderDataSuccess and passed on to ApmSuccessActivity together with orderType.
     */
    private var orderNum=""

    override fun useEvent(): Boolean {
        return true
    }

    /**
     * Runs on the main thread because onResp shows toasts and may start an activity. Only
     * WX_PAY_REBOOK_ORDER events are handled, and their data is converted to an Int and read as
     * the SDK error code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event.key == EventBusKey.WX_PAY_REBOOK_ORDER) {
            onResp(event.data.toInt())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rebook_order)
        XesStatusBar.setStatusBar(this, true, Color.WHITE, false)
        initBundleAndData()
    }

    override fun startObserve() {
        super.startObserve()
        // Only failures of this check reach the user, as a centered toast.
        mViewModel.checkApmData.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    it.data?.appointment_leave_num
                }

                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    ToastUtils.showCenterShort(it.msg)
                }

                else -> {
                }
            }
        }
        // Each successful config load refills the shared dialog and shows it. Both buttons dismiss
        // it, and a link click also opens the URL through JumpToAgreementUtil.
        mViewModel.lessonConfigData.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    if (bottomDialog == null) {
                        bottomDialog = ChangeBottomDialog(this)
                    }
                    bottomDialog?.setData(it.data)
                    bottomDialog?.setOnClickLis(object : ChangeBottomDialog.OnClickLis {
                        override fun onOk() {
                            bottomDialog?.dismiss()
                        }

                        override fun onLinkClick(url: String) {
                            bottomDialog?.dismiss()
                            JumpToAgreementUtil.jumpWeb(this@RebookOrderActivity, url)
                        }
                    })
                    bottomDialog?.show()
                }

                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    ToastUtils.showCenterShort(it.msg)
                }

                else -> {
                }
            }
        }
        // A successful rebook/refund check updates the two tip labels and wires the notice click.
        mViewModel.checkRREntiyData.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    initChangeAndQuitTips(it.data)
                }

                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    ToastUtils.showCenterShort(it.msg)
                }

                else -> {
                }
            }
        }
        // Every emission resets the title text. Success fills the page and wires the pay button;
        // failure shows the reload view, whose retry calls requestData again.
        mViewModel.orderConfirmData.observe(this) {
            findViewById<TitleBar>(R.id.order_confirm_tb_title).setTitle(R.string.confirm_order_title)
            findViewById<TitleBar>(R.id.order_confirm_tb_title).setTitleBold()
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    showOrHideReloadView(false)
                    // A success that carries null data keeps the reload view hidden and leaves the
                    // page unfilled.
                    it.data ?: return@observe
                    val bean = it.data as OrderConfirmEntity
                    XesImageLoader.loadRoundCornerImage(
                        findViewById(R.id.order_confirm_content_iv_img),
                        this,
                        bean.goods_img ?: "",
                        XesDisplayUtil.dp2px(6f),
                        0,
                        0
                    )
                    findViewById<TextView>(R.id.order_confirm_content_tv_title).text =
                        bean.lesson_info.lesson_name
                    // The time label is the month/day/week form of class_day, parsed with the
                    // yyyy/MM/dd pattern, followed directly by class_time with no separator.
                    sceneSwitching(
                        bean, WeekUtils.getMDAndWeek(
                            bean.lesson_info.class_day, "yyyy/MM/dd"
                        ) + bean.lesson_info.class_time
                    )
                    // These must be set before initMoney runs, because initMoney passes lessonId
                    // and goodsType to checkRR.
                    totalPrice=bean.total_price
                    lessonId=bean.lesson_info.lesson_id
                    goodsType=bean.goods_type
                    initProtocol()
                    findViewById<TextView>(R.id.order_confirm_total_price).text =
                        String.format("¥%s", bean.total_price)
                    initMoney(bean)
                    // The button stays disabled with a loading dialog until a pay-manager callback
                    // enables it again, which blocks a second addOrder while one is pending. The
                    // two middle arguments are passed as empty strings.
                    findViewById<TextView>(R.id.order_confirm_bottom_pay).setOnClickListener {
                        showDialogLoading("提交中...")
                        findViewById<TextView>(R.id.order_confirm_bottom_pay).isEnabled=false
                        WXPayManager.instance.addOrder(goodsId,goodsNum,"","",appointId,this)
                    }
                }

                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    showOrHideReloadView(true, it.msg)
                }

                else -> {
                }
            }
        }
    }

    /**
     * Scene 1 hides the location and party-size rows and fixes goodsNum at 1. Scene 2 shows the
     * stadium name and the size row, and selects a size only when an appointment id is present.
     * Any other scene value sets only the time and teacher texts.
     */
    @SuppressLint("SetTextI18n")
    private fun sceneSwitching(bean: OrderConfirmEntity, classDayTime: String) {
        val item = bean.lesson_info
        //切换时间
        findViewById<TextView>(R.id.order_confirm_tv_time).text = classDayTime
        //显示的对应老师姓名
        findViewById<TextView>(R.id.order_confirm_content_tv_tea).text =
            String.format("%s", bean.lesson_info.teacher_name)
        if (item.use_scene == "1") {
            useScene = "1"
            findViewById<ImageView>(R.id.order_confirm_content_iv_cls_type).setImageResource(R.drawable.icon_apm_cd_cls_type1)
            findViewById<TextView>(R.id.order_confirm_tv_location_l).visibility = View.GONE
            findViewById<TextView>(R.id.order_confirm_tv_location).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.order_confirm_cl_number_of_apm).visibility =
                View.GONE
            findViewById<View>(R.id.order_confirm_v_line).visibility = View.GONE
            goodsNum = 1
        } else if (item.use_scene == "2") {
            useScene = "2"
            findViewById<ImageView>(R.id.order_confirm_content_iv_cls_type).setImageResource(R.drawable.icon_apm_cd_cls_type2)
            findViewById<TextView>(R.id.order_confirm_tv_location_l).visibility = View.VISIBLE
            findViewById<TextView>(R.id.order_confirm_tv_location).visibility = View.VISIBLE
            findViewById<TextView>(R.id.order_confirm_tv_location).text =
                bean.lesson_info.stadium_name
            findViewById<ConstraintLayout>(R.id.order_confirm_cl_number_of_apm).visibility =
                View.VISIBLE
            findViewById<View>(R.id.order_confirm_v_line).visibility = View.VISIBLE


            if (appointId.isNotEmpty()) {
                // The server's goods_num decides which of the three party-size buttons is
                // highlighted.
                changeChangeApmStatus(bean.goods_num.toInt())
            }


        }
    }

    /**
     * Resets the three labels and stores the count in the field. It then highlights the matching
     * button and draws the other two dotted. For a count outside 1 to 3, the buttons keep their
     * previous look, but goodsNum still takes the value.
     */
    private fun changeChangeApmStatus(goodsNum: Int=0) {
        //初始化归位
        findViewById<TextView>(R.id.order_confirm_apm_number1).text = "1人"
        findViewById<TextView>(R.id.order_confirm_apm_number2).text = "2人"
        findViewById<TextView>(R.id.order_confirm_apm_number3).text = "3人"
        //根据可预约数量，设置选中项
        this.goodsNum=goodsNum

        when (goodsNum) {
            1 -> {
                val tv1 = findViewById<TextView>(R.id.order_confirm_apm_number1)
                selectBtn(tv1, true)
                val tv2 = findViewById<TextView>(R.id.order_confirm_apm_number2)
                setDottedRingBtn(tv2)
                val tv3 = findViewById<TextView>(R.id.order_confirm_apm_number3)
                setDottedRingBtn(tv3)
            }

            2 -> {
                val tv1 = findViewById<TextView>(R.id.order_confirm_apm_number1)
                setDottedRingBtn(tv1)
                val tv2 = findViewById<TextView>(R.id.order_confirm_apm_number2)
                selectBtn(tv2, true)
                val tv3 = findViewById<TextView>(R.id.order_confirm_apm_number3)
                setDottedRingBtn(tv3)

            }

            3 -> {
                val tv1 = findViewById<TextView>(R.id.order_confirm_apm_number1)
                setDottedRingBtn(tv1)
                val tv2 = findViewById<TextView>(R.id.order_confirm_apm_number2)
                setDottedRingBtn(tv2)
                val tv3 = findViewById<TextView>(R.id.order_confirm_apm_number3)
                selectBtn(tv3, true)
            }
        }
    }

    /**
     * Replaces any click listener with an empty one, so tapping a dotted button does nothing.
     */
    private fun setDottedRingBtn(tv: TextView) {
        tv.setBackgroundResource(R.drawable.shape_confirm_order_dotted_ring_btn)
        tv.setTextColor(Color.parseColor("#ffa6a9a8"))
        tv.setOnClickListener { }
    }

    /**
     * The green ring with white text marks the chosen count; false draws the plain outlined style
     * instead.
     */
    private fun selectBtn(tv: TextView, isSelected: Boolean) {
        if (isSelected) {
            tv.setBackgroundResource(R.drawable.shape_confirm_order_green_ring_btn)
            tv.setTextColor(Color.WHITE)
        } else {
            tv.setBackgroundResource(R.drawable.shape_confirm_order_line_ring_btn)
            tv.setTextColor(Color.parseColor("#ff6b706e"))
        }
    }

    /**
     * Makes three agreement names inside the fixed notice sentence clickable and underlined, each
     * opening its own agreement page. Each span ends at start plus the phrase length: 4 for the
     * two four-character names and 5 for the five-character one. A phrase that is not found
     * (indexOf gives -1), or that sits at index 0, gets no span.
     */
    private fun initProtocol() {
        val protocolText = "下单即表示同意示例平台退改签协议、用户协议和隐私政策"
        val protocolSpan = SpannableString(protocolText)
        var start = protocolText.indexOf("用户协议")
        if (start > 0) {
            protocolSpan.setSpan(
                CustomSpan(this, {
                    JumpToAgreementUtil.jumpWeb(this, "http://www.company.example/agreements/user.html")
                }, resources.getColor(R.color.COLOR_FFA6A9A8)), start, start + 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        start = protocolText.indexOf("隐私政策")
        if (start > 0) {
            protocolSpan.setSpan(
                CustomSpan(this, {
                    JumpToAgreementUtil.jumpWeb(this, "http://www.company.example/agreements/privacy.html")
                }, resources.getColor(R.color.COLOR_FFA6A9A8)), start, start + 4,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        start = protocolText.indexOf("退改签协议")

        if (start > 0) {
            protocolSpan.setSpan(
                CustomSpan(this, {
                    JumpToAgreementUtil.jumpWeb(this, "http://www.company.example/agreements/cnc.html")
                }, resources.getColor(R.color.COLOR_FFA6A9A8)), start, start + 5,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(R.id.order_confirm_pro).text = protocolSpan
        // The span clicks only fire with a link-handling movement method set. highlightColor sets
        // the tint drawn behind a link while it is pressed.
        findViewById<TextView>(R.id.order_confirm_pro).movementMethod =
            LinkMovementClickMethod.getInstance()
        findViewById<TextView>(R.id.order_confirm_pro).highlightColor =
            Color.parseColor("#FFA6A9A8")
    }

    /**
     * Sets the rebook label on the pay button, shows the money breakdown and decides whether the
     * result is a payment or a refund.
     */
    @SuppressLint("SetTextI18n")
    private fun initMoney(bean: OrderConfirmEntity) {
        findViewById<TextView>(R.id.order_confirm_bottom_pay).text = "立即改签"
        findViewById<ConstraintLayout>(R.id.order_confirm_money_cl).visibility = View.VISIBLE

        // Starts the rebook/refund check, whose result arrives later through the checkRREntiyData
        // observer.
        mViewModel.checkRR(lessonId,"",appointId,goodsType)
        val rebookPrice = bean.rebook_info.rebook_price
        //改签服务费
        findViewById<TextView>(R.id.order_confirm_rebook_price).text =
            String.format("¥%.2f", rebookPrice.toFloat())
        //已抵扣金额
        val deductPrice = bean.rebook_info.origin_order_deduct_price
        findViewById<TextView>(R.id.order_confirm_deduct_price).text =
            String.format("-¥%.2f", deductPrice.toFloat())
        // The amount is total plus rebook fee minus the deducted amount, each scaled by 100 and
        // then divided back as a Float. Example: total 99.00, fee 10.00 and deduction 120.00 give
        // (9900 + 1000 - 12000) / 100 = -11.0, so the refund labels are used and 11.00 is shown.
        var endPrice = (bean.total_price.toFloat()*100 + rebookPrice.toFloat() *100 - deductPrice.toFloat()*100)/100
        //实付款正负数
        if (endPrice < 0) {
            findViewById<TextView>(R.id.order_confirm_heji_t).text = "退款："
            findViewById<TextView>(R.id.order_confirm_bottom_price_bottom_tips).text = "实际退款"
            // The sign only chooses the labels; the amount passed on is never negative.
            endPrice = -endPrice
        } else {
            findViewById<TextView>(R.id.order_confirm_heji_t).text = "合计："
            findViewById<TextView>(R.id.order_confirm_bottom_price_bottom_tips).text = "实际付款"
        }
        //最新实付款金额
        setEndPrice(endPrice.toString())
    }

    @SuppressLint("SetTextI18n")
    private fun setEndPrice(result: String) {
        // Parses the string again and rounds it to two decimals, so 11.0 shows as ¥11.00 in both
        // the summary line and the bottom bar.
        val price = String.format("%.2f", result.toFloat())
        val endPrice = String.format("¥%s", price)
        findViewById<TextView>(R.id.order_confirm_heji).text = endPrice
        findViewById<TextView>(R.id.order_confirm_bottom_price).text = endPrice
    }

    /**
     * Runs on each successful check. The notice click first re-shows any existing dialog, then
     * requests the config again, and a successful response shows the dialog with fresh data. A
     * null bean, or a flag other than 1, falls to the not-supported state for rebook and for
     * refund separately.
     */
    private fun initChangeAndQuitTips(bean: CheckRREntiy?) {
        findViewById<TextView>(R.id.order_confirm_content_tv_notice).setOnClickListener {
            bottomDialog?.apply {
                dismiss()
                show()
            }
            if (useScene == "1") {
                mViewModel.getLessonConfig(LessonConfigType.ONLINE_DROPOUT_AND_CHANGE_TYPE)
            } else {
                mViewModel.getLessonConfig(LessonConfigType.OFFLINE_DROPOUT_AND_CHANGE_TYPE)
            }

        }
        if (bean?.rebook == 1) {
            findViewById<TextView>(R.id.order_confirm_content_tv_change).text = "支持改签"
            var drawable = resources.getDrawable(R.drawable.icon_order_confirm_change_drop_out)
            // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
            // applied first.
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            );
            findViewById<TextView>(R.id.order_confirm_content_tv_change).setCompoundDrawables(
                drawable,
                null,
                null,
                null
            )
        } else {
            var drawable = resources.getDrawable(R.drawable.icon_order_confirm_change_drop_out_n)
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            );
            findViewById<TextView>(R.id.order_confirm_content_tv_change).setCompoundDrawables(
                drawable,
                null,
                null,
                null
            )
            findViewById<TextView>(R.id.order_confirm_content_tv_change).text = "不支持改签"
        }
        if (bean?.refund == 1) {
            var drawable = resources.getDrawable(R.drawable.icon_order_confirm_change_drop_out)
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            );
            findViewById<TextView>(R.id.order_confirm_content_tv_drop_out).setCompoundDrawables(
                drawable,
                null,
                null,
                null
            )
            findViewById<TextView>(R.id.order_confirm_content_tv_drop_out).text = "支持退课"
        } else {
            var drawable = resources.getDrawable(R.drawable.icon_order_confirm_change_drop_out_n)
            drawable.setBounds(
                0,
                0,
                drawable.minimumWidth,
                drawable.minimumHeight
            );
            findViewById<TextView>(R.id.order_confirm_content_tv_drop_out).setCompoundDrawables(
                drawable,
                null,
                null,
                null
            )
            findViewById<TextView>(R.id.order_confirm_content_tv_drop_out).text = "不支持退课"
        }
    }

    /**
     * Reads the extras, makes the title bar's left button close the screen and schedules the first
     * request.
     */
    private fun initBundleAndData() {
        goodsId = intent.getStringExtra("goods_id") ?: ""
        appointId = intent.getStringExtra("appointId") ?: ""
        orderType = intent.getIntExtra("order_type", -1)
        findViewById<TitleBar>(R.id.order_confirm_tb_title).setOnTitleBarListener(object :
            OnTitleBarListener {
            override fun onLeftClick(v: View) {
                finish()
            }
        })

        // Posting with a 10 ms delay on the root view runs the request on a later main-thread
        // message, after onCreate has returned.
        findViewById<ConstraintLayout>(R.id.order_confirm_root_cl).postDelayed({
            requestData()
        }, 10)
    }

    private fun requestData() {
        mViewModel.requestOrderConfirm(goodsId, appointId, orderType)
    }

    /**
     * Extends URLSpan with an empty URL so that a click goes to the given listener instead of URL
     * handling. The text is drawn in the given color with an underline.
     */
    class CustomSpan(
        private val context: Context,
        private val mOnClickListener: View.OnClickListener?,
        private val color: Int
    ) : URLSpan("") {
        override fun onClick(v: View) {
            mOnClickListener?.onClick(v)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = true
        }
    }

    private fun jumpApmSuccess() {
        ApmSuccessActivity.open(this, orderNum, orderType)
    }

    /**
     * Maps WeChat SDK error codes. ERR_OK opens the success screen and closes this one; a
     * communication error, a user cancel or any other code only shows a toast and leaves the page
     * open.
     */
    private fun onResp(errCode: Int) {
        println(">>>ww OrderConfirmActivity onResp code:$errCode")
        when (errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                //支付成功
                jumpApmSuccess()
                finish()
            }
            BaseResp.ErrCode.ERR_COMM -> {
                ToastUtils.showCenterShort("支付签名错误或appID未注册")
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                ToastUtils.showCenterShort("已取消支付")
            }
            else -> {
                ToastUtils.showCenterShort("微信支付失败")
            }
        }
    }

    /**
     * Only records the order number; the pay button stays disabled until a later pay callback.
     */
    override fun addOrderDataSuccess(bean: OrderNum?) {
        orderNum=bean!!.orderNum
    }

    /**
     * Order creation failed: shows the message and brings back the pay button so the user can try
     * again.
     */
    override fun addOrderDataFail(
        status: Int,
        errorMsg: String?
    ) {
        ToastUtils.showCenterShort(errorMsg)
        dismissDialogLoading()
        findViewById<TextView>(R.id.order_confirm_bottom_pay).isEnabled=true
    }

    /**
     * Only restores the button. Moving on for a paid order waits for the result that reaches
     * onResp.
     */
    override fun orderPaySuccess() {
        dismissDialogLoading()
        findViewById<TextView>(R.id.order_confirm_bottom_pay).isEnabled=true
    }

    override fun orderPayFail(status: Int, errorMsg: String?) {
        ToastUtils.showCenterShort(errorMsg)
        dismissDialogLoading()
        findViewById<TextView>(R.id.order_confirm_bottom_pay).isEnabled=true
    }

    /**
     * Goes straight to the success screen without a WeChat payment result, using whatever orderNum
     * holds at that moment.
     */
    override fun isFreeJumpApmSuccess() {
        jumpApmSuccess()
        finish()
    }

    /**
     * Sets the WeChat pay type held in WXConstants to REBOOK_ORDER before payment starts; every
     * screen that reads WXConstants shares this value.
     */
    override fun beginWxPay() {
        WXConstants.mWXPayType = WXConstants.WXPayType.REBOOK_ORDER
    }

    /**
     * On failure, shows the load view with the server message, or a default text when it is null;
     * its retry calls requestData. Passing false only hides the view.
     */
    fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        if (showReloadView) {
            findViewById<LoadStatusView>(R.id.load_view_rebook_order).visibility = View.VISIBLE
            findViewById<LoadStatusView>(R.id.load_view_rebook_order).showErrorView(
                0,
                msg ?: getString(R.string.study_center_data_error)
            ) {
                requestData()
            }
        } else {
            findViewById<LoadStatusView>(R.id.load_view_rebook_order).visibility = View.GONE
        }
    }

}
