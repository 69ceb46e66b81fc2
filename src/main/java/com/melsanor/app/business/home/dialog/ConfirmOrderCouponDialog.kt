/*
 * Shows a bottom sheet that splits an order's coupons into usable and unusable tabs and reports
 * the user's choice to a listener. Constructing it runs init, which removes the title, sets the
 * layout and sizes the window, so the views exist before showCoupon looks them up. showCoupon
 * marks the current coupon as checked, builds one list adapter per tab over the caller's own
 * lists, and wires the tab, close and "not use" controls. A tap on a usable coupon or on "not use"
 * goes through selectOrUnSelectCoupon, which dismisses the sheet, clears every check flag and
 * calls the matching listener method.
 */
package com.melsanor.app.business.home.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsanor.app.business.R
import com.melsanor.app.business.login.adapter.AvaiableCouponAdapter
import com.melsanor.app.business.login.adapter.UnAvaiableCouponAdapter
import com.melsanor.app.business.login.entity.GoodsCouponBean
import com.melsanor.app.business.login.entity.GoodsCouponListEntity
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.util.ScreenUtils

class ConfirmOrderCouponDialog(context: Context) : Dialog(context) {

    /**
     * Set on each showCoupon call. When it is null, a selection still dismisses the sheet and
     * clears the flags but notifies no one.
     */
    private var mLis: OnConfirmOrderCouponInterface? = null
    /**
     * Replaced on every showCoupon call, so selectOrUnSelectCoupon reads the list from the latest
     * call. It stays null until that call, which is also where the listeners that reach
     * selectOrUnSelectCoupon are set.
     */
    private var availableAdapter: AvaiableCouponAdapter? = null

    init {
        // Runs during construction, so the layout is in place before any findViewById in
        // showCoupon.
        init()
    }

    /**
     * Takes no Bundle, so it is not Dialog's lifecycle onCreate. init calls it between requesting
     * the window feature and sizing the window.
     */
    fun onCreate() {
        setContentView(R.layout.activity_confirm_order_coupon)
    }

    /**
     * Can be called again on the same dialog and lists. Each call rebuilds both adapters and sets
     * every click listener anew, replacing the earlier ones.
     */
    fun showCoupon(cBean: GoodsCouponListEntity, userCouponId: String, lis: OnConfirmOrderCouponInterface?) {
        mLis = lis
        // An empty listener makes the panel clickable, so taps on its blank area are consumed
        // there.
        findViewById<ConstraintLayout>(R.id.order_confirm_coupon_cl).setOnClickListener { }
        // A list shown again still ends in the placeholder the last call appended; it goes first.
        cBean.list.removeAll { it.noMore }
        cBean.disbaleList.removeAll { it.noMore }
        // Only the coupon whose userCouponId equals the given id ends up checked. With ids A, B, C
        // and userCouponId B, the flags become false, true, false; an id that matches none leaves
        // all of them false.
        if (cBean.list.size > 0) {
            for (b in cBean.list) {
                b.check = b.userCouponId == userCouponId
            }
        }
        findViewById<TextView>(R.id.order_confirm_coupon_available).setTextColor(Color.parseColor("#ff273a35"))
        // The counts are read before the trailing extra item is appended, so three coupons show
        // 可用（3） while the list afterwards holds four entries.
        findViewById<TextView>(R.id.order_confirm_coupon_available).text = String.format("可用（%s）", cBean.list.size)
        findViewById<TextView>(R.id.order_confirm_coupon_unavailable).setTextColor(Color.parseColor("#ffa6a9a8"))
        findViewById<TextView>(R.id.order_confirm_coupon_unavailable).text = String.format("不可用（%s）", cBean.disbaleList.size)
        if (cBean.list.size == 0) {
            findViewById<View>(R.id.order_confirm_coupon_empty_ava).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.order_confirm_coupon_rv_ava).visibility = View.GONE
        } else {
            findViewById<View>(R.id.order_confirm_coupon_empty_ava).visibility = View.GONE
            findViewById<RecyclerView>(R.id.order_confirm_coupon_rv_ava).visibility = View.VISIBLE
            // This appends to the caller's own list; the next showCoupon call removes it again.
            cBean.list.add(GoodsCouponBean.toEntity())
        }
        // Built after the extra item is added, so this adapter's data includes it;
        // selectOrUnSelectCoupon later reads the list back from this adapter.
        availableAdapter = AvaiableCouponAdapter(context, data = cBean.list)
        findViewById<RecyclerView>(R.id.order_confirm_coupon_rv_ava).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.order_confirm_coupon_rv_ava).adapter = availableAdapter

        availableAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                selectOrUnSelectCoupon(true, position)
            }

            // Reports the long press as handled and does nothing else.
            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return true
            }
        })

        // The unusable list gets the same empty-state and trailing-item handling, but its adapter
        // gets no click listener, so its entries cannot be chosen.
        if (cBean.disbaleList.size == 0) {
            findViewById<View>(R.id.order_confirm_coupon_empty_unava).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.order_confirm_coupon_rv_unava).visibility = View.GONE
        } else {
            findViewById<View>(R.id.order_confirm_coupon_empty_unava).visibility = View.GONE
            findViewById<RecyclerView>(R.id.order_confirm_coupon_rv_unava).visibility = View.VISIBLE
            cBean.disbaleList.add(GoodsCouponBean.toEntity())
        }
        val unavailableAdapter = UnAvaiableCouponAdapter(context, data = cBean.disbaleList)
        findViewById<RecyclerView>(R.id.order_confirm_coupon_rv_unava).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.order_confirm_coupon_rv_unava).adapter = unavailableAdapter

        // Every call opens with the usable tab's indicator shown, whichever tab was showing
        // before.
        findViewById<LinearLayout>(R.id.order_confirm_coupon_line_empty_ava).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.order_confirm_coupon_line_empty_unava).visibility = View.GONE

        // The tab labels only swap text colours and indicator lines; both lists keep the
        // visibility set above.
        findViewById<TextView>(R.id.order_confirm_coupon_available).setOnClickListener {
            findViewById<TextView>(R.id.order_confirm_coupon_available).setTextColor(Color.parseColor("#ff273a35"))
            findViewById<TextView>(R.id.order_confirm_coupon_unavailable).setTextColor(Color.parseColor("#ffa6a9a8"))
            findViewById<LinearLayout>(R.id.order_confirm_coupon_line_empty_ava).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.order_confirm_coupon_line_empty_unava).visibility = View.GONE
        }
        findViewById<TextView>(R.id.order_confirm_coupon_unavailable).setOnClickListener {
            findViewById<TextView>(R.id.order_confirm_coupon_available).setTextColor(Color.parseColor("#ffa6a9a8"))
            findViewById<TextView>(R.id.order_confirm_coupon_unavailable).setTextColor(Color.parseColor("#ff273a35"))
            findViewById<LinearLayout>(R.id.order_confirm_coupon_line_empty_ava).visibility = View.GONE
            findViewById<LinearLayout>(R.id.order_confirm_coupon_line_empty_unava).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.order_confirm_coupon_del).setOnClickListener {
            dismiss()
        }
        // Goes through the same path as a coupon tap but with select false, so the default
        // position 0 never picks a coupon.
        findViewById<ConstraintLayout>(R.id.order_confirm_coupon_cl_not_use).setOnClickListener {
            selectOrUnSelectCoupon(false)
        }
    }

    /**
     * Dismisses first, then returns early for position -1 (RecyclerView's no-position value) or an
     * empty list, so with no usable coupons not even onCouponNotUse runs. Otherwise every check
     * flag is cleared before the listener is called, and notifyDataSetChanged redraws the rows
     * unchecked.
     */
    private fun selectOrUnSelectCoupon(select: Boolean, pos: Int = 0) {
        dismiss()
        val couponBeans = availableAdapter!!.data
        if (pos == -1 || couponBeans.size == 0) {
            return
        }
        for (i in 0 until couponBeans.size) {
            couponBeans[i].check = false
        }
        if (select) {
            if (mLis != null) {
                mLis!!.onAvaiableCouponItemClick(couponBeans[pos])
            }
        } else {
            if (mLis != null) {
                mLis!!.onCouponNotUse()
            }
        }
        availableAdapter!!.notifyDataSetChanged()
    }

    private fun init() {
        // Dialog's constructor has already created the window when the init block runs, which is
        // why this can be called from there.
        val window = window!!
        //去掉Dialog的标题，需要在setContentView()之前
        window.requestFeature(Window.FEATURE_NO_TITLE)
        onCreate()
        // Zero padding lets the MATCH_PARENT width reach both screen edges instead of stopping at
        // the decor view's default inset.
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT //宽度
        // On an app screen 2000 px tall this gives (2000 * 0.725).toInt() = 1450 px.
        lp.height = (ScreenUtils.getAppScreenHeight() * 0.7250f).toInt() //当前屏幕的72.5%
        lp.windowAnimations = R.style.dialog_anim_bottom
        lp.gravity = Gravity.BOTTOM
        window.attributes = lp
        // A transparent window background leaves only what the layout itself draws visible.
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Implemented by whoever calls showCoupon. At most one method fires per selection, and none
     * when the usable list is empty.
     */
    interface OnConfirmOrderCouponInterface {
        fun onAvaiableCouponItemClick(bean: GoodsCouponBean)
        fun onCouponNotUse()
    }

}
