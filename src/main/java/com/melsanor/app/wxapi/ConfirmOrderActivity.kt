/*
 * Drives the order confirmation screen: it loads the order for the goods id and order type passed
 * in the intent, then renders the lesson, price, discounts and rebook/refund terms, and submits
 * the order through WXPayManager. Every server result arrives through an OrderConfirmVm LiveData
 * observed in startObserve. User choices (booking count, coupon or rights, waiting time) live in
 * fields and are sent back through reqOrderCalculate and refreshCheckRR, and those results
 * re-render the price. The pay button acts only after the activity-recommend response has set
 * carCardStatus. Payment outcomes come back as WXPayManager callbacks and as EventBus
 * MessageEvents, and both end in paySuccessAndJump.
 */
package com.melsanor.app.wxapi

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.URLSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.melsanor.app.business.R
import com.melsanor.app.business.home.dialog.ConfirmOrderCouponDialog
import com.melsanor.app.business.home.dialog.ConfirmOrderInterestsDialog
import com.melsanor.app.business.home.main.ApmSuccessActivity
import com.melsanor.app.business.login.entity.CheckRREntiy
import com.melsanor.app.business.login.entity.DiscountInfoBean
import com.melsanor.app.business.login.entity.GoodsCouponBean
import com.melsanor.app.business.login.entity.GoodsCouponListEntity
import com.melsanor.app.business.login.entity.LessonRightsBean
import com.melsanor.app.business.login.entity.LessonRightsListEntity
import com.melsanor.app.business.login.entity.OrderConfirmEntity
import com.melsanor.app.business.login.entity.WaitingTimeLongBean
import com.melsanor.app.business.login.presenter.OrderConfirmVm
import com.melsanor.app.business.study.study.utils.LessonConfigType
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.business.browser.agent.WebAgent
import com.melsanor.app.common.business.browser.helper.FragmentListener
import com.melsanor.app.common.business.h5.H5BrowserEntity
import com.melsanor.app.common.business.test.H5PayReq
import com.melsanor.app.common.business.test.H5PaySuccessReq
import com.melsanor.app.common.business.test.MessageEvent
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.common.user.ActivityRecommend
import com.melsanor.app.common.util.JumpToAgreementUtil
import com.melsanor.app.common.util.WeekUtils
import com.melsanor.app.lib.commui.dialog.bottom.ChangeBottomDialog
import com.melsanor.app.lib.commui.dialog.bottom.config.LinkMovementClickMethod
import com.melsanor.app.lib.commui.widget.LoadStatusView
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.commui.widget.bar.TitleBar
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.interfaces.route.EventBusKey
import com.melsanor.app.lib.interfaces.route.GoOnlineKey
import com.melsanor.app.lib.util.GsonUtils
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesDisplayUtil
import com.melsanor.app.lib.utils.XesStatusBar
import com.melsanor.app.pay.wx.WXPayManager
import com.melsanor.app.pay.wx.common.WXConstants
import com.melsanor.app.pay.wx.dto.OrderNum
import com.tencent.mm.opensdk.modelbase.BaseResp

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 下单页
 */
class ConfirmOrderActivity : BaseVmActivity<OrderConfirmVm>(), FragmentListener,
        WXPayManager.OnWXPayManagerLis {
    /**
     * Created on the first successful lessonConfigData emission and reused after that; each later
     * emission only replaces its data and click listener.
     */
    internal var bottomDialog: ChangeBottomDialog? = null
    /**
     * Assigned in initBundleAndData before any request is made, and empty when the intent has no
     * "goods_id" extra; reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var goodsId: String
    /**
     * Starts at 0. sceneSwitching sets it to 1 for use_scene "1", and changeApmStatus and its
     * button listeners set it from the remaining count. The current value goes to the calculate,
     * coupon-list, rights-list and addOrder requests.
     */
    private var goodsNum = 0        //商品数量（下单数量）
    /**
     * Quantity taken from the H5 pay request; used only by the addOrder call in onMessageEvent.
     */
    private var goodsNumCatsCard = 0
    /**
     * -1 when the intent has no "order_type" extra. The value 4 changes the booking-count rules,
     * shows the waiting block and picks the pay button text in setEndPrice.
     */
    private var orderType = -1        //下单类型, 4 候补
    /**
     * Created on first use and kept for reuse, like interestsDialog below.
     */
    private var couponDialog: ConfirmOrderCouponDialog? = null
    private var interestsDialog: ConfirmOrderInterestsDialog? = null
    /**
     * Only one of userCouponId and userRightsId is set by a user pick, because each dialog's item
     * click clears the other; an empty string means none is applied.
     */
    private var userCouponId = ""
    private var userRightsId = ""
    /**
     * Filled by addOrderDataSuccess and handed to the success screen or to the H5 response; stays
     * empty if the order bean is null.
     */
    private var orderNum = ""       //订单id，唤起微信返回bean获取到的
    private var totalPrice = ""      //课程原价格
    /**
     * Defaults to "0" so that setEndPrice can parse it when showOrHideCatsCard runs before any
     * price has arrived.
     */
    private var pay_price = "0"      //实付价格
    private var goodsType = ""      //商品类型
    /**
     * -1 until initAlternateCls stores the id of the chosen waiting_time_long entry; it goes to
     * addOrder only on the normal pay path.
     */
    private var checkTimeLongId = -1      //候补选择时间id
    private var lessonId = ""      //课程id
    /**
     * While this is -1 the pay click only shows a toast, and setEndPrice writes no text for
     * waiting orders; showOrHideCatsCard is the only place that sets it to 0 or 1.
     */
    private var carCardStatus = -1       //猫砂卡状态 -1:没获取到，等待  0:不可购买 1:可购买
    /**
     * Updated by sceneSwitching. It picks the lesson-config type in initChangeAndQuitTips and the
     * use_scene query value of the card URL.
     */
    private var useScene = "1"      //场景
    /**
     * A "<remaining>_<selected>" code such as "3_2" (three or more left, two chosen).
     * reqOrderCalculate stores it and setApmStatus replays it once the calculation succeeds.
     */
    private var clickApmStatus = ""  //点击预约人数后，传递预约人数过来
    private var goodsIdCatsCard = ""       //h5商品id
    /**
     * True only for an order started by the H5 request in onMessageEvent; paySuccessAndJump reads
     * it to choose between notifying H5 and opening the success screen.
     */
    private var isCatsCardPay = false       //是否是h5

    /**
     * No WebAgent handling is done on this screen.
     */
    override fun process(webAgent: WebAgent) {
    }

    override fun useEvent(): Boolean {
        return true
    }

    /**
     * Runs on the main thread and reacts to two keys; any other key is ignored. For the H5 key,
     * event.data is JSON parsed into H5PayReq and an order for that goods id is placed. For the WX
     * pay key, event.data holds the pay error code as text and goes to onResp.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        //h5
        if (event.key == "xxf_native_pay_req") {
            // The loader and the disabled button are undone only by addOrderDataFail, orderPayFail
            // or orderPaySuccess, which blocks double submission in the meantime.
            showDialogLoading("提交中...")
            findViewById<TextView>(R.id.order_confirm_bottom_pay).isEnabled = false
            val req: H5PayReq = GsonUtils.fromJson(event.data, H5PayReq::class.java)
            isCatsCardPay = true
            goodsIdCatsCard = req.goods_id
            goodsNumCatsCard = req.goods_num
            // Coupon and rights are passed empty and no orderType or checkTimeLongId is given, so
            // this order ignores the discounts chosen on this screen.
            WXPayManager.instance.addOrder(goodsIdCatsCard, goodsNumCatsCard, "", "","", this)
        } else if (event.key == EventBusKey.WX_PAY_CONFIRM_ORDER) {
            // toInt throws NumberFormatException if the event text is not an integer.
            onResp(event.data.toInt())
        }
    }

    /**
     * The content view must be set before initBundleAndData, because that method looks up the
     * title bar and root layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_order)
        XesStatusBar.setStatusBar(this, true, Color.WHITE, false)
        initBundleAndData()
    }

    /**
     * Dismisses a dialog that is already showing before filling it with the new list, so repeated
     * taps reuse one dialog instead of stacking copies. The current userRightsId is passed in so
     * the dialog can mark the active choice.
     */
    private fun showInterests(iBean: LessonRightsListEntity) {
        if (interestsDialog?.isShowing == true) {
            interestsDialog?.dismiss()
        }
        if (interestsDialog == null) {
            interestsDialog = ConfirmOrderInterestsDialog(this)
        }
        interestsDialog?.showInterests(
                iBean,
                userRightsId,
                object : ConfirmOrderInterestsDialog.OnConfirmOrderInterestsInterface {
                    override fun onInterestsNotUse() {
                        // After clearing the rights choice, the price is recalculated and the
                        // rebook/refund terms are re-queried, because checkRR sends userRightsId.
                        userRightsId = ""
                        reqOrderCalculate()
                        refreshCheckRR()
                    }

                    override fun onAvaiableInterestsItemClick(bean: LessonRightsBean) {
                        //优惠券和权益互斥，1条课只能用1个
                        userCouponId = ""
                        selectInterestsTips(bean)
                    }
                })
        interestsDialog?.show()
    }

    /**
     * Works the same way as showInterests, but for coupons; a coupon pick clears userRightsId.
     */
    private fun showCoupon(cBean: GoodsCouponListEntity) {
        if (couponDialog?.isShowing == true) {
            couponDialog?.dismiss()
        }
        if (couponDialog == null) {
            couponDialog = ConfirmOrderCouponDialog(this)
        }
        couponDialog?.showCoupon(
                cBean,
                userCouponId,
                object : ConfirmOrderCouponDialog.OnConfirmOrderCouponInterface {
                    override fun onCouponNotUse() {
                        // checkRR does not send the coupon id, but the terms are refreshed here
                        // too so both dialogs behave the same.
                        userCouponId = ""
                        reqOrderCalculate()
                        refreshCheckRR()
                    }

                    override fun onAvaiableCouponItemClick(bean: GoodsCouponBean) {
                        //优惠券和权益互斥，1条课只能用1个
                        userRightsId = ""
                        selectCouponTips(bean)
                    }
                })
        couponDialog?.show()
    }

    /**
     * Marks the bean checked on the list entity itself and sends the new id. The calculate
     * response then runs initCouponAndInterests, which replaces userRightsId with whatever id the
     * server returns as recommend.
     */
    private fun selectInterestsTips(bean: LessonRightsBean) {
        bean.check = true
        userRightsId = bean.user_rights_id
        reqOrderCalculate()
        refreshCheckRR()
    }

    /**
     * The coupon counterpart of selectInterestsTips; here too the calculate response decides the
     * final userCouponId.
     */
    private fun selectCouponTips(bean: GoodsCouponBean) {
        bean.check = true
        userCouponId = bean.userCouponId
        reqOrderCalculate()
        refreshCheckRR()
    }

    /**
     * Each observer branches on StateData status; statuses other than SUCCESS, FAILURE and ERROR
     * fall into empty else branches and change nothing.
     */
    override fun startObserve() {
        super.startObserve()
        // The SUCCESS payload is cast to ArrayList<String>, so a payload of any other type throws
        // ClassCastException; a failure hides the exercise pack.
        mViewModel.activityGetImgData.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    showOrHideExercisePack(it.data as ArrayList<String>)
                }

                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    showOrHideExercisePack(null)
                }
                else -> {
                }
            }
        }

        // is_recommend 1 shows the card (carCardStatus 1) and 2 hides it (carCardStatus 0). Any
        // other value leaves carCardStatus where it was, so at -1 the pay button keeps showing its
        // wait toast. Null data or a failure hides the card, which also unblocks paying.
        mViewModel.activityRecommendData.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    val data = it.data
                    if (data != null) {
                        if (data.is_recommend == 1) {
                            //展示
                            showOrHideCatsCard(false, data)
                        } else if (data.is_recommend == 2) {
                            //不展示
                            showOrHideCatsCard(true, data)
                        }
                    } else {
                        showOrHideCatsCard(true, null)
                    }
                }

                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    showOrHideCatsCard(true, null)
                }
                else -> {
                }
            }
        }

        //预约人数
        mViewModel.checkApmData.observe(this) {
            // A null payload counts as 0 remaining, which sets goodsNum to 0 and the code "0_0".
            // isCheckApm true makes changeApmStatus recalculate at once with the default
            // selection.
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    val apmLeaveNum = it.data?.appointment_leave_num ?: 0
                    changeApmStatus(apmLeaveNum, true)
                }
                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    ToastUtils.showCenterShort(it.msg)
                }
                else -> {
                }
            }
        }

        // On success, the button styles are replayed only when the recalculation came from a
        // booking-count change, since any other caller leaves clickApmStatus empty. Then the total
        // and the discount rows are re-rendered. On failure, status 2001 starts the same seat
        // refresh that addOrderDataFail uses.
        mViewModel.orderCalculateData.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    if (clickApmStatus.isNotEmpty()) {
                        setApmStatus()
                    }
                    val data = it.data
                    findViewById<TextView>(R.id.order_confirm_total_price).text = String.format("¥%s", data?.total_price)
                    initCouponAndInterests(data?.pay_price, data?.discount_info)
                }

                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    ToastUtils.showCenterShort(it.msg)
                    if (it.mStatus == 2001) {
                        //刷新人数
                        mViewModel.checkApm(lessonId, orderType)
                    }
                }
                else -> {
                }
            }
        }

        // Sets the data and listener on every success, then shows the dialog that
        // initChangeAndQuitTips already showed while the config was loading.
        mViewModel.lessonConfigData.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    val data = it.data
                    if (bottomDialog == null) {
                        bottomDialog = ChangeBottomDialog(this)
                    }
                    bottomDialog?.setData(data)
                    bottomDialog?.setOnClickLis(ConfirmOrderBottomDialogListener(this))
                    bottomDialog?.show()
                }
                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    ToastUtils.showCenterShort(it.msg)
                }
                else -> {
                }
            }
        }

        //可退可改
        mViewModel.checkRREntiyData.observe(this) {
            // The response drives the rebook and refund labels; a null payload on success shows
            // both as unsupported.
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    val data = it.data
                    initChangeAndQuitTips(data)
                }

                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    ToastUtils.showCenterShort(it.msg)
                }
                else -> {
                }
            }
        }

        // The loader is dismissed and the trigger re-enabled for every emission, before the status
        // check. A success with null data returns without opening the dialog.
        mViewModel.lessonRightsListData.observe(this) {
            dismissDialogLoading()
            findViewById<TextView>(R.id.order_confirm_interests_click).isEnabled = true
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    val data = it.data ?: return@observe
                    showInterests(data)
                }
                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    ToastUtils.showCenterShort(it.msg)
                }
                else -> {
                }
            }
        }

        // Works like the rights observer: the button is restored on any emission, and the dialog
        // opens only for non-null data.
        mViewModel.goodsCouponListData.observe(this) {
            dismissDialogLoading()
            findViewById<TextView>(R.id.order_confirm_coupon_click).isEnabled = true
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    val data = it.data ?: return@observe
                    showCoupon(data)
                }
                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    ToastUtils.showCenterShort(it.msg)
                }
                else -> {
                }
            }
        }

        // The title is set on every emission, including failures. On success the order of calls
        // matters: sceneSwitching sets useScene and goodsNum before catsCardHandler and
        // initWaitingOrder read them.
        mViewModel.orderConfirmData.observe(this) {
            findViewById<TitleBar>(R.id.order_confirm_tb_title).setTitle(R.string.confirm_order_title)
            findViewById<TitleBar>(R.id.order_confirm_tb_title).setTitleBold()
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    showOrHideReloadView(false)
                    val data = it.data ?: return@observe
                    //加载信息
                    XesImageLoader.loadRoundCornerImage(
                            findViewById(R.id.order_confirm_content_iv_img),
                            this,
                            data.goods_img ?: "",
                            XesDisplayUtil.dp2px(6f),
                            0,
                            0)
                    findViewById<TextView>(R.id.order_confirm_content_tv_title).text = data.lesson_info.lesson_name
                    val classDay = data.lesson_info.class_day
                    val classTime = data.lesson_info.class_time
                    // The date is formatted with the pattern "yyyy/MM/dd" and class_time is
                    // appended directly, with no separator.
                    val classDayTime = WeekUtils.getMDAndWeek(classDay, "yyyy/MM/dd") + classTime
                    sceneSwitching(data, classDayTime)
                    //use_scene为"1"时是线上课
                    catsCardHandler(data.lesson_info.use_scene == "1")
                    //候补课
                    if (orderType == 4) {
                        // For waiting orders the booking-count row comes from waiting_info instead
                        // of from sceneSwitching.
                        initWaitingOrder(data)
                    }
                    // These three must be assigned before initMoney, because its refreshCheckRR
                    // call sends lessonId and goodsType.
                    totalPrice = data.total_price
                    lessonId = data.lesson_info.lesson_id
                    goodsType = data.goods_type
                    initProtocol()
                    //左下角价格
                    findViewById<TextView>(R.id.order_confirm_total_price).text = String.format("¥%s", data.total_price)
                    // Also applies the server's recommended coupon or rights and requests the
                    // terms.
                    initMoney(data)

                    // The listener is replaced on every successful load, for example after a retry
                    // from the reload view. It reads the fields at click time, so the latest
                    // selection is what gets submitted.
                    findViewById<TextView>(R.id.order_confirm_bottom_pay).setOnClickListener {
                        //立即支付
                        if (carCardStatus == -1) {
                            //低概率在立即支付的时候，carCardStatus为-1  toast提示
                            ToastUtils.showCenterShort("请稍后...")
                            return@setOnClickListener
                        }
                        // A waiting order with the card offer available opens the H5 card page
                        // built from PANDA_CARD, useScene and goodsId, and places no order.
                        if (orderType == 4 && carCardStatus == 1) {
                            //候补课，并且可开通猫砂卡，跳转h5购买页面
                            val url = GoOnlineKey.PANDA_CARD + "?use_scene=" + useScene + "&goods_id=" + goodsId
                            JumpToAgreementUtil.jumpH5Web(this, H5BrowserEntity(url))
                            return@setOnClickListener
                        }
                        //点击支付按钮
                        showDialogLoading("提交中...")
                        findViewById<TextView>(R.id.order_confirm_bottom_pay).isEnabled = false
                        // Cleared so that a successful payment opens the success screen even if an
                        // earlier H5 order had set the flag.
                        isCatsCardPay = false

                        // Sends the current quantity, discount ids, order type and waiting-time
                        // id; the results come back through the WXPayManager callbacks below.
                        WXPayManager.instance.addOrder(goodsId, goodsNum, userCouponId, userRightsId, "", this, orderType, checkTimeLongId)
                    }
                }
                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    //错误显示
                    showOrHideReloadView(true, it.msg)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Shows or hides the booking-count row and its divider. changeApmStatus is called with
     * isCheckApm false, so the first render does not recalculate. With the default -1 no count
     * branch matches, so only the "1人/2人/3人" labels are reset.
     */
    private fun initApmNumUI(showApmUI: Boolean, apmLeaveNum: Int = -1) {
        if (showApmUI) {
            findViewById<ConstraintLayout>(R.id.order_confirm_cl_number_of_apm).visibility = View.VISIBLE
            findViewById<View>(R.id.order_confirm_v_line).visibility = View.VISIBLE
            changeApmStatus(apmLeaveNum)
        } else {
            findViewById<ConstraintLayout>(R.id.order_confirm_cl_number_of_apm).visibility = View.GONE
            findViewById<View>(R.id.order_confirm_v_line).visibility = View.GONE
        }
    }

    /**
     * Highlights option 0 or 1 and records the matching id in checkTimeLongId. Index 1 is read
     * only from the second option's listener, which initWaitingOrder sets only when the list has
     * two entries.
     */
    private fun initAlternateCls(checkStatus: Int, timeList: ArrayList<WaitingTimeLongBean>) {
        if (checkStatus == 0) {
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls1).setBackgroundResource(R.drawable.shape_confirm_order_alternate_btn_sel)
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls1).setTextColor(Color.parseColor("#ffffffff"))
            checkTimeLongId = timeList[0].id
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls2).setBackgroundResource(R.drawable.shape_confirm_order_alternate_btn_unsel)
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls2).setTextColor(Color.parseColor("#ff6b706e"))
        } else {
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls1).setBackgroundResource(R.drawable.shape_confirm_order_alternate_btn_unsel)
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls1).setTextColor(Color.parseColor("#ff6b706e"))
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls2).setBackgroundResource(R.drawable.shape_confirm_order_alternate_btn_sel)
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls2).setTextColor(Color.parseColor("#ffffffff"))
            checkTimeLongId = timeList[1].id
        }
    }

    /**
     * use_scene "1" hides the location and sets goodsNum to 1. "2" shows the stadium name and
     * builds the count row from appointment_leave_num. For waiting orders the count row is skipped
     * here, and any other use_scene changes neither useScene nor goodsNum.
     */
    private fun sceneSwitching(data: OrderConfirmEntity, classDayTime: String) {
        findViewById<TextView>(R.id.order_confirm_tv_time).text = classDayTime
        findViewById<TextView>(R.id.order_confirm_content_tv_tea).text = String.format("%s", data.lesson_info.teacher_name)

        if (data.lesson_info.use_scene == "1") {
            useScene = "1"
            if (orderType != 4) {
                initApmNumUI(false)
            }
            findViewById<ImageView>(R.id.order_confirm_content_iv_cls_type).setImageResource(R.drawable.icon_apm_cd_cls_type1)
            findViewById<TextView>(R.id.order_confirm_tv_location_l).visibility = View.GONE
            findViewById<TextView>(R.id.order_confirm_tv_location).visibility = View.GONE
            goodsNum = 1
        } else if (data.lesson_info.use_scene == "2") {
            useScene = "2"
            if (orderType != 4) {
                initApmNumUI(true, data.lesson_info.appointment_leave_num.toInt())
            }
            findViewById<ImageView>(R.id.order_confirm_content_iv_cls_type).setImageResource(R.drawable.icon_apm_cd_cls_type2)
            findViewById<TextView>(R.id.order_confirm_tv_location_l).visibility = View.VISIBLE
            findViewById<TextView>(R.id.order_confirm_tv_location).visibility = View.VISIBLE
            findViewById<TextView>(R.id.order_confirm_tv_location).text = data.lesson_info.stadium_name
        }
    }

    /**
     * Decides carCardStatus (1 when shown with a bean, otherwise 0) and then re-renders the pay
     * text with the stored pay_price. Without that call, a waiting order would keep the text left
     * while carCardStatus was -1. paySuccessAndJump also calls it to hide the card after an H5
     * purchase.
     */
    private fun showOrHideCatsCard(hide: Boolean, bean: ActivityRecommend?) {
        if (!hide && bean != null) {
            //展示
            findViewById<ConstraintLayout>(R.id.order_confirm_cl_cats_card).visibility = View.VISIBLE
            findViewById<TextView>(R.id.oc_each_class_low_price).text = bean.activity_info?.avg_price
            findViewById<TextView>(R.id.oc_monthly_savings_price).text = bean.activity_info?.save_price

            // The URL is built at click time, so it uses the useScene and goodsId current at the
            // moment of the tap.
            findViewById<TextView>(R.id.oc_activate_now).setOnClickListener {
                val url = GoOnlineKey.PANDA_CARD + "?use_scene=" + useScene + "&goods_id=" + goodsId
                JumpToAgreementUtil.jumpH5Web(this, H5BrowserEntity(url))
            }
            carCardStatus = 1
        } else {
            //不展示
            findViewById<ConstraintLayout>(R.id.order_confirm_cl_cats_card).visibility = View.GONE
            carCardStatus = 0
        }
        if (orderType == 4) {
            //并且是候补课
            findViewById<ConstraintLayout>(R.id.order_confirm_cl_alternate).visibility = View.VISIBLE
        }
        setEndPrice(pay_price)
    }

    //首尾两张图固定，中间的图片动态添加
    private fun showOrHideExercisePack(list: ArrayList<String>?) {
        // Needs at least two URLs, or the pack section is hidden. The first and last go into the
        // fixed pack1 and pack5 views. Middle items from index 1 to size-2 are built one by one;
        // for example, size 4 gives count 2, images list[1] and list[2], with one divider between
        // them.
        if (list != null && list.size >= 2) {
            val size = list.size
            Glide.with(this).load(list[0]).into(findViewById<ImageView>(R.id.order_confirm_iv_exercise_pack1))
            Glide.with(this).load(list[size - 1]).into(findViewById<ImageView>(R.id.order_confirm_iv_exercise_pack5))

            if (size > 2) {
                findViewById<LinearLayout>(R.id.order_confirm_ll_exercise_pack).removeAllViews()
                val ctx: Context = this
                // i starts at 1 and count is at least 1 in this branch, so the guard always
                // passes. The do-while test `i++ != count` compares before it increments: with
                // count 2, the check 1!=2 continues at i=2, and 2!=2 stops.
                var i = 1
                val count = size - 2
                if (i <= count) {
                    do {
                        // Each image is wrapped in a horizontal LinearLayout with weight 1, so the
                        // middle images share the row width equally.
                        val iv = ImageView(ctx)
                        iv.scaleType = ImageView.ScaleType.FIT_XY
                        val lpImage = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        lpImage.topMargin = XesDisplayUtil.dp2px(5f)
                        lpImage.bottomMargin = XesDisplayUtil.dp2px(5f)
                        val llImage = LinearLayout(ctx)
                        llImage.layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                1f
                        )
                        llImage.orientation = LinearLayout.HORIZONTAL
                        llImage.gravity = Gravity.CENTER
                        Glide.with(this).load(list[i]).into(iv)
                        llImage.addView(iv, lpImage)
                        findViewById<LinearLayout>(R.id.order_confirm_ll_exercise_pack).addView(llImage)
                        // A divider goes only between images, never after the last one.
                        if (i != count) {
                            val divider = View(ctx)
                            divider.setBackgroundColor(Color.parseColor("#ffd8d8d8"))
                            val lpDivider = LinearLayout.LayoutParams(
                                    XesDisplayUtil.dp2px(1f),
                                    XesDisplayUtil.dp2px(12f)
                            )
                            divider.layoutParams = lpDivider
                            findViewById<LinearLayout>(R.id.order_confirm_ll_exercise_pack).addView(divider)
                        }
                    } while (i++ != count)
                }
            }

            findViewById<ConstraintLayout>(R.id.order_confirm_cl_exercise_pack).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.order_confirm_cl_exercise_pack).visibility = View.GONE
        }
        // Both this method and showOrHideCatsCard reveal the waiting block, so it appears
        // whichever response comes first.
        if (orderType == 4) {
            //并且是候补课
            findViewById<ConstraintLayout>(R.id.order_confirm_cl_alternate).visibility = View.VISIBLE
        }
    }

    /**
     * Online lessons hide the pack and ask for recommendation scene 1. Offline lessons ask for
     * scene 2 and fetch the pack images. Both paths set carCardStatus later through
     * activityRecommendData.
     */
    private fun catsCardHandler(isOnline: Boolean) {
        if (isOnline) {
            findViewById<ConstraintLayout>(R.id.order_confirm_cl_exercise_pack).visibility = View.GONE
            mViewModel.activityRecommend(1)
        } else {
            mViewModel.activityRecommend(2)
            mViewModel.activityGetImg()
        }
    }

    /**
     * Re-applies only the button styles for the stored code; the click listeners set by
     * changeApmStatus are left alone. An unrecognised or empty code changes nothing.
     */
    private fun setApmStatus() {
        when (clickApmStatus) {
            "0_0" -> {
                setDottedRingBtn(findViewById(R.id.order_confirm_apm_number1))
                setDottedRingBtn(findViewById(R.id.order_confirm_apm_number2))
                setDottedRingBtn(findViewById(R.id.order_confirm_apm_number3))
            }
            "1_1" -> {
                selectBtn(findViewById(R.id.order_confirm_apm_number1), true)
                setDottedRingBtn(findViewById(R.id.order_confirm_apm_number2))
                setDottedRingBtn(findViewById(R.id.order_confirm_apm_number3))
            }
            "2_1" -> {
                selectBtn(findViewById(R.id.order_confirm_apm_number1), true)
                selectBtn(findViewById(R.id.order_confirm_apm_number2), false)
                setDottedRingBtn(findViewById(R.id.order_confirm_apm_number3))
            }
            "2_2" -> {
                selectBtn(findViewById(R.id.order_confirm_apm_number1), false)
                selectBtn(findViewById(R.id.order_confirm_apm_number2), true)
                setDottedRingBtn(findViewById(R.id.order_confirm_apm_number3))
            }
            "3_1" -> {
                selectBtn(findViewById(R.id.order_confirm_apm_number1), true)
                selectBtn(findViewById(R.id.order_confirm_apm_number2), false)
                selectBtn(findViewById(R.id.order_confirm_apm_number3), false)
            }
            "3_2" -> {
                selectBtn(findViewById(R.id.order_confirm_apm_number1), false)
                selectBtn(findViewById(R.id.order_confirm_apm_number2), true)
                selectBtn(findViewById(R.id.order_confirm_apm_number3), false)
            }
            "3_3" -> {
                selectBtn(findViewById(R.id.order_confirm_apm_number1), false)
                selectBtn(findViewById(R.id.order_confirm_apm_number2), false)
                selectBtn(findViewById(R.id.order_confirm_apm_number3), true)
            }
        }
    }

    //预约人数变化
    private fun changeApmStatus(apmLeaveNum: Int = 0, isCheckApm: Boolean = false) {
        // Resets the labels, then sets goodsNum to 1 by default (0 when nothing is left), turns on
        // the buttons for the remaining count and wires each one to a code. Example for 2 left:
        // button 1 selected, button 2 outlined (its click sets goodsNum 2 and code "2_2"), button
        // 3 dotted and inert. Negative counts match no branch and leave goodsNum unchanged.
        findViewById<TextView>(R.id.order_confirm_apm_number1).text = "1人"
        findViewById<TextView>(R.id.order_confirm_apm_number2).text = "2人"
        findViewById<TextView>(R.id.order_confirm_apm_number3).text = "3人"
        if (apmLeaveNum == 0) {
            //无可预约
            goodsNum = 0
            setDottedRingBtn(findViewById(R.id.order_confirm_apm_number1))
            setDottedRingBtn(findViewById(R.id.order_confirm_apm_number2))
            setDottedRingBtn(findViewById(R.id.order_confirm_apm_number3))

            if (isCheckApm) {
                reqOrderCalculate(true, "0_0")
            }
        } else if (apmLeaveNum == 1) {
            //可预约1人
            goodsNum = 1
            selectBtn(findViewById(R.id.order_confirm_apm_number1), true)
            findViewById<TextView>(R.id.order_confirm_apm_number1).setOnClickListener {
                goodsNum = 1
                reqOrderCalculate(true, "1_1")
            }
            if (orderType == 4) {
                //候补课，剩1人，只能预约一人
                val layoutParams = findViewById<TextView>(R.id.order_confirm_apm_number1).layoutParams
                (layoutParams as ConstraintLayout.LayoutParams).rightMargin = 0
                // For a waiting order with one place left, button 1 loses its right margin and
                // buttons 2 and 3 are hidden.
                findViewById<TextView>(R.id.order_confirm_apm_number1).layoutParams = layoutParams

                findViewById<TextView>(R.id.order_confirm_apm_number2).visibility = View.GONE
                findViewById<TextView>(R.id.order_confirm_apm_number3).visibility = View.GONE
            } else {
                setDottedRingBtn(findViewById(R.id.order_confirm_apm_number2))
                setDottedRingBtn(findViewById(R.id.order_confirm_apm_number3))
            }

            if (isCheckApm) {
                reqOrderCalculate(true, "1_1")
            }
        } else if (apmLeaveNum == 2) {
            //可预约2人
            goodsNum = 1
            selectBtn(findViewById(R.id.order_confirm_apm_number1), true)
            findViewById<TextView>(R.id.order_confirm_apm_number1).setOnClickListener {
                goodsNum = 1
                reqOrderCalculate(true, "2_1")
            }
            selectBtn(findViewById(R.id.order_confirm_apm_number2), false)
            findViewById<TextView>(R.id.order_confirm_apm_number2).setOnClickListener {
                goodsNum = 2
                reqOrderCalculate(true, "2_2")
            }
            setDottedRingBtn(findViewById(R.id.order_confirm_apm_number3))

            if (isCheckApm) {
                reqOrderCalculate(true, "2_1")
            }
        } else if (apmLeaveNum >= 3) {
            //可预约3人
            goodsNum = 1
            // Three or more remaining are capped at three buttons, so goodsNum never goes above 3
            // here.
            selectBtn(findViewById(R.id.order_confirm_apm_number1), true)
            findViewById<TextView>(R.id.order_confirm_apm_number1).setOnClickListener {
                goodsNum = 1
                reqOrderCalculate(true, "3_1")
            }
            selectBtn(findViewById(R.id.order_confirm_apm_number2), false)
            findViewById<TextView>(R.id.order_confirm_apm_number2).setOnClickListener {
                goodsNum = 2
                reqOrderCalculate(true, "3_2")
            }
            selectBtn(findViewById(R.id.order_confirm_apm_number3), false)
            findViewById<TextView>(R.id.order_confirm_apm_number3).setOnClickListener {
                goodsNum = 3
                reqOrderCalculate(true, "3_3")
            }

            if (isCheckApm) {
                reqOrderCalculate(true, "3_1")
            }
        }
    }

    /**
     * Stores the code even when it is empty. A coupon or rights recalculation therefore clears the
     * previous code, and the success observer skips setApmStatus. The other values are sent as
     * they stand now; isChangApmNum is only passed on.
     */
    private fun reqOrderCalculate(isChangApmNum: Boolean = false, clickApmStatus: String = "") {
        this.clickApmStatus = clickApmStatus
        mViewModel.requestOrderCalculate(
                goodsId,
                goodsNum,
                userCouponId,
                userRightsId,
                orderType,
                isChangApmNum
        )
    }

    /**
     * The empty listener replaces an earlier one, so a button for an unavailable count can no
     * longer change goodsNum.
     */
    private fun setDottedRingBtn(tv: TextView) {
        tv.setBackgroundResource(R.drawable.shape_confirm_order_dotted_ring_btn)
        tv.setTextColor(Color.parseColor("#ffa6a9a8"))
        tv.setOnClickListener {}
    }

    /**
     * Changes only the look; the click listener stays whatever changeApmStatus set.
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
     * Finds each link phrase with indexOf and spans exactly its length (4, 4 and 5 characters). A
     * span is added only when the index is above 0, which holds for all three phrases in this
     * text. The click movement method is what delivers taps to the spans.
     */
    private fun initProtocol() {
        val protocolText: String = "下单即表示同意示例运动退改签协议、用户协议和隐私政策"
        val protocolSpan = SpannableString(protocolText)
        var txtStart = protocolText.indexOf("用户协议")
        if (txtStart > 0) {
            protocolSpan.setSpan(CustomSpan(this, { JumpToAgreementUtil.jumpWeb(this, "http://www.company.example/agreements/user.html") }, resources.getColor(R.color.COLOR_FFA6A9A8)),
                    txtStart,
                    txtStart + 4,
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        txtStart = protocolText.indexOf("隐私政策")
        if (txtStart > 0) {
            protocolSpan.setSpan(CustomSpan(this, { JumpToAgreementUtil.jumpWeb(this, "http://www.company.example/agreements/privacy.html") }, resources.getColor(R.color.COLOR_FFA6A9A8)),
                    txtStart,
                    txtStart + 4,
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        txtStart = protocolText.indexOf("退改签协议")
        if (txtStart > 0) {
            protocolSpan.setSpan(CustomSpan(this, { JumpToAgreementUtil.jumpWeb(this, "http://www.company.example/agreements/cnc.html") }, resources.getColor(R.color.COLOR_FFA6A9A8)),
                    txtStart,
                    txtStart + 5,
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView>(R.id.order_confirm_pro).text = protocolSpan
        findViewById<TextView>(R.id.order_confirm_pro).movementMethod = LinkMovementClickMethod.getInstance()
        findViewById<TextView>(R.id.order_confirm_pro).highlightColor = Color.parseColor("#FFA6A9A8")
    }

    /**
     * When waiting_info is null, the count row is hidden and the method returns before the time
     * options and queue text. Offline lessons use the size of waiting_book_num as the remaining
     * count. Two time entries give two clickable options with the first preselected; one gives a
     * single option. Any other size hides the row, so checkTimeLongId stays -1.
     */
    private fun initWaitingOrder(data: OrderConfirmEntity) {
        val waitingInfo = data.waiting_info ?: run {
            initApmNumUI(false)
            return
        }

        if (useScene == "1") {
            initApmNumUI(false)
        } else {
            initApmNumUI(true, waitingInfo.waiting_book_num.size)
        }

        val timeList = waitingInfo.waiting_time_long
        if (timeList != null && timeList.size == 2) {
            findViewById<ConstraintLayout>(R.id.order_confirm_alternate_ll2).visibility = View.VISIBLE
            findViewById<View>(R.id.order_confirm_alternate_line2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls1).text = timeList[0]
                    .words
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls2).text = timeList[1]
                    .words
            initAlternateCls(0, timeList)
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls1).setOnClickListener {
                initAlternateCls(0, timeList)
            }
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls2).setOnClickListener {
                initAlternateCls(1, timeList)
            }
        } else if (timeList != null && timeList.size == 1) {
            findViewById<ConstraintLayout>(R.id.order_confirm_alternate_ll2).visibility = View.VISIBLE
            findViewById<View>(R.id.order_confirm_alternate_line2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls1).text = timeList[0]
                    .words
            findViewById<TextView>(R.id.order_confirm_alternate_tv_before_cls2).visibility = View.GONE
            initAlternateCls(0, timeList)
        } else {
            findViewById<ConstraintLayout>(R.id.order_confirm_alternate_ll2).visibility = View.GONE
            findViewById<View>(R.id.order_confirm_alternate_line2).visibility = View.GONE
        }

        //排队人数
        findViewById<TextView>(R.id.order_confirm_alternate_num).text = String.format("%s人", waitingInfo.waiting_num)
        findViewById<TextView>(R.id.order_confirm_alternate_tv_description).text = waitingInfo.tips
    }

    /**
     * Shows the discount block and wires its triggers. Each trigger shows a loader, disables
     * itself and requests a list; the list observers undo both. The server's recommendation is
     * applied next, then the terms are requested with those ids.
     */
    private fun initMoney(bean: OrderConfirmEntity) {
        findViewById<ConstraintLayout>(R.id.order_confirm_money_cl1).visibility = View.VISIBLE

        findViewById<TextView>(R.id.order_confirm_coupon_click).setOnClickListener {
            showDialogLoading("")
            findViewById<TextView>(R.id.order_confirm_coupon_click).isEnabled = false
            mViewModel.requestGoodsCouponList(goodsId, goodsNum)
        }

        findViewById<TextView>(R.id.order_confirm_interests_click).setOnClickListener {
            showDialogLoading("")
            findViewById<TextView>(R.id.order_confirm_interests_click).isEnabled = false
            mViewModel.requestLessonRightsList(lessonId, goodsNum)
        }
        findViewById<TextView>(R.id.order_confirm_interests_click_right).setOnClickListener {
            showDialogLoading("")
            findViewById<TextView>(R.id.order_confirm_interests_click).isEnabled = false
            mViewModel.requestLessonRightsList(lessonId, goodsNum)
        }

        initCouponAndInterests(bean.pay_price, bean.discount_info)

        // These are the same ids initCouponAndInterests has just stored; refreshCheckRR below
        // needs userRightsId set before it sends.
        userRightsId = bean.discount_info?.rights?.recommend?.user_rights_id ?: ""
        userCouponId = bean.discount_info?.coupon?.recommend?.user_coupon_id ?: ""
        refreshCheckRR()
    }

    /**
     * The server's recommend drives the state. An empty recommended id shows "N张可用" or "无可用" and
     * clears the local id; otherwise the recommended name or value is shown and its id adopted.
     * For example, rights able_number 3 with no recommend shows "3张可用" and sets userRightsId to
     * "". The price is stored and rendered between the two sections.
     */
    private fun initCouponAndInterests(pay_price: String?, discount_info: DiscountInfoBean?) {
        //权益
        if (discount_info?.rights?.recommend?.user_rights_id.isNullOrEmpty()) {
            val ableNum = discount_info?.rights?.able_number
            if ((ableNum ?: 0) != 0) {
                findViewById<TextView>(R.id.order_confirm_interests_click).text = String.format("%s张可用", ableNum)
                findViewById<TextView>(R.id.order_confirm_interests_click).setTextColor(Color.parseColor("#273a35"))
                findViewById<TextView>(R.id.order_confirm_interests_click).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            } else {
                findViewById<TextView>(R.id.order_confirm_interests_click).text = "无可用"
                findViewById<TextView>(R.id.order_confirm_interests_click).setTextColor(Color.parseColor("#ffa6a9a8"))
                findViewById<TextView>(R.id.order_confirm_interests_click).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }

            findViewById<TextView>(R.id.order_confirm_interests_click_right).text = ""
            userRightsId = ""
        } else {
            findViewById<TextView>(R.id.order_confirm_interests_click).text = discount_info?.rights?.recommend?.name
            findViewById<TextView>(R.id.order_confirm_interests_click).setTextColor(Color.parseColor("#ffe39560"))
            findViewById<TextView>(R.id.order_confirm_interests_click).typeface = Typeface.defaultFromStyle(Typeface.BOLD)

            findViewById<TextView>(R.id.order_confirm_interests_click_right).text = discount_info?.rights?.recommend?.rights_use_number_desc
            userRightsId = discount_info?.rights?.recommend?.user_rights_id ?: ""
        }
        // Stored so that showOrHideCatsCard can re-render the button later with the latest price.
        this.pay_price = pay_price ?: "0"
        setEndPrice(pay_price ?: "0")

        //优惠券
        if (discount_info?.coupon?.recommend?.user_coupon_id.isNullOrEmpty()) {
            val ableNum = discount_info?.coupon?.able_number
            if ((ableNum ?: 0) != 0) {
                findViewById<TextView>(R.id.order_confirm_coupon_click).text = String.format("%s张可用", ableNum)
                findViewById<TextView>(R.id.order_confirm_coupon_click).setTextColor(Color.parseColor("#273a35"))
            } else {
                findViewById<TextView>(R.id.order_confirm_coupon_click).text = "无可用"
                findViewById<TextView>(R.id.order_confirm_coupon_click).setTextColor(Color.parseColor("#ffa6a9a8"))
            }
            userCouponId = ""
        } else {
            findViewById<TextView>(R.id.order_confirm_coupon_click).text = String.format(
                    "-¥%s",
                    discount_info?.coupon?.recommend?.face_value_count
            )
            findViewById<TextView>(R.id.order_confirm_coupon_click).setTextColor(Color.parseColor("#ffe39560"))
            userCouponId = discount_info?.coupon?.recommend?.user_coupon_id ?: ""
        }
    }

    /**
     * Formats to two decimals, so "12.5" becomes "¥12.50"; the input must parse as a Float. A zero
     * price reads as reserve or wait, otherwise as pay. Waiting orders also depend on
     * carCardStatus, and at -1 neither branch writes, so the old text stays.
     */
    private fun setEndPrice(result: String) {
        val price = String.format("%.2f", result.toFloat())
        val payPrice = String.format("¥%s", price)
        if (result.toFloat() == 0f) {
            //0元了
            if (orderType == 4) {
                //候补课
                if (carCardStatus == 0) {
                    findViewById<TextView>(R.id.order_confirm_bottom_pay).text = "立即候补"
                } else if (carCardStatus == 1) {
                    findViewById<TextView>(R.id.order_confirm_bottom_pay).text = "开通猫村卡即可候补"
                }
            } else {
                //普通课
                findViewById<TextView>(R.id.order_confirm_bottom_pay).text = "立即预约"
            }
        } else {
            if (orderType == 4) {
                //候补课
                if (carCardStatus == 0) {
                    findViewById<TextView>(R.id.order_confirm_bottom_pay).text = "$payPrice 立即支付"
                } else if (carCardStatus == 1) {
                    findViewById<TextView>(R.id.order_confirm_bottom_pay).text = "开通猫村卡即可候补"
                }
            } else {
                //普通课
                findViewById<TextView>(R.id.order_confirm_bottom_pay).text = "$payPrice 立即支付"
            }
        }
    }

    /**
     * Tapping the notice re-shows any existing dialog at once, then requests the online or offline
     * config by useScene; the config observer fills and shows the dialog. A rebook or refund value
     * of 1 means supported; any other value, or null data, shows unsupported.
     */
    private fun initChangeAndQuitTips(data: CheckRREntiy?) {
        findViewById<TextView>(R.id.order_confirm_content_tv_notice).setOnClickListener {
            bottomDialog?.dismiss()
            bottomDialog?.show()
            if (useScene == "1") {
                mViewModel.getLessonConfig(LessonConfigType.ONLINE_DROPOUT_AND_CHANGE_TYPE)
            } else {
                mViewModel.getLessonConfig(LessonConfigType.OFFLINE_DROPOUT_AND_CHANGE_TYPE)
            }
        }
        if (data != null && data.rebook == 1) {
            findViewById<TextView>(R.id.order_confirm_content_tv_change).text = "支持改签"
            val changeDrawable = resources.getDrawable(R.drawable.icon_order_confirm_change_drop_out)
            // setCompoundDrawables uses the drawable's own bounds, so they must be set first or
            // the icon is not drawn.
            changeDrawable.setBounds(0, 0, changeDrawable.minimumWidth, changeDrawable.minimumHeight)
            findViewById<TextView>(R.id.order_confirm_content_tv_change).setCompoundDrawables(changeDrawable, null, null, null)
        } else {
            val changeDrawable = resources.getDrawable(R.drawable.icon_order_confirm_change_drop_out_n)
            changeDrawable.setBounds(0, 0, changeDrawable.minimumWidth, changeDrawable.minimumHeight)
            findViewById<TextView>(R.id.order_confirm_content_tv_change).setCompoundDrawables(changeDrawable, null, null, null)
            findViewById<TextView>(R.id.order_confirm_content_tv_change).text = "不支持改签"
        }

        if (data != null && data.refund == 1) {
            val changeDrawable = resources.getDrawable(R.drawable.icon_order_confirm_change_drop_out)
            changeDrawable.setBounds(0, 0, changeDrawable.minimumWidth, changeDrawable.minimumHeight)
            findViewById<TextView>(R.id.order_confirm_content_tv_drop_out).setCompoundDrawables(changeDrawable, null, null, null)
            findViewById<TextView>(R.id.order_confirm_content_tv_drop_out).text = "支持退课"
        } else {
            val changeDrawable = resources.getDrawable(R.drawable.icon_order_confirm_change_drop_out_n)
            changeDrawable.setBounds(0, 0, changeDrawable.minimumWidth, changeDrawable.minimumHeight)
            findViewById<TextView>(R.id.order_confirm_content_tv_drop_out).setCompoundDrawables(changeDrawable, null, null, null)
            findViewById<TextView>(R.id.order_confirm_content_tv_drop_out).text = "不支持退课"
        }
    }

    /**
     * Reads the two extras with the same keys that open writes, and makes the title's left button
     * close the screen.
     */
    private fun initBundleAndData() {
        goodsId = intent.getStringExtra("goods_id") ?: ""
        orderType = intent.getIntExtra("order_type", -1)
        println(">>>H5 CO intent orderType:${orderType}")

        findViewById<TitleBar>(R.id.order_confirm_tb_title).setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View) {
                finish()
            }
        })

        // The 10 ms post to the root view makes the first request run from the message queue after
        // onCreate has returned, not inside it.
        findViewById<ConstraintLayout>(R.id.order_confirm_root_cl).postDelayed({ requestData() }, 10)
    }

    /**
     * Also used as the retry action of the reload view; the second argument is always empty here.
     */
    private fun requestData() {
        mViewModel.requestOrderConfirm(goodsId, "", orderType)
    }

    /**
     * Before the first confirm response, lessonId and goodsType are still empty strings.
     */
    private fun refreshCheckRR() {
        mViewModel.checkRR(lessonId, userRightsId, "", goodsType)
    }

    /**
     * Only the order number is stored; the loader stays up until a pay callback or pay result ends
     * it.
     */
    override fun addOrderDataSuccess(bean: OrderNum?) {
        //获取订单id
        orderNum = bean?.orderNum ?: ""
    }

    /**
     * Restores the pay button. Status 2001 refreshes the remaining places; that response
     * recalculates with the default selection.
     */
    override fun addOrderDataFail(status: Int, errorMsg: String?) {
        ToastUtils.showCenterShort(errorMsg)
        dismissDialogLoading()
        findViewById<TextView>(R.id.order_confirm_bottom_pay).isEnabled = true
        if (status == 2001) {
            //刷新人数
            mViewModel.checkApm(lessonId, orderType)
        }
    }

    /**
     * Only undoes the submit state; moving to the next screen happens in paySuccessAndJump,
     * reached through onResp or isFreeJumpApmSuccess.
     */
    override fun orderPaySuccess() {
        dismissDialogLoading()
        findViewById<TextView>(R.id.order_confirm_bottom_pay).isEnabled = true
    }

    override fun orderPayFail(status: Int, errorMsg: String?) {
        ToastUtils.showCenterShort(errorMsg)
        dismissDialogLoading()
        findViewById<TextView>(R.id.order_confirm_bottom_pay).isEnabled = true
    }

    /**
     * A zero-price order skips WX payment and goes straight to the success handling.
     */
    override fun isFreeJumpApmSuccess() {
        //0元订单，直接跳转
        paySuccessAndJump()
    }

    /**
     * Sets the shared WXConstants.mWXPayType to CONFIRM_ORDER before WX payment starts.
     */
    override fun beginWxPay() {
        WXConstants.mWXPayType = WXConstants.WXPayType.CONFIRM_ORDER
    }

    private fun onResp(errCode: Int) {
        println(">>>ww OrderConfirmActivity onResp code:${errCode}")
        // ERR_OK starts the success flow; user cancel and the common error each show their own
        // toast, and any other code shows a generic failure. The loader is not touched here.
        when (errCode) {
            //-2取消    0成功      -1错误
            BaseResp.ErrCode.ERR_OK -> paySuccessAndJump()
            BaseResp.ErrCode.ERR_USER_CANCEL -> ToastUtils.showCenterShort("已取消支付")
            BaseResp.ErrCode.ERR_COMM -> ToastUtils.showCenterShort("支付签名错误或appID未注册")
            else -> ToastUtils.showCenterShort("微信支付失败")
        }
    }

    private fun paySuccessAndJump() {
        // For an H5-requested order, the goods id, order number and order type go back as a
        // "xxf_native_pay_response" event, and the card offer is hidden so carCardStatus becomes
        // 0. Otherwise the success screen opens and this screen finishes.
        if (isCatsCardPay) {
            //猫砂卡购买，这里不跳转，直接给h5发通知
            val req = H5PaySuccessReq(goodsIdCatsCard, orderNum, orderType)
            println(">>>H5 CO response:${req} orderType:${orderType}")
            EventBus.getDefault().post(MessageEvent("xxf_native_pay_response", GsonUtils.toJson(req)))
            showOrHideCatsCard(true, null)
        } else {
            ApmSuccessActivity.open(this, orderNum, orderType)
            finish()
        }
    }

    //错误时显示加载显示页面显示
    fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        // The error view falls back to the study_center_data_error string when msg is null, and
        // its retry reloads the whole order through requestData.
        if (showReloadView) {
            findViewById<LoadStatusView>(R.id.load_view_confirm_order).visibility = View.VISIBLE
            findViewById<LoadStatusView>(R.id.load_view_confirm_order).showErrorView(
                    0,
                    msg ?: getString(R.string.study_center_data_error)
            ) {
                requestData()
            }
        } else {
            findViewById<LoadStatusView>(R.id.load_view_confirm_order).visibility = View.GONE
        }
    }


    /**
     * A URLSpan with an empty URL: onClick runs only the given listener instead of opening a URL,
     * and updateDrawState replaces the link colour with the given colour and keeps the underline.
     */
    class CustomSpan(private val context: Context, private val mOnClickListener: View.OnClickListener?, private val color: Int) : URLSpan("") {

        override fun onClick(widget: View) {
            mOnClickListener?.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = true
        }
    }

    companion object {
        /**
         * The extra keys must stay "goods_id" and "order_type", because initBundleAndData reads
         * exactly those.
         */
        fun open(context: Context, goods_id: String, order_type: Int) {
            val intent = Intent(context, ConfirmOrderActivity::class.java)
            intent.putExtra("goods_id", goods_id)
            intent.putExtra("order_type", order_type)
            context.startActivity(intent)
        }
    }
}
