/*
 * Binds a list of coupon records to a list with two row types: ordinary coupon rows and a footer
 * row showing a fixed no-more text. getItemViewType picks the type from each item's noMore flag.
 * Both delegates registered in init match themselves by calling back into it, so the data list
 * decides which layout each position gets. Tapping a coupon row rewrites the check flags across
 * the whole list and triggers a full rebind.
 */
package com.melsanor.app.business.login.adapter

import android.content.Context
import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.GoodsCouponBean
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder
import com.melsanor.app.lib.util.TimeUtils

class UnAvaiableCouponAdapter
constructor(context: Context, layoutId: Int = R.layout.item_unava_coupon, data: ArrayList<GoodsCouponBean>) :
    MultiItemTypeAdapter<GoodsCouponBean>(context, data) {
     // Delegate keys 0 and 1 mirror the values getItemViewType returns, so an item with noMore
     // true gets the footer layout instead of layoutId.
     init {
         addItemViewDelegate(0, object : ItemViewDelegate<GoodsCouponBean> {
             override fun getItemViewLayoutId(): Int {
                 return layoutId
             }

             override fun isForViewType(item: GoodsCouponBean?, position: Int): Boolean {
                 return getItemViewType(position) == 0
             }

             override fun convert(holder: ViewHolder?, t: GoodsCouponBean?, position: Int) {
                 this@UnAvaiableCouponAdapter.convert(holder, t ,position)
             }
         })
         addItemViewDelegate(1, object : ItemViewDelegate<GoodsCouponBean> {
             override fun getItemViewLayoutId(): Int {
                 return R.layout.item_study_center_no_more_view
             }

             override fun isForViewType(item: GoodsCouponBean?, position: Int): Boolean {
                 return getItemViewType(position) == 1
             }

             override fun convert(holder: ViewHolder?, t: GoodsCouponBean?, position: Int) {
                 holder?.setText(R.id.tv_no_more_data, "没有更多了")
             }
         })
     }

    // View type 1 is the "no more" footer row
    override fun getItemViewType(position: Int): Int {
        // Indexes data directly, so position must lie within the list's bounds.
        return if (data[position].noMore) 1 else 0
    }

    // Fills a coupon row. The price text is the same in both branches; only the tips view's
    // visibility depends on type being "1", and a null type takes the hidden branch.
    fun convert(holder: ViewHolder?, t: GoodsCouponBean?, position: Int) {
        holder?.let {
            if (t?.type.equals("1") ) {
                holder?.setVisible(R.id.item_ava_coupon_price_tips, true)
                holder?.setText(R.id.item_ava_coupon_price, String.format("%s", t?.faceValue))
            } else {
                holder?.setVisible(R.id.item_ava_coupon_price_tips, false)
                holder?.setText(R.id.item_ava_coupon_price, String.format("%s", t?.faceValue))
            }
            holder?.setText(R.id.item_ava_coupon_full, String.format("满%s元可用", t?.orderFull))
            holder?.setText(R.id.item_ava_coupon_name, t?.name)
            // startAt and endAt are multiplied by 1000 before formatting, so they are treated as
            // seconds; for example, startAt 86400 becomes 86400000 ms, one day after the epoch.
            holder?.setText(R.id.item_ava_coupon_time, String.format("%s - %s", t?.let { TimeUtils.millis2String(it.startAt * 1000, "yyyy/MM/dd") }, t?.let { TimeUtils.millis2String(it.endAt * 1000, "yyyy/MM/dd") }))
            holder?.setText(R.id.item_ava_coupon_description, t?.description)

            // An is_overdue of 0 passes resource 0 to clear the status image, 1 shows the overdue
            // icon and 2 shows the used icon; other values set no image here.
            if (t?.is_overdue == 0) {
                holder?.setImageResource(R.id.item_ava_coupon_use,0)
            } else if (t?.is_overdue == 1) {
                holder?.setImageResource(R.id.item_ava_coupon_use, R.drawable.icon_order_confirm_coupon_overdue)
            } else if (t?.is_overdue == 2) {
                holder?.setImageResource(R.id.item_ava_coupon_use, R.drawable.icon_order_confirm_coupon_used)
            }
            // The listener captures this bind's position, which onClick then uses to index data.
            holder?.convertView?.setOnClickListener { onClick(t, position) }
        }
    }

    // Marks only the clicked item as checked
    private fun onClick(t: GoodsCouponBean?, position: Int) {
        // Counts down from the last index, and the post-decrement test stops once index 0 is
        // cleared, so for size 3 it clears 2, 1, then 0. The i >= 0 guard skips the loop on an
        // empty list.
        var i = data.size - 1
        if (i >= 0) {
            do {
                data[i].check = false
            } while (i-- > 0)
        }
        // A full notifyDataSetChanged is used because the previously checked row, wherever it is
        // in the list, changes as well.
        data[position].check = true
        notifyDataSetChanged()
    }
}
