/*
 * Binds a list of rights items into two row kinds: a detail card and a trailing "no more" footer.
 * getItemViewType reads each item's noMore flag and returns 1 for the footer or 0 for a card. Each
 * delegate registered in init claims a position only when that type equals its own key. Card rows
 * go through convert, which fills the texts and then picks colours and backgrounds from two
 * fields: is_overdue chooses active or expired styling, and type chooses whether the
 * booked-lessons tag is shown.
 */
package com.melsanor.app.business.login.adapter

import android.content.Context
import android.graphics.Color
import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.MyRightsListBean
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder

/**
 * layoutId defaults to the card layout and is used only by the type-0 delegate; the footer always
 * uses its own fixed layout.
 */
class MyInterestsAdapter(
    context: Context,
    layoutId: Int = R.layout.item_my_interests,
    data: ArrayList<MyRightsListBean>
) : MultiItemTypeAdapter<MyRightsListBean>(context, data) {
    init {
        // Key 0 must match the value getItemViewType returns for ordinary items, otherwise no
        // delegate would claim a card position.
        addItemViewDelegate(0, object : ItemViewDelegate<MyRightsListBean> {
            override fun getItemViewLayoutId(): Int {
                return layoutId
            }

            override fun isForViewType(item: MyRightsListBean, position: Int): Boolean {
                // Decides by position through getItemViewType rather than by the passed item, so
                // the data list must hold an entry at every position asked about.
                return getItemViewType(position) == 0
            }

            override fun convert(holder: ViewHolder?, t: MyRightsListBean?, position: Int) {
                this@MyInterestsAdapter.convert(holder, t, position)
            }
        })
        // Footer delegate: an item whose noMore is true is shown only as the "no more" text, and
        // none of its other fields are read.
        addItemViewDelegate(1, object : ItemViewDelegate<MyRightsListBean> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_study_center_no_more_view
            }

            override fun isForViewType(item: MyRightsListBean, position: Int): Boolean {
                return getItemViewType(position) == 1
            }

            override fun convert(holder: ViewHolder?, t: MyRightsListBean?, position: Int) {
                holder?.setText(R.id.tv_no_more_data, "没有更多了")
            }
        })

    }

    /**
     * For the list [card, card, noMore item] this yields 0, 0, 1, so the last row becomes the
     * footer; a position outside the list fails in the list lookup.
     */
    override fun getItemViewType(position: Int): Int {
        val data = getData()[position]
        return if (data.noMore) 1 else 0
    }

    /**
     * Does nothing when holder is null. t may be null: every field is read through t?, and a null
     * t then falls into the expired branch because null is not equal to "0".
     */
    fun convert(holder: ViewHolder?, t: MyRightsListBean?, position: Int) {
        holder ?: return
        holder.setText(R.id.item_ava_interests_title, t?.name)
        holder.setText(R.id.item_ava_interests_desc, t?.remarks)
        holder.setText(
            R.id.item_ava_interests_valid_period,
            "有效期：${t?.start_time}-${t?.end_time}"
        )
        // The overdue description is wrapped in full-width parentheses and always set; the
        // visibility calls below decide whether it shows.
        holder.setText(R.id.item_ava_interests_expired, "（${t?.is_overdue_describe}）")


        // is_overdue is compared as a string, so only exactly "0" counts as active; any other
        // value, or a missing one, gets the expired styling.
        if (t?.is_overdue == "0") {
            //未过期样式
            holder.setVisible(R.id.item_ava_interests_expired, false)
            holder.setTextColor(R.id.item_ava_interests_expired, Color.parseColor("#ff95a29d"))
            // Type "1" hides the booked-lessons row and type "2" shows it. Any other type sets
            // none of the card background, text colours or tag in this branch, leaving those views
            // as they already were.
            if (t?.type == "1") {
                holder.setVisible(R.id.item_ava_interests_apm_ll, false)
                holder.setBackgroundRes(R.id.item_ava_interests_card_bg, R.drawable.bg_order_confirm_time_card_unsel)
                holder.setTextColor(R.id.item_ava_interests_desc, Color.parseColor("#ff57392a"))
                holder.setTextColor(R.id.item_ava_interests_title, Color.parseColor("#fffffdfb"))
                holder.setTextColor(R.id.item_ava_interests_valid_period, Color.parseColor("#b2ffffff"))
                holder.setTextColor(R.id.item_ava_interests_apm, Color.WHITE)
                holder.setBackgroundRes(R.id.item_ava_interests_apm,R.drawable.shape_item_ava_interests_sel_tag_bg)
                holder.setImageResource(R.id.item_ava_interests_apm_img, R.drawable.icon_ava_interests_tags_sel)
            } else if (t?.type == "2") {
                holder.setVisible(R.id.item_ava_interests_apm_ll, true)
                // Fills the tag with the used and total counts, e.g. used_number 3 and
                // total_number 10 give "已约3节/10节".
                holder.setText(R.id.item_ava_interests_apm, String.format("已约%s节/%s节",t?.used_number,t?.total_number))
                holder.setBackgroundRes(R.id.item_ava_interests_card_bg,R.drawable.bg_confirm_order_cats_card_unsel)
                holder.setTextColor(R.id.item_ava_interests_desc, Color.parseColor("#ffc4dbd5"))
                holder.setTextColor(R.id.item_ava_interests_title, Color.parseColor("#ffffffff"))
                holder.setTextColor(R.id.item_ava_interests_valid_period, Color.parseColor("#b2ffffff"))
                holder.setTextColor(R.id.item_ava_interests_apm, Color.parseColor("#ff253e40"))
                holder.setBackgroundRes(R.id.item_ava_interests_apm,R.drawable.shape_item_ava_interests_sel_tag_bg_cats)
                holder.setImageResource(R.id.item_ava_interests_apm_img, R.drawable.icon_ava_interests_tags_sel_cats)
            }
        } else {
            //已过期样式
            holder.setVisible(R.id.item_ava_interests_expired, true)
            holder.setTextColor(R.id.item_ava_interests_expired, Color.parseColor("#b295a29d"))
            holder.setBackgroundRes(R.id.item_ava_interests_card_bg,R.drawable.bg_order_confirm_card_unavailable)
            holder.setTextColor(R.id.item_ava_interests_desc, Color.parseColor("#ff95a29d"))
            holder.setTextColor(R.id.item_ava_interests_title, Color.parseColor("#ff67726f"))
            holder.setTextColor(R.id.item_ava_interests_valid_period, Color.parseColor("#ff95a29d"))
            holder.setTextColor(R.id.item_ava_interests_apm, Color.parseColor("#ff555555"))

            if (t?.type=="1"){
                holder.setVisible(R.id.item_ava_interests_apm_ll, false)
            }else if (t?.type=="2"){
                holder.setVisible(R.id.item_ava_interests_apm_ll, true)
                holder.setText(R.id.item_ava_interests_apm, String.format("已约%s节/%s节",t?.used_number,t?.total_number))
            }
            // Unlike the active branch, these two calls sit outside the type checks, so an expired
            // item of any type gets the unselected tag background and icon.
            holder.setBackgroundRes(R.id.item_ava_interests_apm,R.drawable.shape_item_ava_interests_unsel_tag_bg)
            holder.setImageResource(R.id.item_ava_interests_apm_img, R.drawable.icon_ava_interests_tags_unsel)
        }
    }
}
