/*
 * Shows a bottom sheet of lesson rights, split into usable and unusable tabs, and hands the user's
 * pick to a listener. The constructor's init step removes the title, applies the layout and pins a
 * window 72.5% of the screen high to the bottom. showInterests then checks the right whose id
 * matches, attaches adapters over the caller's ableList and unableList, and binds the tab, close
 * and "not use" controls. Both a tap on a usable row and the "not use" row end in
 * selectOrUnSelectInterests, which closes the sheet, unchecks every row and calls one listener
 * method.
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
import com.melsanor.app.business.login.adapter.AvaiableInterestsAdapter
import com.melsanor.app.business.login.adapter.UnAvaiableInterestsAdapter
import com.melsanor.app.business.login.entity.LessonRightsBean
import com.melsanor.app.business.login.entity.LessonRightsListEntity
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.util.ScreenUtils

class ConfirmOrderInterestsDialog(context: Context) : Dialog(context) {

    /**
     * Reassigned by each showInterests call. A null value means selections still close the sheet
     * and reset the flags, but no callback runs.
     */
    private var mLis: OnConfirmOrderInterestsInterface? = null
    /**
     * Holds the adapter from the most recent showInterests call; the click handlers that reach
     * selectOrUnSelectInterests are set in that same call.
     */
    private var availableAdapter: AvaiableInterestsAdapter? = null

    init {
        // Running here puts the layout in place before showInterests looks up any view.
        init()
    }

    /**
     * Private and without a Bundle, so it is not Dialog's lifecycle onCreate; only init calls it,
     * right after requestFeature.
     */
    private fun onCreate() {
        setContentView(R.layout.activity_confirm_order_interests)
    }

    /**
     * Safe to call repeatedly on the same lists. Each call builds fresh adapters and overwrites
     * every click listener it sets.
     */
    fun showInterests(iBean: LessonRightsListEntity, userRightsId: String, lis: OnConfirmOrderInterestsInterface?) {
        mLis = lis
        // The empty listener makes the panel clickable, so a tap on its blank space is consumed
        // there.
        findViewById<ConstraintLayout>(R.id.order_confirm_interests_cl).setOnClickListener { }
        // A list shown again still ends in the placeholder the last call appended; it goes first.
        iBean.ableList.removeAll { it.noMore }
        iBean.unableList.removeAll { it.noMore }
        // A right is checked only when its user_rights_id equals userRightsId. For ids X, Y and
        // userRightsId X, the flags end as true, false; an unmatched id leaves every flag false.
        if(iBean.ableList.size > 0){
            for (b in iBean.ableList) {
                b.check = b.user_rights_id == userRightsId
            }
        }
        findViewById<TextView>(R.id.order_confirm_interests_available).setTextColor(Color.parseColor("#ff273a35"))
        findViewById<TextView>(R.id.order_confirm_interests_unavailable).setTextColor(Color.parseColor("#ffa6a9a8"))
        // Sizes are taken before the extra item is added, so two rights produce 可用（2） even though
        // the list then has three entries.
        findViewById<TextView>(R.id.order_confirm_interests_available).text = String.format("可用（%s）", iBean.ableList.size)
        findViewById<TextView>(R.id.order_confirm_interests_unavailable).text = String.format("不可用（%s）", iBean.unableList.size)
        if (iBean.ableList.size == 0) {
            findViewById<View>(R.id.order_confirm_interests_empty_ava).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.order_confirm_interests_rv_ava).visibility = View.GONE
        } else {
            findViewById<View>(R.id.order_confirm_interests_empty_ava).visibility = View.GONE
            findViewById<RecyclerView>(R.id.order_confirm_interests_rv_ava).visibility = View.VISIBLE
            // The extra item goes into the caller's ableList itself; the next showInterests call
            // removes it again.
            iBean.ableList.add(LessonRightsBean.toEntity())
        }
        // Created after the extra item is appended, so this adapter's data contains it;
        // selectOrUnSelectInterests reads its list from here.
        availableAdapter = AvaiableInterestsAdapter(context, data = iBean.ableList)
        findViewById<RecyclerView>(R.id.order_confirm_interests_rv_ava).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.order_confirm_interests_rv_ava).adapter = availableAdapter

        availableAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                selectOrUnSelectInterests(true, position)
            }

            // Returning true marks the long press as handled; nothing else happens.
            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return true
            }
        })

        // Unusable rights follow the same empty-view and extra-item steps, but their adapter has
        // no click listener, so none of them can be picked.
        if(iBean.unableList.size == 0){
            findViewById<View>(R.id.order_confirm_interests_empty_unava).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.order_confirm_interests_rv_unava).visibility = View.GONE
        }else{
            findViewById<View>(R.id.order_confirm_interests_empty_unava).visibility = View.GONE
            findViewById<RecyclerView>(R.id.order_confirm_interests_rv_unava).visibility = View.VISIBLE
            iBean.unableList.add(LessonRightsBean.toEntity())
        }
        val unavailableAdapter = UnAvaiableInterestsAdapter(context, data = iBean.unableList)
        findViewById<RecyclerView>(R.id.order_confirm_interests_rv_unava).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.order_confirm_interests_rv_unava).adapter = unavailableAdapter

        // Each call resets the indicators to the usable tab, regardless of the tab left open
        // before.
        findViewById<LinearLayout>(R.id.order_confirm_interests_line_empty_ava).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.order_confirm_interests_line_empty_unava).visibility = View.GONE

        // Switching tabs changes only label colours and the indicator lines; neither list's
        // visibility is touched.
        findViewById<TextView>(R.id.order_confirm_interests_available).setOnClickListener {
            findViewById<TextView>(R.id.order_confirm_interests_available).setTextColor(Color.parseColor("#ff273a35"))
            findViewById<TextView>(R.id.order_confirm_interests_unavailable).setTextColor(Color.parseColor("#ffa6a9a8"))
            findViewById<LinearLayout>(R.id.order_confirm_interests_line_empty_ava).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.order_confirm_interests_line_empty_unava).visibility = View.GONE
        }
        findViewById<TextView>(R.id.order_confirm_interests_unavailable).setOnClickListener {
            findViewById<TextView>(R.id.order_confirm_interests_available).setTextColor(Color.parseColor("#ffa6a9a8"))
            findViewById<TextView>(R.id.order_confirm_interests_unavailable).setTextColor(Color.parseColor("#ff273a35"))
            findViewById<LinearLayout>(R.id.order_confirm_interests_line_empty_ava).visibility = View.GONE
            findViewById<LinearLayout>(R.id.order_confirm_interests_line_empty_unava).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.order_confirm_interests_del).setOnClickListener {
            dismiss()
        }
        // Calls selectOrUnSelectInterests with select false, so the default position 0 is never
        // used to pick a right.
        findViewById<ConstraintLayout>(R.id.order_confirm_interests_cl_not_use).setOnClickListener {
            selectOrUnSelectInterests(false)
        }
    }

    /**
     * Closes the sheet first, then stops on position -1 (RecyclerView's no-position value) or an
     * empty list; in that case onInterestsNotUse is not called either. Otherwise all check flags
     * are cleared before the chosen callback runs, and notifyDataSetChanged refreshes the rows.
     */
    private fun selectOrUnSelectInterests(select: Boolean, pos: Int = 0) {
        dismiss()
        val rightsBeans = availableAdapter!!.data
        if (pos == -1 || rightsBeans.size == 0) {
            return
        }
        for (i in 0 until rightsBeans.size) {
            rightsBeans[i].check = false
        }
        if (select) {
            if (mLis != null) {
                mLis!!.onAvaiableInterestsItemClick(rightsBeans[pos])
            }
        } else {
            if (mLis != null) {
                mLis!!.onInterestsNotUse()
            }
        }
        availableAdapter!!.notifyDataSetChanged()
    }

    private fun init() {
        // The window already exists because Dialog's constructor has finished before the init
        // block runs.
        val window = window!!
        //去掉Dialog的标题，需要在setContentView()之前
        window.requestFeature(Window.FEATURE_NO_TITLE)
        onCreate()
        // Without this the decor view's default padding would keep the full-width sheet from
        // touching the screen edges.
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT //宽度
        // For an app screen 1600 px high, (1600 * 0.725).toInt() = 1160 px.
        lp.height = (ScreenUtils.getAppScreenHeight() * 0.7250f).toInt() //当前屏幕的72.5%
        lp.windowAnimations = R.style.dialog_anim_bottom
        lp.gravity = Gravity.BOTTOM
        window.attributes = lp
        // A transparent background shows only what the layout itself draws.
        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    /**
     * Implemented by the caller of showInterests. At most one of these methods fires per
     * selection, and neither fires when ableList is empty.
     */
    interface OnConfirmOrderInterestsInterface {
        fun onAvaiableInterestsItemClick(bean: LessonRightsBean)
        fun onInterestsNotUse()
    }
}
