/*
 * Presents a bottom sheet, five sixths of the screen tall, listing unavailable rights with
 * pull-down refresh and pull-up paging. Loading is delegated. Gestures and the error view's retry
 * call firstRefreshUnavaData or refreshUnavaData on the weakly held MyInterestsActivity, while
 * setData and showOrHideReloadView put results and errors on screen. Creating the dialog runs
 * init, which configures the window and inflates the layout, so findViewById works from then on.
 * The adapter is built on the first setData and later has its data replaced or extended.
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
import com.melsanor.app.business.login.adapter.MyInvalidInterestsAdapter
import com.melsanor.app.business.login.entity.MyRightsListBean
import com.melsanor.app.business.login.entity.MyRightsListEntity
import com.melsanor.app.business.login.view.MyInterestsActivity
import com.melsanor.app.lib.commui.widget.LoadStatusView
import com.melsanor.app.lib.util.ScreenUtils
import java.lang.ref.WeakReference

class MyInvalidInterestsDialog(context: Context, ref: WeakReference<MyInterestsActivity>) : Dialog(context) {

    /**
     * Stays null until the first setData. Its item count decides whether an empty later page still
     * shows the list or switches to the no-data view.
     */
    private var invalidInterestsAdapter: MyInvalidInterestsAdapter? = null
    /**
     * A weak reference, so an activity that has gone away is not retained. When get() returns
     * null, refresh, paging and retry become no-ops.
     */
    var ref: WeakReference<MyInterestsActivity>? = ref

    init {
        init()
    }

    fun onCreate() {
        setContentView(R.layout.dialog_my_interests_unava)
        findViewById<ImageView>(R.id.dialog_my_interests_unava_del).setOnClickListener {
            dismiss()
        }
        initListener()
    }

    /**
     * 控制是否展示重新加载view
     */
    fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        if (showReloadView) {
            findViewById<LoadStatusView>(R.id.load_view_my_interests_unava).visibility = View.VISIBLE
            findViewById<LoadStatusView>(R.id.load_view_my_interests_unava).showErrorView(
                message = msg
                    ?: (context.getString(R.string.study_center_data_error))
            ) {
                ref?.get()?.firstRefreshUnavaData()
            }
        } else {
            findViewById<LoadStatusView>(R.id.load_view_my_interests_unava).visibility = View.GONE
        }
    }

    /**
     * finishRefresh and finishLoadMore both run regardless of which gesture led here, so no
     * spinner is left turning after any result.
     */
    fun setData(entity: MyRightsListEntity?, isAdd: Boolean, hasMoreData: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.sml_my_interests_unava_list).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.sml_my_interests_unava_list).finishLoadMore()
        // A non-empty page sets load-more from hasMoreData. When no pages remain, the
        // MyRightsListBean.toEntity() item is added at the end of this page's rights before
        // display.
        if (entity?.list != null && entity?.list?.size != 0) {
            findViewById<SmartRefreshLayout>(R.id.sml_my_interests_unava_list).setEnableLoadMore(hasMoreData)
            findViewById<SmartRefreshLayout>(R.id.sml_my_interests_unava_list).setNoMoreData(!hasMoreData)
            if (!hasMoreData)
                entity.list.add(MyRightsListBean.toEntity())
            changeViewStatus(true)
            setInvalidInterestsAdapter(entity.list, isAdd)
        } else {
            // An empty later page keeps the rights already shown.
            changeViewStatus(isAdd && (invalidInterestsAdapter?.itemCount ?: 0) > 0)
            // Example: a refresh (isAdd false) returning nothing shows the no-data line and
            // empties the adapter. A paging call (isAdd true) returning nothing while 15 rights
            // are shown adds nothing and keeps the list visible.
            setInvalidInterestsAdapter(ArrayList(), isAdd)
        }
    }

    private fun changeViewStatus(hasData: Boolean) {
        if (hasData) {
            findViewById<RecyclerView>(R.id.dialog_my_interests_unava_rv).visibility = View.VISIBLE
            findViewById<View>(R.id.dialog_my_interests_line_nodata).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.dialog_my_interests_unava_rv).visibility = View.GONE
            findViewById<View>(R.id.dialog_my_interests_line_nodata).visibility = View.VISIBLE
        }
    }

    /**
     * The first call creates the adapter from the list even when isAdd is true and sets a vertical
     * layout manager. After that, a refresh swaps in the list, a page load extends the current
     * data, and notifyDataSetChanged redraws everything.
     */
    private fun setInvalidInterestsAdapter(list: ArrayList<MyRightsListBean>, isAdd: Boolean) {
        val adapter = invalidInterestsAdapter
        if (adapter == null) {
            invalidInterestsAdapter = MyInvalidInterestsAdapter(
                context,
                data = list
            )
            findViewById<RecyclerView>(R.id.dialog_my_interests_unava_rv).apply {
                layoutManager = LinearLayoutManager(this@MyInvalidInterestsDialog.context, LinearLayoutManager.VERTICAL, false)
                this.adapter = invalidInterestsAdapter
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

    /**
     * Pull-down reloads the first page and pull-up asks for the next one. Auto load-more makes
     * reaching the bottom trigger onLoadMore without a drag.
     */
    private fun initListener() {
        findViewById<SmartRefreshLayout>(R.id.sml_my_interests_unava_list).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                ref?.get()?.refreshUnavaData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                ref?.get()?.firstRefreshUnavaData()
            }
        })
        findViewById<SmartRefreshLayout>(R.id.sml_my_interests_unava_list).setEnableAutoLoadMore(true)
    }

    /**
     * The no-title feature is requested before onCreate sets the content view, since Android
     * refuses feature requests after content exists.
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
                // Integer arithmetic, multiplied first: a 1920 px screen gives 1920 * 5 / 6 = 1600
                // px of dialog height.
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
