/*
 * Binds expired or invalid rights into detail rows and a trailing "no more" footer.
 * getItemViewType sends items whose noMore is true to the footer delegate and all others to
 * convert. convert fills the same text fields as the active rights list, but it always shows the
 * overdue label and sets no colours or backgrounds in code.
 */
package com.melsanor.app.business.login.adapter

import android.content.Context
import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.MyRightsListBean
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder

class MyInvalidInterestsAdapter(
    context: Context,
    layoutId: Int = R.layout.item_my_invalid_interests,
    data: ArrayList<MyRightsListBean>
) : MultiItemTypeAdapter<MyRightsListBean>(context, data) {
    init {
        addItemViewDelegate(0, object : ItemViewDelegate<MyRightsListBean> {
            override fun getItemViewLayoutId(): Int {
                return layoutId
            }

            override fun isForViewType(item: MyRightsListBean, position: Int): Boolean {
                return getItemViewType(position) == 0
            }

            override fun convert(holder: ViewHolder?, t: MyRightsListBean?, position: Int) {
                this@MyInvalidInterestsAdapter.convert(holder, t, position)
            }
        })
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

    override fun getItemViewType(position: Int): Int {
        val data = getData()[position]
        return if (data.noMore) 1 else 0
    }

    /**
     * Skips a null holder. The overdue label is made visible for every row, and is_overdue itself
     * is never read here.
     */
    fun convert(holder: ViewHolder?, t: MyRightsListBean?, position: Int) {
        holder ?: return
        holder.setText(R.id.item_ava_interests_title, t?.name)
        holder.setText(R.id.item_ava_interests_desc, t?.remarks)
        holder.setText(
            R.id.item_ava_interests_valid_period,
            "有效期：${t?.start_time}-${t?.end_time}"
        )
        holder.setText(R.id.item_ava_interests_expired, "（${t?.is_overdue_describe}）")
        holder.setVisible(R.id.item_ava_interests_expired, true)

        // Type "1" hides the booked-lessons row and type "2" shows it with the used and total
        // counts; any other type leaves the row's visibility unchanged.
        if (t?.type=="1"){
            holder.setVisible(R.id.item_ava_interests_apm_ll, false)
        }else if (t?.type=="2"){
            holder.setVisible(R.id.item_ava_interests_apm_ll, true)
            holder.setText(R.id.item_ava_interests_apm, String.format("已约%s节/%s节",t?.used_number,t?.total_number))
        }
    }

}
