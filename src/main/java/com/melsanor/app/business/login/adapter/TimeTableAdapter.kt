/*
 * Shows a horizontal strip of days, sized so that TIME_ITEM_COUNT cells fill the screen width
 * minus 66 dp. Selection lives in each bean's sel flag. onClick sets the flag only at the tapped
 * index and rebinds every row, and while a selected row binds it records curTabSelPos and calls
 * the listener.
 */
package com.melsanor.app.business.login.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.ApmTimeTableBean
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder
import com.melsanor.app.lib.util.ScreenUtils
import com.melsanor.app.lib.utils.XesDisplayUtil

class TimeTableAdapter(
    context: Context,
    layoutId: Int = R.layout.item_apm_time_table,
    data: ArrayList<ApmTimeTableBean>
) :
    MultiItemTypeAdapter<ApmTimeTableBean>(
        context,
        data
    ) {

    /**
     * This stays -1 until a selected row is bound, then keeps the last selected index it bound; it
     * is not reset when the selection clears.
     */
    private var curTabSelPos = -1
    private var timeRVWidth = 0
    /**
     * This stays at 40 dp until setItemWidth replaces it with a share of the screen width.
     */
    private var itemWidth = XesDisplayUtil.dp2px(40f)

    private var lis: ((ApmTimeTableBean, Int) -> Unit)? = null

    init {
        addItemViewDelegate(
            ITEM_LAYOUT,
            object : ItemViewDelegate<ApmTimeTableBean> {
                override fun getItemViewLayoutId(): Int {
                    return layoutId
                }

                override fun isForViewType(item: ApmTimeTableBean?, position: Int): Boolean {
                    return getItemViewType(position) == ITEM_LAYOUT
                }

                override fun convert(holder: ViewHolder?, t: ApmTimeTableBean?, position: Int) {
                    this@TimeTableAdapter.convert(holder, t, position)
                }
            })
    }

    fun setOnTimeTableSelectListener(lis: (ApmTimeTableBean, Int) -> Unit) {
        this.lis = lis
    }

    fun getCurTabSelPos(): Int {
        return curTabSelPos
    }

    fun getTimeRVWidth(): Int {
        return timeRVWidth
    }

    fun getItemWidth(): Int {
        return itemWidth
    }

    /**
     * Splits the screen width minus 66 dp into TIME_ITEM_COUNT parts, truncating the result. At
     * 1080 px and density 3, 66 dp is 198 px, so timeRVWidth is 882 and itemWidth is 126. It must
     * run before rows bind to take effect.
     */
    fun setItemWidth() {
        val screenWidth = ScreenUtils.getAppScreenWidth()
        timeRVWidth = screenWidth - XesDisplayUtil.dp2px(66f)
        println(">>>TimeTableAdapter timeRVWidth:$timeRVWidth")
        val calWidth = (timeRVWidth * 1.0f) / TIME_ITEM_COUNT
        itemWidth = calWidth.toInt()
        println(">>>TimeTableAdapter appScreenWidth:$screenWidth itemWidth:$itemWidth")
    }

    fun convert(holder: ViewHolder?, t: ApmTimeTableBean?, position: Int) {
        holder ?: return

        val timeView = holder.getView(R.id.item_time_cl) as ConstraintLayout
        val layoutParams = timeView.layoutParams as LinearLayout.LayoutParams
        // Each cell is itemWidth minus 10 dp wide; below 40 dp the highlight view shrinks to
        // match. For example, 126 px minus 30 px gives 96, which is under 120, so item_time_v
        // becomes 96 px wide.
        val calWidth = (itemWidth - XesDisplayUtil.dp2px(10f))
        layoutParams.width = calWidth
        timeView.layoutParams = layoutParams
        if (calWidth < XesDisplayUtil.dp2px(40f)) {
            val timeV = holder.getView<View>(R.id.item_time_v)
            val timeVParams = timeV.layoutParams as ConstraintLayout.LayoutParams
            timeVParams.width = calWidth
            timeV.layoutParams = timeVParams
        }
        println(">>>TimeTableAdapter itemWidth:$itemWidth position${position}")

        holder.setText(R.id.item_time_week_tv, t?.week)
        holder.setText(R.id.item_time_day_tv, t?.day)
        // t must not be null here. Binding a selected row records its position and calls the
        // listener, so the listener fires on every rebind of that row, including rebinds from
        // scrolling, not only on taps.
        if (t!!.sel) {
            holder.setBackgroundRes(R.id.item_time_v, R.drawable.shape_item_time_table_bg)
            holder.setTextColor(R.id.item_time_week_tv, mContext.getColor(R.color.color_ff74a497))
            holder.setBackgroundRes(
                R.id.item_time_day_tv,
                R.drawable.shape_item_time_table_bg_day
            )
            curTabSelPos = position
            lis?.invoke(t, position)
        } else {
            holder.setBackgroundColor(R.id.item_time_v, Color.TRANSPARENT)
            holder.setTextColor(R.id.item_time_week_tv, mContext.getColor(R.color.color_ffc7dad5))
            holder.setBackgroundRes(R.id.item_time_day_tv, 0)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return ITEM_LAYOUT
    }

    /**
     * Marks only the index equal to position as selected and rebinds every row, which refreshes
     * curTabSelPos and calls the listener through convert; an out-of-range position clears every
     * selection.
     */
    fun onClick(position: Int) {
        for (i in mDatas.indices) {
            val data = mDatas[i]
            data.sel = i == position
        }
        notifyDataSetChanged()
    }

    companion object {
        private const val ITEM_LAYOUT = 0
        const val TIME_ITEM_COUNT = 7
    }
}
