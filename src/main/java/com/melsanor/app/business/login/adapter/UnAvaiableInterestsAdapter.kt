/*
 * Binds lesson-rights records to a list with the same two-row scheme: normal rights rows and a
 * no-more footer, chosen by each item's noMore flag through getItemViewType. The init block
 * registers delegates 0 and 1, which consult that method. The type-0 delegate forwards to convert,
 * which fills the title, remarks and validity period. It also sets the appointment and expiry
 * views according to the type and is_overdue strings.
 */
package com.melsanor.app.business.login.adapter

import android.content.Context
import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.LessonRightsBean
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder

class UnAvaiableInterestsAdapter
constructor(context: Context, layoutId: Int = R.layout.item_unava_interests, data: ArrayList<LessonRightsBean>) :
    MultiItemTypeAdapter<LessonRightsBean>(context, data) {
     // The delegate keys mirror the values getItemViewType returns; a noMore item is drawn with
     // the footer layout rather than layoutId.
     init {
         addItemViewDelegate(0, object : ItemViewDelegate<LessonRightsBean> {
             override fun getItemViewLayoutId(): Int {
                 return layoutId
             }

             override fun isForViewType(item: LessonRightsBean?, position: Int): Boolean {
                 return getItemViewType(position) == 0
             }

             override fun convert(holder: ViewHolder?, t: LessonRightsBean?, position: Int) {
                 this@UnAvaiableInterestsAdapter.convert(holder, t ,position)
             }
         })
         addItemViewDelegate(1, object : ItemViewDelegate<LessonRightsBean> {
             override fun getItemViewLayoutId(): Int {
                 return R.layout.item_study_center_no_more_view
             }

             override fun isForViewType(item: LessonRightsBean?, position: Int): Boolean {
                 return getItemViewType(position) == 1
             }

             override fun convert(holder: ViewHolder?, t: LessonRightsBean?, position: Int) {
                 holder?.setText(R.id.tv_no_more_data, "没有更多了")
             }
         })
     }

    // View type 1 is the "no more" footer row
    override fun getItemViewType(position: Int): Int {
        return if (data[position].noMore) 1 else 0
    }

    fun convert(holder: ViewHolder?, t: LessonRightsBean?, position: Int) {
        holder?.let {
            holder?.setText(R.id.item_ava_interests_title, t?.name)
            holder?.setText(R.id.item_ava_interests_desc, t?.remarks)
            // start_time and end_time are inserted as they are, and a null field prints as the
            // text null through String.format.
            holder?.setText(R.id.item_ava_interests_valid_period, String.format("有效期：%s-%s", t?.start_time, t?.end_time))

            // Only type "2" shows the appointment row with used and total counts; for example,
            // used_number 3 and total_number 10 give 已约3节/10节. Type "1", null and any other value
            // hide it.
            if (t?.type.equals("1") ) {
                holder?.setVisible(R.id.item_ava_interests_apm_ll, false)
            } else if (t?.type.equals("2")) {
                holder?.setVisible(R.id.item_ava_interests_apm_ll, true)
                holder?.setText(R.id.item_ava_interests_apm, String.format("已约%s节/%s节", t?.used_number, t?.total_number))
            } else {
                holder?.setVisible(R.id.item_ava_interests_apm_ll, false)
            }

            // The expiry description is always set, but the view is shown only when is_overdue is
            // the string "1" or "2"; a null is_overdue compares false and hides it.
            holder?.setText(R.id.item_ava_interests_expired, String.format("（%s）", t?.is_overdue_describe))
            if (t?.is_overdue.equals("1") ) {
                holder?.setVisible(R.id.item_ava_interests_expired, true)
            } else if (t?.is_overdue.equals("2")) {
                holder?.setVisible(R.id.item_ava_interests_expired, true)
            } else {
                holder?.setVisible(R.id.item_ava_interests_expired, false)
            }
        }

    }
}
