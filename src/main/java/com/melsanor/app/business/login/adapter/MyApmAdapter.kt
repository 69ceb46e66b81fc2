/*
 * Binds appointment records into list rows of two view types: an appointment card, and an
 * end-of-list row for any record whose noMore flag is set. Both delegates ask the overridden
 * getItemViewType, so that override alone decides which delegate binds each position. The card
 * delegate forwards to convert, which fills labels, cover image and status widgets, then attaches
 * a row click that onClick routes to a detail screen. mAppointmentStatus is read by both convert
 * and onClick, where the value 3 switches both into the waiting-list branch, so it should be set
 * before rows are bound.
 */
package com.melsanor.app.business.login.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.melsanor.app.business.R
import com.melsanor.app.business.home.main.VenueCourseActivity
import com.melsanor.app.business.home.main.VenueWaitingActivity
import com.melsanor.app.business.login.entity.MyApmListBean
import com.melsanor.app.business.study.study.PlanListActivity
import com.melsanor.app.business.study.study.PlanWaitingActivity
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.utils.XesDisplayUtil

/**
 * layoutId only sets the card layout for type 0; the end-of-list row always uses its own fixed
 * layout.
 */
class MyApmAdapter(
    context: Context,
    layoutId: Int = R.layout.item_my_apm,
    data: MutableList<MyApmListBean>
) : MultiItemTypeAdapter<MyApmListBean>(context, data) {

    /**
     * Only the value 3 is tested here; any other value, including the default 0, takes the
     * cancel/rebook branch in convert and the direct course routing in onClick.
     */
    var mAppointmentStatus = 0

    init {
        addItemViewDelegate(0,object : ItemViewDelegate<MyApmListBean> {
            override fun getItemViewLayoutId(): Int {
                return layoutId
            }

            override fun isForViewType(item: MyApmListBean?, position: Int): Boolean {
                // The item argument is ignored and the adapter's own override is asked, so this
                // test and the type 1 test are exact opposites and one delegate matches each
                // position.
                return (getItemViewType(position) == 0)
            }

            override fun convert(holder: ViewHolder?, t: MyApmListBean?, position: Int) {
               this@MyApmAdapter.convert(holder, t, position)
            }

        })

        addItemViewDelegate(1,object : ItemViewDelegate<MyApmListBean> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_study_center_no_more_view
            }

            override fun isForViewType(item: MyApmListBean?, position: Int): Boolean {
                return (getItemViewType(position) == 1)
            }

            override fun convert(holder: ViewHolder?, t: MyApmListBean?, position: Int) {
                holder?.apply {
                    // Fixed text only; the record's fields are not read for this row.
                    setText(R.id.tv_no_more_data,"没有更多了")

                }
            }

        })
    }

    /**
     * Rows already bound keep their old widgets and click routing until they are bound again.
     */
    fun setAppointmentStatus(status:Int) {
        mAppointmentStatus = status
    }

    override fun getItemViewType(position: Int): Int {
      // For example, three records with only the last flagged noMore give types 0, 0, 1.
      return  if (data[position].noMore) 1 else 0
    }

    /**
     * 课程：
     * 1：线上课
     * 2：场馆课
     * 预约时间  class_day class_time
     * 课程名称
     * 人数  book_num 人
     * 老师
     */
    fun convert(holder: ViewHolder?, t: MyApmListBean?, position: Int) {
        holder?.apply {
            // Only "2" counts as a venue course; any other value, including a null record, shows
            // the online label.
            if (t?.use_scene == "2") {
                setText(R.id.item_study_course_type_tv, "场馆课")
                setImageResource(R.id.item_study_course_type_img, R.drawable.icon_apm_cls_type2)
                getView<TextView>(R.id.item_study_course_location).visibility = View.VISIBLE
                val stadiumName = t.stadium_info?.stadium_name
                setText(R.id.item_study_course_location, stadiumName)
            } else {
                setText(R.id.item_study_course_type_tv , "线上课")
                setImageResource(R.id.item_study_course_type_img, R.drawable.icon_apm_cls_type1)
                // INVISIBLE keeps the location view's space, so the row layout stays the same size
                // as venue rows.
                getView<TextView>(R.id.item_study_course_location).visibility = View.INVISIBLE
            }


            setText(R.id.item_study_course_time, "${t?.class_day} ${t?.class_time}")
            setText(R.id.item_study_course_content, t?.lesson_name)

            // For example, book_num 5 is shown as "5人".
            setText(R.id.item_study_course_person_num, "${t?.book_num}人")
            setText(R.id.item_study_course_teacher_name, t?.teacher_name)
            getView<ImageView>(R.id.item_study_course_img)?.let {
                // The 6dp corner radius is converted to pixels for the screen density.
                XesImageLoader.loadRoundCornerImage(it,mContext,t?.goods_img?:"", XesDisplayUtil.dp2px(6f))
            }
            //状态(1=候补中 2=候补失败)
            //是否可以退约 1=可以退约
            if (mAppointmentStatus == 3) {
                // In waiting-list mode the label is shown for status "1" or "2" and hidden
                // otherwise; this branch never touches the cancel and rebook buttons, and the
                // other branch never touches this label.
                if (t?.status == "1") {
                    setVisible(R.id.item_study_course_waiting, true)
                    setText(R.id.item_study_course_waiting, "候补中")
                } else if (t?.status == "2") {
                    setVisible(R.id.item_study_course_waiting, true)
                    setText(R.id.item_study_course_waiting,"候补失败")
                }else {
                    setVisible(R.id.item_study_course_waiting, false)
                }
            }else {
                // Both flags are compared with the Int 1, so each button is visible only for
                // exactly 1.
                if (t?.can_cancel == 1) {
                    setVisible(R.id.item_study_course_drop_cls,true)
                }else {
                    setVisible(R.id.item_study_course_drop_cls,false)
                }
                if (t?.can_rebook == 1) {
                    setVisible(R.id.item_study_course_rebook,true)
                }else {
                    setVisible(R.id.item_study_course_rebook,false)
                }

            }
            // The listener is set again on every bind, so a reused row view opens the record it
            // currently shows.
            convertView?.setOnClickListener { onClick(t,position) }

        }
    }

    /**
     * Waiting-list mode opens a waiting detail by waiting_id; otherwise an online course opens by
     * lesson_id and a venue course by appointment_id. Here "1" picks the online screens and every
     * other value the venue screens, while convert tests for "2".
     */
    private fun onClick(t: MyApmListBean?, position: Int) {
        if (mAppointmentStatus == 3) {
            // 候补课详情
            if (t?.use_scene == "1") {
                PlanWaitingActivity.open(mContext, t?.waiting_id)
            }else {
                VenueWaitingActivity.open(mContext, t?.waiting_id)
            }
        }else {
            if (t?.use_scene == "1") {
                // 线上课
                PlanListActivity.open(mContext, t?.lesson_id)
            }else {
                // 场馆课
                VenueCourseActivity.open(mContext, t?.appointment_id)
            }
        }

    }

}
