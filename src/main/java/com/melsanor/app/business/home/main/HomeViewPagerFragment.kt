/*
 * Shows one HomeOVFragment page per date string from the arguments in a ViewPager, and runs a
 * WeChat order flow started by EventBus messages. Callers jump to a date through
 * showOrHideFragment. Page changes made by the user's own swipe go out through pageSelectedLis. A
 * pay request event stores the goods, calls WXPayManager.addOrder with this fragment as listener,
 * and tracks the order number. When payment succeeds, a response event is posted back on EventBus.
 */
package com.melsanor.app.business.home.main

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.melsanor.app.business.R
import com.melsanor.app.common.base.BaseViewModel
import com.melsanor.app.common.base.BaseVmFragment
import com.melsanor.app.common.business.test.H5PayReq
import com.melsanor.app.common.business.test.H5PaySuccessReq
import com.melsanor.app.common.business.test.MessageEvent
import com.melsanor.app.lib.interfaces.route.HomeConstants
import com.melsanor.app.lib.util.GsonUtils
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.pay.wx.WXPayManager
import com.melsanor.app.pay.wx.WXPayManager.OnWXPayManagerLis
import com.melsanor.app.pay.wx.common.WXConstants
import com.melsanor.app.pay.wx.dto.OrderNum
import kotlinx.android.synthetic.main.layout_home_vp_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeViewPagerFragment : BaseVmFragment<BaseViewModel>(), OnWXPayManagerLis {

    private val TAG = HomeConstants.HOME_LOG_TAG + "-vp"

    /**
     * Kept parallel to timeStrList, so page i shows date timeStrList[i].
     */
    private val mFragments = ArrayList<HomeOVFragment>()

    private var ymd = ""
    private var appointId = ""
    private var timeStrList = listOf<String>()

    override fun getLayoutId() = R.layout.layout_home_vp_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated")

        // Must run before initViewPager, because the pages are built from timeStrList and
        // appointId.
        initBundle()

        initViewPager()
    }

    private fun initBundle() {
        // With no list argument, timeStrList is empty and the pager gets zero pages.
        timeStrList = arguments?.getStringArrayList("timeStrList") ?: arrayListOf()
        ymd = arguments?.getString("ymd","")?:""
        appointId = arguments?.getString("appointId","")?:""
    }

    fun showOrHideFragment(hideOtherPages :Boolean,appointId : String ,ymd: String){
        // getCurPos returns -1 when ymd is not in timeStrList. In that case nothing below runs:
        // the fields are not updated and the page does not change.
        val pos = getCurPos(ymd)

        Log.d(TAG,"hp showOrHideFragment pos:$pos ymd:$ymd hideOtherPages:$hideOtherPages")
        if(pos != -1){
            if(hideOtherPages){
                val isShowVenue = HomeConstants.isShowVenue()
                // Example: with three pages and pos 1, pages 0 and 2 have hideAllFragment called
                // and page 1 is left alone.
                for(index in 0 .. mFragments.size-1){
                    if(index != pos) {
                        mFragments[index].hideAllFragment(isShowVenue)
                    }
                }
            }
            // The fields are stored only after a matching date is found.
            this.appointId=appointId
            this.ymd=ymd

            mFragments[pos].init(appointId,ymd)
            mFragments[pos].showOrHideFragment()
            mFragments[pos].requestApmCenterList(appointId,ymd)

            // A jump made here happens while no drag is under way, so onPageSelected sees
            // manualDraging false and does not call pageSelectedLis.
            home_page_vp.currentItem = pos
        }
    }


    private fun getCurPos(ymd: String):Int{
        // This is a linear scan, so with duplicate dates the first index wins.
        for (index in 0 .. timeStrList.size-1){
            if(ymd == timeStrList[index]){
                return index
            }
        }
        return -1
    }


    private fun initViewPager() {
        // Cleared so that a view made again does not append a second set of pages.
        mFragments.clear()
        for (index in 0 .. timeStrList.size-1){
            // A page the adapter already made (under its tag) is used again when the view is made again.
            val fragment = (childFragmentManager.findFragmentByTag("android:switcher:${R.id.home_page_vp}:$index") as? HomeOVFragment ?: HomeOVFragment()).apply {
                arguments = Bundle().apply {
                    putString("appointId",appointId)
                    putString("ymd",timeStrList[index])
                }
            }
            mFragments.add(fragment)
        }

        Log.d(TAG,"initViewPager HomeOVFragment已被全部初始化完成")

        // A limit equal to the page count keeps every page around the current one alive, so
        // showOrHideFragment can call into any page.
        home_page_vp.offscreenPageLimit = timeStrList.size;
        home_page_vp.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            // Pages come from mFragments, which was filled just above.
            override fun getItem(pos: Int) = mFragments[pos]

            override fun getCount() = mFragments.size

            override fun getPageTitle(position: Int)= timeStrList[position]
        }
        home_page_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            // DRAGGING sets the flag and IDLE clears it. SETTLING leaves it unchanged, so the
            // selection at the end of a swipe still counts as manual.
            override fun onPageScrollStateChanged(state: Int) {
                when(state){
                    ViewPager.SCROLL_STATE_IDLE ->
                        manualDraging = false
                    ViewPager.SCROLL_STATE_DRAGGING ->
                        manualDraging = true
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(p : Int) {
                System.out.println("$TAG onPageSelected position:$p manualDraging:$manualDraging  timeStrList.size:${timeStrList.size}")
                // Only forward page changes caused by the user's own swipe
                if(manualDraging)
                    pageSelectedLis?.invoke(p)
            }
        })
    }

    private var manualDraging : Boolean = false

    /**
     * Null means user swipes are not reported to anyone.
     */
    private var pageSelectedLis : ((Int)->Unit)? = null
    fun setPageSelectedLis(lis : ((Int)->Unit)?){
        pageSelectedLis = lis
    }


    override fun useEvent(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent){
        when(event.key){
            "xxf_native_pay_req" -> {
                // This acts only while the host MainActivity's visible tab index is 0. The cast
                // assumes the host activity is MainActivity.
                val tab = (activity as MainActivity).currentVisiblePosIndex
                System.out.println(">>>curIndex home_vp curIndex${tab}")
                if(tab == 0) {
                    showDialogLoading("提交中...")
                    val h5PayReq = GsonUtils.fromJson(event.data, H5PayReq::class.java)!!
                    // The goods id and number are kept so paySuccessAndJump can report them later.
                    goodsIdCatsCard = h5PayReq.goods_id
                    goodsNumCatsCard = h5PayReq.goods_num
                    WXPayManager.instance.addOrder(goodsIdCatsCard, goodsNumCatsCard, "", "", "", this)
                }
            }
            "WX_PAY_VENUE_BANNER1" -> {
                // Here event.data carries the WeChat result code as text.
                this.onResp(event.data.toInt())
            }
        }
    }

    private var goodsIdCatsCard:String = ""
    private var goodsNumCatsCard:Int = 0

    /**
     * Set by addOrderDataSuccess, and empty when the returned bean is null.
     */
    private var orderNum:String = ""


    override fun addOrderDataSuccess(bean: OrderNum?) {
        orderNum = bean?.orderNum ?:""
    }

    override fun addOrderDataFail(status: Int, errorMsg: String?) {
        ToastUtils.showCenterShort(errorMsg)
        dismissDialogLoading()
    }

    override fun orderPaySuccess() {
        dismissDialogLoading()
    }

    override fun orderPayFail(status: Int, errorMsg: String?) {
        ToastUtils.showCenterShort(errorMsg)
        dismissDialogLoading()
    }

    override fun isFreeJumpApmSuccess() {
        // In this case the order needs no payment, so the success response is posted right away.
        paySuccessAndJump()
    }

    override fun beginWxPay() {
        // Marks the pending WeChat payment with type 6 before it starts.
        WXConstants.mWXPayType = 6
    }

    /**
     * 微信支付回调
     */
    private fun onResp(i: Int) {
        System.out.println(">>>ww HomeVenueFragment onResp code:$i")
        // Code 0 posts the success response. -1 and -2 show their own messages, and any other code
        // shows a generic failure.
        when (i) {
            0 -> {
                paySuccessAndJump()
            }
            -1 -> ToastUtils.showCenterShort("支付签名错误或appID未注册")
            -2 -> ToastUtils.showCenterShort("已取消支付")
            else -> ToastUtils.showCenterShort("微信支付失败")
        }
    }

    private fun paySuccessAndJump(){
        // Pairs the stored goods id with orderNum. orderNum stays empty if addOrderDataSuccess was
        // never called.
        var bean = H5PaySuccessReq(goodsIdCatsCard, orderNum)

        EventBus.getDefault().post(
            MessageEvent("xxf_native_pay_response", GsonUtils.toJson(bean))
        )
    }
}
