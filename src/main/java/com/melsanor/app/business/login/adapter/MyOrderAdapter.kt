/*
 * Shows a list of orders with two row types: order rows, and a footer row for any bean whose
 * noMore is true. Each delegate's isForViewType defers to getItemViewType, so that flag alone
 * picks the layout. convert fills in the name, price, a label chosen from goods_type and
 * use_scene, a count with a unit, the status color and whether the pay button shows, and the cover
 * image. Taps on the pay button go to the listener given to setOnMyOrderLis, and taps on a row
 * open the order detail screen.
 */
package com.melsanor.app.business.login.adapter

import android.content.Context
import android.widget.ImageView
import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.MyOrderListBean
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.utils.XesDisplayUtil
import com.melsanor.app.wxapi.OrderDetailActivity

/**
 * 我的订单
 */

class MyOrderAdapter(
    context: Context,
    layoutId: Int = R.layout.item_my_order,
    data: ArrayList<MyOrderListBean>
) :
    MultiItemTypeAdapter<MyOrderListBean>(context, data) {

    /**
     * The listener is read when the button is tapped, so it can be set after rows are bound; while
     * it is null, pay taps do nothing.
     */
    private var lis: OnMyOrderLis? = null

    init {
        addItemViewDelegate(
            ITEM_LAYOUT,
            object : ItemViewDelegate<MyOrderListBean> {
                override fun getItemViewLayoutId(): Int {
                    return layoutId
                }

                // This ignores item and asks getItemViewType, which reads the bean stored at
                // position.
                override fun isForViewType(item: MyOrderListBean?, position: Int): Boolean {
                    return getItemViewType(position) == ITEM_LAYOUT
                }

                override fun convert(holder: ViewHolder?, t: MyOrderListBean?, position: Int) {
                    this@MyOrderAdapter.convert(holder, t, position)
                }
            })

        // This footer delegate draws every bean flagged noMore with the shared no-more layout and
        // a fixed text instead of any order fields.
        addItemViewDelegate(
            ITEM_NO_MORE,
            object : ItemViewDelegate<MyOrderListBean> {
                override fun getItemViewLayoutId(): Int {
                    return R.layout.item_study_center_no_more_view
                }

                override fun isForViewType(item: MyOrderListBean?, position: Int): Boolean {
                    return getItemViewType(position) == ITEM_NO_MORE
                }

                override fun convert(holder: ViewHolder?, t: MyOrderListBean?, position: Int) {
                    holder?.setText(R.id.tv_no_more_data, "没有更多了")
                }
            })
    }

    /**
     * A bean with noMore true is drawn as the footer instead of an order. position must index
     * data.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data[position].noMore) {
            ITEM_NO_MORE
        } else {
            ITEM_LAYOUT
        }
    }

    fun setOnMyOrderLis(lis: OnMyOrderLis) {
        this.lis = lis
    }

    /**
     * Returns early when the holder is null; a null bean is not rejected and its fields are passed
     * on as null.
     */
    fun convert(holder: ViewHolder?, t: MyOrderListBean?, position: Int) {
        holder ?: return

        holder.setText(R.id.item_order_tv_goods_name, t?.goods_name)
        holder.setText(R.id.item_order_tv_price, String.format("¥%s", t?.real_price))

        // Goods type "3" takes its label from lesson_info.use_scene ("1" or "2") and a per-person
        // unit. Types "1" and "2" have their own labels, and every type other than "3" uses a
        // per-item unit; for example, goods_num "2" shows as "2件".
        if ("3".equals(t?.goods_type)) {
            if ("1".equals(t?.lesson_info?.use_scene)) {
                holder.setText(R.id.item_order_tv_use_scene, "线上课")
            } else if ("2".equals(t?.lesson_info?.use_scene)) {
                holder.setText(R.id.item_order_tv_use_scene, "场馆课")
            }

            holder.setText(R.id.item_order_tv_goods_num, String.format("%s人", t?.goods_num))
        } else {
            if ("1".equals(t?.goods_type)) {
                holder.setText(R.id.item_order_tv_use_scene, "权益类")
            } else if ("2".equals(t?.goods_type)) {
                holder.setText(R.id.item_order_tv_use_scene, "辅具类")
            }

            holder.setText(R.id.item_order_tv_goods_num, String.format("%s件", t?.goods_num))
        }

        holder.setText(R.id.item_order_tv_status, t?.status_name)
        // status_name supplies the text, and status picks only the color and the pay button. "1"
        // and "2" show the button, each with its own color. "3" and all other values, including
        // null, hide it, and "4" to "7" share the same color as else.
        when (t?.status) {
            "1" -> {
                holder.setTextColor(
                    R.id.item_order_tv_status,
                    mContext.getColor(R.color.COLOR_FE7967)
                )
                holder.setVisible(R.id.item_order_tv_pay_click, true)
            }

            "2" -> {
                holder.setTextColor(
                    R.id.item_order_tv_status,
                    mContext.getColor(R.color.color_fffe7967)
                )
                holder.setVisible(R.id.item_order_tv_pay_click, true)
            }

            "3" -> {
                holder.setTextColor(
                    R.id.item_order_tv_status,
                    mContext.getColor(R.color.color_ff74a497)
                )
                holder.setVisible(R.id.item_order_tv_pay_click, false)
            }

            "4" -> {
                holder.setTextColor(
                    R.id.item_order_tv_status,
                    mContext.getColor(R.color.color_ff7b8580)
                )
                holder.setVisible(R.id.item_order_tv_pay_click, false)
            }

            "5" -> {
                holder.setTextColor(
                    R.id.item_order_tv_status,
                    mContext.getColor(R.color.color_ff7b8580)
                )
                holder.setVisible(R.id.item_order_tv_pay_click, false)
            }

            "6" -> {
                holder.setTextColor(
                    R.id.item_order_tv_status,
                    mContext.getColor(R.color.color_ff7b8580)
                )
                holder.setVisible(R.id.item_order_tv_pay_click, false)
            }

            "7" -> {
                holder.setTextColor(
                    R.id.item_order_tv_status,
                    mContext.getColor(R.color.color_ff7b8580)
                )
                holder.setVisible(R.id.item_order_tv_pay_click, false)
            }

            else -> {
                holder.setTextColor(
                    R.id.item_order_tv_status,
                    mContext.getColor(R.color.color_ff7b8580)
                )
                holder.setVisible(R.id.item_order_tv_pay_click, false)
            }
        }

        // The cover view is fetched as nullable and loaded only when present; a null goods_img
        // becomes an empty string and is drawn with a 6 dp corner radius converted to pixels.
        val orderImg = holder.getView(R.id.item_order_iv_img) as ImageView?
        if (orderImg != null) {
            val coverUrl = if (t?.goods_img == null) {
                ""
            } else {
                t.goods_img
            }
            XesImageLoader.loadRoundCornerImage(
                orderImg,
                mContext,
                coverUrl,
                XesDisplayUtil.dp2px(6f),
                0
            )
        }

        // Both listeners are set again on each bind so that a recycled holder acts on the current
        // bean and position, not on those of an earlier row.
        holder.setOnClickListener(R.id.item_order_tv_pay_click) {
            lis?.clickPay(t)
        }

        holder.getConvertView()?.setOnClickListener {
            onClick(t, position)
        }
    }

    /**
     * Opens the detail screen for the bean's order_num; position is not used.
     */
    private fun onClick(t: MyOrderListBean?, position: Int) {
        OrderDetailActivity.open(mContext, t?.order_num)
    }

    /** 待支付订单点击按钮 */
    interface OnMyOrderLis {
        fun clickPay(t: MyOrderListBean?)
    }

    /**
     * Each constant is both the key passed to addItemViewDelegate and the value that
     * getItemViewType returns.
     */
    companion object {
        private const val ITEM_LAYOUT = 0
        private const val ITEM_NO_MORE = 1
    }
}
