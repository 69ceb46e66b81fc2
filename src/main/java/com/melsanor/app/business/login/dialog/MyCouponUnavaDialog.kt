/*
 * Shows a bottom-anchored dialog, five sixths of the screen tall, that lists unavailable coupons
 * with pull-to-refresh and load-more. The dialog fetches nothing itself. Refresh gestures and the
 * retry button call firstRefreshUnavaData or refreshUnavaData on the MyCouponActivity held through
 * a WeakReference, and setData and showOrHideReloadView are the entry points for results and
 * errors. Construction runs init, which sets up the window and inflates the layout before anything
 * calls findViewById. The adapter is created on the first setData call and afterwards either
 * replaced or appended to.
 */
package com.melsanor.app.business.login.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melsanor.app.business.R
import com.melsanor.app.business.login.adapter.MyInvalidCouponAdapter
import com.melsanor.app.business.login.entity.MyCouponsListBean
import com.melsanor.app.business.login.entity.MyCouponsListEntity
import com.melsanor.app.business.login.view.MyCouponActivity
import com.melsanor.app.lib.commui.widget.LoadStatusView
import com.melsanor.app.lib.util.ScreenUtils
import java.lang.ref.WeakReference

class MyCouponUnavaDialog(context: Context, ref:WeakReference<MyCouponActivity>) : Dialog(context) {

    private var invalidCouponAdapter: MyInvalidCouponAdapter? = null
    /**
     * Held weakly so the dialog does not keep the activity alive. Once the activity is collected,
     * get() returns null and every callback below does nothing.
     */
    var ref: WeakReference<MyCouponActivity>? = ref

    init {
        init()
    }

    fun onCreate() {
        setContentView(R.layout.dialog_my_coupon_unava)
        findViewById<ImageView>(R.id.dialog_my_coupon_unava_del).setOnClickListener {
            dismiss()
        }
        initListener()
    }

    /**
     * 控制是否展示重新加载view
     */
    fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        if (showReloadView) {
            findViewById<LoadStatusView>(R.id.load_view_my_coupon_unava).visibility = View.VISIBLE
            // Retry restarts from the first page, and a null msg falls back to the generic
            // data-error string.
            findViewById<LoadStatusView>(R.id.load_view_my_coupon_unava).showErrorView(
                message = msg
                    ?: (context.getString(R.string.study_center_data_error))
            ) {
                ref?.get()?.firstRefreshUnavaData()
            }
        } else {
            findViewById<LoadStatusView>(R.id.load_view_my_coupon_unava).visibility = View.GONE
        }
    }
    fun setData(entity: MyCouponsListEntity?, isAdd: Boolean, hasMoreData: Boolean) {
        // Both finish calls run on every result, including an empty or null one, so whichever
        // spinner the triggering gesture started is stopped.
        findViewById<SmartRefreshLayout>(R.id.sml_my_coupon_unava_list).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.sml_my_coupon_unava_list).finishLoadMore()
        // With a non-empty page, load-more stays enabled only while hasMoreData is true. On the
        // last page, the item from MyCouponsListBean.toEntity() is appended after the real coupons
        // before they reach the adapter.
        if (entity?.list != null && entity?.list?.size != 0) {
            findViewById<SmartRefreshLayout>(R.id.sml_my_coupon_unava_list).setEnableLoadMore(hasMoreData)
            findViewById<SmartRefreshLayout>(R.id.sml_my_coupon_unava_list).setNoMoreData(!hasMoreData)
            if (!hasMoreData)
                entity.list.add(MyCouponsListBean.toEntity())
            changeViewStatus(true)
            setInvalidCouponAdapter(entity.list, isAdd)
        } else {
            // An empty later page keeps the coupons already shown.
            changeViewStatus(isAdd && (invalidCouponAdapter?.itemCount ?: 0) > 0)
            // Example: an empty first page (isAdd false) shows the no-data view and clears the
            // adapter. An empty third page (isAdd true) after 20 coupons appends nothing, and the
            // list stays visible. The load-more flags are left as they were.
            setInvalidCouponAdapter(ArrayList(), isAdd)
        }
    }

    private fun changeViewStatus(hasData: Boolean) {
        if (hasData) {
            findViewById<RecyclerView>(R.id.dialog_my_coupon_unava_rv).visibility = View.VISIBLE
            findViewById<View>(R.id.dialog_my_coupon_line_nodata).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.dialog_my_coupon_unava_rv).visibility = View.GONE
            findViewById<View>(R.id.dialog_my_coupon_line_nodata).visibility = View.VISIBLE
        }
    }

    /**
     * The first call builds the adapter around the given list, whatever isAdd is, and attaches it
     * with a vertical LinearLayoutManager. Later calls replace the data on refresh or append on
     * load-more, then redraw the whole list.
     */
    private fun setInvalidCouponAdapter(list: ArrayList<MyCouponsListBean>, isAdd: Boolean) {
        val adapter = invalidCouponAdapter
        if (adapter == null) {
            invalidCouponAdapter = MyInvalidCouponAdapter(
                context,
                data = list
            )
            findViewById<RecyclerView>(R.id.dialog_my_coupon_unava_rv).apply {
                layoutManager = LinearLayoutManager(this@MyCouponUnavaDialog.context, LinearLayoutManager.VERTICAL, false)
                this.adapter = invalidCouponAdapter
            }
        } else {
            if (!isAdd) {
                adapter.setData(list)
            } else {
                adapter.getData()?.addAll(list)
            }
            adapter.notifyDataSetChanged()
        }
    }

    private fun initListener() {
        findViewById<SmartRefreshLayout>(R.id.sml_my_coupon_unava_list).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                ref?.get()?.refreshUnavaData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                ref?.get()?.firstRefreshUnavaData()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.sml_my_coupon_unava_list).setEnableAutoLoadMore(true)
    }

    /**
     * requestFeature has to run before onCreate calls setContentView, because Android rejects
     * window features once content has been added.
     */
    private fun init() {
        val window = window!!
        window.apply {
            // 设置无标题
            window.requestFeature(Window.FEATURE_NO_TITLE)
            // 设置布局文件
            onCreate()
            // 设置布局无边距
            decorView.setPadding(0, 0, 0, 0)
            // 设置宽高、显示动画和位置
            attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                // Multiplying before dividing keeps integer precision: a 2400 px screen gives 2400
                // * 5 / 6 = 2000 px.
                height = ScreenUtils.getAppScreenHeight() * 5 / 6
                windowAnimations = R.style.dialog_anim_bottom
                gravity = Gravity.BOTTOM
                window.attributes = this
            }
            // 设置透明背景
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }
}
