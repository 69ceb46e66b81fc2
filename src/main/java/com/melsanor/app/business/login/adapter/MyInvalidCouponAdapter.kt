/*
 * Binds a coupon list into coupon rows plus a "no more" footer, choosing between them by each
 * item's noMore flag in getItemViewType. Each delegate in init claims a position only when that
 * type equals its key. convert fills a coupon row's price, threshold, name, date range and
 * description, then picks a status stamp image from is_overdue.
 */
package com.melsanor.app.business.login.adapter

import android.content.Context
import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.MyCouponsListBean
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder
import com.melsanor.app.lib.util.TimeUtils

class MyInvalidCouponAdapter(
    context: Context,
    layoutId: Int = R.layout.item_my_coupon_unava,
    data: ArrayList<MyCouponsListBean>
) : MultiItemTypeAdapter<MyCouponsListBean>(context, data) {
    init {
        addItemViewDelegate(0, object : ItemViewDelegate<MyCouponsListBean> {
            override fun getItemViewLayoutId(): Int {
                return layoutId
            }

            override fun isForViewType(item: MyCouponsListBean, position: Int): Boolean {
                return getItemViewType(position) == 0
            }

            override fun convert(holder: ViewHolder?, t: MyCouponsListBean?, position: Int) {
                this@MyInvalidCouponAdapter.convert(holder, t, position)
            }

        })
        addItemViewDelegate(1, object : ItemViewDelegate<MyCouponsListBean> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_study_center_no_more_view
            }

            override fun isForViewType(item: MyCouponsListBean, position: Int): Boolean {
                return getItemViewType(position) == 1
            }

            override fun convert(holder: ViewHolder?, t: MyCouponsListBean?, position: Int) {
                holder?.setText(R.id.tv_no_more_data, "没有更多了")
            }
        })

    }

    override fun getItemViewType(position: Int): Int {
        val data = getData()[position]
        return if (data.noMore) 1 else 0
    }


    /**
     * Returns at once for a null holder; a null t still reaches the setText calls through t?.
     */
    fun convert(holder: ViewHolder?, t: MyCouponsListBean?, position: Int) {
        holder ?: return
        // Only type "1" shows the price tip view; both branches write the same face value text.
        if (t?.type == "1"){
            holder.setVisible(R.id.item_ava_coupon_price_tips,true)
            holder.setText(R.id.item_ava_coupon_price, String.format("%s",t?.faceValue))
        }else{
            holder.setVisible(R.id.item_ava_coupon_price_tips,false)
            holder.setText(R.id.item_ava_coupon_price, String.format("%s",t?.faceValue))
        }
        // orderFull is formatted into the minimum-spend line, e.g. 100 gives "满100元可用".
        holder.setText(R.id.item_ava_coupon_full, String.format("满%s元可用",t?.orderFull))
        holder.setText(R.id.item_ava_coupon_name, t?.name)
        // startAt and endAt are multiplied by 1000 before going to millis2String, so they are read
        // as seconds; both use the same yyyy/MM/dd pattern and are joined by " - ".
        holder.setText(R.id.item_ava_coupon_time, String.format("%s - %s",
            t?.let { TimeUtils.millis2String(it.startAt*1000, "yyyy/MM/dd") },
            t?.let { TimeUtils.millis2String(it.endAt*1000, "yyyy/MM/dd") }
        ))
        holder.setText(R.id.item_ava_coupon_description, t?.description)
        // Status 0 passes resource id 0 instead of a stamp, while 1 and 2 pick the overdue and
        // used stamps; any other value leaves the image as it was.
        if (t?.is_overdue==0){
            //优惠券待使用
            holder.setImageResource(R.id.item_ava_coupon_use, 0)
        }else if(t?.is_overdue==1){
            //优惠券已过期
            holder.setImageResource(R.id.item_ava_coupon_use, R.drawable.icon_order_confirm_coupon_overdue)
        }else if(t?.is_overdue==2){
            //优惠券已使用
            holder.setImageResource(R.id.item_ava_coupon_use, R.drawable.icon_order_confirm_coupon_used)
        }
    }
}
