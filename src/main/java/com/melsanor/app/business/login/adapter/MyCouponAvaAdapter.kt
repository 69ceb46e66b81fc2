/*
 * Binds available coupon records into coupon cards, plus an end-of-list row for any record flagged
 * noMore. Each delegate's isForViewType defers to the overridden getItemViewType, and the card
 * delegate forwards to convert, which fills price, spending threshold, name, validity range and
 * description. The adapter holds no state of its own beyond its data list and sets no click
 * handling.
 */
package com.melsanor.app.business.login.adapter

import android.content.Context

import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.MyCouponsListBean
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder
import com.melsanor.app.lib.util.TimeUtils

/**
 * Description 可用优惠券
 *
 */
class MyCouponAvaAdapter(
    context: Context,
    layoutId: Int = R.layout.item_ava_my_coupon,
    data: ArrayList<MyCouponsListBean>
) : MultiItemTypeAdapter<MyCouponsListBean>(context, data) {

    init {
        addItemViewDelegate(0,object : ItemViewDelegate<MyCouponsListBean>{
            override fun getItemViewLayoutId(): Int {
                return layoutId
            }

            override fun isForViewType(item: MyCouponsListBean?, position: Int): Boolean {
                // Defers to the adapter's override, so exactly one of the two delegates matches
                // each position.
                return (getItemViewType(position) == 0)
            }

            override fun convert(holder: ViewHolder?, t: MyCouponsListBean?, position: Int) {
                this@MyCouponAvaAdapter.convert(holder, t, position)
            }

        })

        addItemViewDelegate(1,object : ItemViewDelegate<MyCouponsListBean>{
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_study_center_no_more_view
            }

            override fun isForViewType(item: MyCouponsListBean?, position: Int): Boolean {
                return (getItemViewType(position) == 1)
            }

            override fun convert(holder: ViewHolder?, t: MyCouponsListBean?, position: Int) {
                holder?.apply {
                    setText(R.id.tv_no_more_data,"没有更多了")

                }
            }

        })
    }

    override fun getItemViewType(position: Int): Int {
        // For example, four coupons with only the last flagged noMore give types 0, 0, 0, 1.
        return  if (data[position].noMore) 1 else 0
    }

    fun convert(holder: ViewHolder?, t: MyCouponsListBean?, position: Int) {
        holder?.apply {

            // Only type "1" shows the price tips view; both branches print faceValue through %s,
            // so a value of 20 shows as "20".
            if (t?.type == "1") {
                setVisible(R.id.item_ava_coupon_price_tips,true)
                setText(R.id.item_ava_coupon_price, String.format("%s", t.faceValue))
            }else {
                setVisible(R.id.item_ava_coupon_price_tips,false)
                setText(R.id.item_ava_coupon_price, String.format("%s", t?.faceValue))

            }
            // For example, orderFull 100 puts 100 into the spending-threshold text.
            setText(R.id.item_ava_coupon_full, String.format("满%s元可用",t?.orderFull))
            setText(R.id.item_ava_coupon_name, t?.name)
            // startAt and endAt are multiplied by 1000 before formatting, so they are read as
            // seconds: 1700000000 becomes 1700000000000 milliseconds, then shown with the pattern
            // yyyy/MM/dd.
            setText(R.id.item_ava_coupon_time, String.format("%s - %s", t?.startAt?.let { TimeUtils.millis2String(it*1000,"yyyy/MM/dd") },
                t?.endAt?.let { TimeUtils.millis2String(it*1000,"yyyy/MM/dd") }))
            setText(R.id.item_ava_coupon_description, t?.description)

        }
    }
}
