/*
 * Shows selectable rights items as cards, followed by an optional "no more" footer row. The noMore
 * flag on each item picks the footer layout (type 1) or the card delegate (type 0), which forwards
 * to convert. convert fills in the title, remarks and validity text, then styles the card by type:
 * "1" and "2" each get selected or unselected backgrounds from the check flag, "2" also shows a
 * used/total count, and any other type clears the styling. Last, an overdue note is shown only for
 * is_overdue "1" or "2".
 */
package com.melsanor.app.business.login.adapter

import android.content.Context

import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.LessonRightsBean
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder

import java.util.ArrayList

class AvaiableInterestsAdapter constructor(
    context: Context,
    layoutId: Int = R.layout.item_ava_interests,
    data: ArrayList<LessonRightsBean>
) :
    MultiItemTypeAdapter<LessonRightsBean>(context, data) {

    init {
        // The card layout defaults to item_ava_interests and can be replaced through the
        // constructor.
        addItemViewDelegate(0, object : ItemViewDelegate<LessonRightsBean?> {
            override fun getItemViewLayoutId(): Int {
                return layoutId
            }

            override fun isForViewType(item: LessonRightsBean?, position: Int): Boolean {
                return getItemViewType(position) == 0
            }

            override fun convert(
                holder: ViewHolder?, t: LessonRightsBean?, position: Int
            ) {
                this@AvaiableInterestsAdapter.convert(holder, t, position)
            }
        })

        // The footer row always shows the same fixed text and ignores the item's fields.
        addItemViewDelegate(1, object : ItemViewDelegate<LessonRightsBean> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_study_center_no_more_view
            }

            override fun isForViewType(item: LessonRightsBean?, position: Int): Boolean {
                return getItemViewType(position) == 1
            }

            override fun convert(holder: ViewHolder?, t: LessonRightsBean?, position: Int) {
                holder?.run {
                    setText(R.id.tv_no_more_data, "没有更多了")
                }
            }
        })
    }

    /**
     * Reads the item at the given position, so the list must hold it; noMore alone decides whether
     * the row is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getData()[position].noMore) {
            1
        } else {
            0
        }
    }

    fun convert(
        holder: ViewHolder?, t: LessonRightsBean?, position: Int
    ) {
        holder?.run {
            setText(R.id.item_ava_interests_title, t?.name)
            setText(R.id.item_ava_interests_desc, t?.remarks)
            // start_time and end_time are inserted exactly as given, with no date formatting
            // applied.
            setText(R.id.item_ava_interests_valid_period, String.format("有效期：%s-%s", t?.start_time, t?.end_time))

            // Types "1" and "2" differ only in their background drawables and in whether the
            // appointment count row shows; both use the same check and uncheck icons.
            if (t?.type == "1") {//次卡
                setVisible(R.id.item_ava_interests_apm_ll, false)
                if (t?.check == true) {
                    setBackgroundRes(R.id.item_ava_interests_card_bg, R.drawable.bg_order_confirm_time_card_sel)
                    setImageResource(R.id.item_ava_interests_check, R.drawable.icon_order_confirm_card_check)
                } else {
                    setBackgroundRes(R.id.item_ava_interests_card_bg, R.drawable.bg_order_confirm_time_card_unsel)
                    setImageResource(R.id.item_ava_interests_check, R.drawable.icon_order_confirm_card_uncheck)
                }
            } else if (t?.type == "2") {
                setVisible(R.id.item_ava_interests_apm_ll, true)
                // used_number and total_number fill the count; 3 and 10 give 已约3节/10节.
                setText(R.id.item_ava_interests_apm, String.format("已约%s节/%s节", t?.used_number, t?.total_number))
                if (t?.check == true) {
                    setBackgroundRes(R.id.item_ava_interests_card_bg, R.drawable.bg_confirm_order_cats_card_sel)
                    setImageResource(R.id.item_ava_interests_check, R.drawable.icon_order_confirm_card_check)
                } else {
                    setBackgroundRes(R.id.item_ava_interests_card_bg, R.drawable.bg_confirm_order_cats_card_unsel)
                    setImageResource(R.id.item_ava_interests_check, R.drawable.icon_order_confirm_card_uncheck)
                }
            } else {
                setVisible(R.id.item_ava_interests_apm_ll, false)
                // Any other type, including a null item, clears the card background and the check
                // icon by passing resource id 0.
                setBackgroundRes(R.id.item_ava_interests_card_bg, 0)
                setImageResource(R.id.item_ava_interests_check, 0)
            }

            // The description text is set on every bind, but the view is shown only when
            // is_overdue is "1" or "2".
            setText(R.id.item_ava_interests_expired, String.format("（%s）", t?.is_overdue_describe))
            if (t?.is_overdue == "1") {
                setVisible(R.id.item_ava_interests_expired, true)
            } else if (t?.is_overdue == "2") {
                setVisible(R.id.item_ava_interests_expired, true)
            } else {
                setVisible(R.id.item_ava_interests_expired, false)
            }
        }
    }
}
