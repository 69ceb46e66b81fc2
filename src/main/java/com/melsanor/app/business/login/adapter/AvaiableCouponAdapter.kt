/*
 * Shows selectable coupons followed by an optional "no more" footer row. Each item's noMore flag
 * makes getItemViewType pick type 1 or type 0. Type 1 uses the footer layout with fixed text. The
 * type 0 delegate forwards to convert, which fills in the face value, the spending threshold, the
 * name, the validity range and the description. It then shows a checked or unchecked icon
 * according to the item's check flag.
 */
package com.melsanor.app.business.login.adapter

import android.content.Context

import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.GoodsCouponBean
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder
import com.melsanor.app.lib.util.TimeUtils

import java.util.ArrayList

class AvaiableCouponAdapter constructor(
    context: Context,
    layoutId: Int = R.layout.item_ava_coupon,
    data: ArrayList<GoodsCouponBean>
) :
    MultiItemTypeAdapter<GoodsCouponBean>(context, data) {

    init {
        // The coupon layout defaults to item_ava_coupon and can be replaced through the
        // constructor.
        addItemViewDelegate(0, object : ItemViewDelegate<GoodsCouponBean?> {
            override fun getItemViewLayoutId(): Int {
                return layoutId
            }

            override fun isForViewType(item: GoodsCouponBean?, position: Int): Boolean {
                return getItemViewType(position) == 0
            }

            override fun convert(
                holder: ViewHolder?, t: GoodsCouponBean?, position: Int
            ) {
                this@AvaiableCouponAdapter.convert(holder, t, position)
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
                holder?.run {
                    setText(R.id.tv_no_more_data, "没有更多了")
                }
            }
        })
    }

    /**
     * Reads the item at the given position, so the list must hold it; a noMore item renders as the
     * footer whatever its other fields hold.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getData()[position].noMore) {
            1
        } else {
            0
        }
    }

    fun convert(
        holder: ViewHolder?, t: GoodsCouponBean?, position: Int
    ) {
        holder?.run {
            // Both branches show faceValue the same way; only type "1" also shows the price tips
            // view.
            if (t?.type == "1") {
                setVisible(R.id.item_ava_coupon_price_tips, true)
                setText(R.id.item_ava_coupon_price, String.format("%s", t?.faceValue))
            } else {
                setVisible(R.id.item_ava_coupon_price_tips, false)
                setText(R.id.item_ava_coupon_price, String.format("%s", t?.faceValue))
            }
            // orderFull is inserted into the minimum-spend sentence, so an orderFull of 100 shows
            // 100 as the amount to reach.
            setText(R.id.item_ava_coupon_full, String.format("满%s元可用", t?.orderFull))
            setText(R.id.item_ava_coupon_name, t?.name)
            // startAt and endAt are multiplied by 1000 before formatting, so they are treated as
            // seconds; a startAt of 60 becomes 60000.
            setText(
                R.id.item_ava_coupon_time,
                String.format(
                    "%s - %s",
                    t?.let { TimeUtils.millis2String(it.startAt * 1000, "yyyy/MM/dd") },
                    t?.let { TimeUtils.millis2String(it.endAt * 1000, "yyyy/MM/dd") })
            )


            setText(R.id.item_ava_coupon_description, t?.description)
            // Only a check value of true shows the checked icon; false or a null item shows the
            // unchecked one.
            if (t?.check == true) {
                setImageResource(R.id.item_ava_coupon_check, R.drawable.icon_order_confirm_coupon_check)
            } else {
                setImageResource(R.id.item_ava_coupon_check, R.drawable.icon_order_confirm_coupon_uncheck)
            }
        }
    }
}
