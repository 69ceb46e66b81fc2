/*
 * Binds ApmVenueCenterBean entries as venue cards, with a closing "没有更多了" row for entries flagged
 * noMore. The row type comes from that flag, just as in the class-list adapter. Each card shows
 * the venue name and a label icon. Below it sits either a non-scrolling nested list of the venue's
 * courses, driven by ApmVenueCourseAdapter, or a background image when the venue has no courses.
 * The appointId stored through setAppointId is handed to each nested course adapter. It also
 * decides whether the card shows an entry that opens VenueDetailActivity for the venue's
 * stadium_id.
 */
package com.melsanor.app.business.login.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsanor.app.business.R
import com.melsanor.app.business.home.main.VenueDetailActivity
import com.melsanor.app.business.login.entity.ApmVenueCenterBean
import com.melsanor.app.business.login.entity.CourseInfo
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder
import com.melsanor.app.lib.imageloader.XesImageLoader

class ApmVenueCenterAdapter(context: Context, layoutId:Int = R.layout.item_apm_venue_center, data:ArrayList<ApmVenueCenterBean>):
    MultiItemTypeAdapter<ApmVenueCenterBean>(context,data){

    /**
     * Read inside convert, so setAppointId must come before binding to affect the "see" entry and
     * the nested course adapters; rows already bound keep their old state until they are bound
     * again.
     */
    private var appointId: String = ""

    fun setAppointId(appointId: String){
        this.appointId = appointId
    }

    override fun getItemViewType(position: Int): Int {
        return if (data[position].noMore) {
            TYPE_WITHOUT_MORE
        } else {
            TYPE_LOAD_MORE
        }
    }
    

    init {
        addItemViewDelegate(TYPE_LOAD_MORE,object : ItemViewDelegate<ApmVenueCenterBean>{
            override fun getItemViewLayoutId(): Int = layoutId

            override fun isForViewType(item: ApmVenueCenterBean, position: Int): Boolean =
                getItemViewType(position) == TYPE_LOAD_MORE

            override fun convert(holder: ViewHolder?, t: ApmVenueCenterBean?, position: Int) =
                this@ApmVenueCenterAdapter.convert(holder,t,position)

        })
        addItemViewDelegate(TYPE_WITHOUT_MORE,object : ItemViewDelegate<ApmVenueCenterBean>{
            override fun getItemViewLayoutId(): Int = R.layout.item_study_center_no_more_view

            override fun isForViewType(item: ApmVenueCenterBean, position: Int): Boolean =
                getItemViewType(position) == TYPE_WITHOUT_MORE

            override fun convert(holder: ViewHolder?, t: ApmVenueCenterBean?, position: Int) {
                holder?.setText(R.id.tv_no_more_data,"没有更多了")
            }
        })
    }



    /**
     * Only the TYPE_LOAD_MORE delegate calls this; a null holder is skipped.
     */
    fun convert(holder: ViewHolder?, t: ApmVenueCenterBean?, position: Int) {
        if (holder == null) return

        val context = mContext
        val stadiumInfo = t?.stadiumInfo
        // A null courseInfo becomes an empty list, which sends the card to the empty-state branch.
        val courseInfoList: ArrayList<CourseInfo> = t?.courseInfo ?: ArrayList()
        with(holder){
            //场馆名、标签
            setText(R.id.item_venue_stadium_tv_name, stadiumInfo?.name)
            // Label 1 and label 2 each pick an icon; any other value, including null, clears it
            // with resource 0.
            when( stadiumInfo?.label){
                1-> setImageResource(R.id.item_venue_stadium_iv_tips,R.drawable.icon_home_page_venue_recent_apm)
                2-> setImageResource(R.id.item_venue_stadium_iv_tips,R.drawable.icon_home_page_venue_nearest_to_me)
                else-> setImageResource(R.id.item_venue_stadium_iv_tips,0)
            }

            //底部课程列表 && 没有时展示底图
            val rvBottom = getView(R.id.item_venue_bottom_rv) as RecyclerView
            // Both branches set the visibility of the list and of the empty view, because a reused
            // card may have shown the other state.
            if (courseInfoList.size != 0){
                rvBottom.visibility = View.VISIBLE
                setVisible(R.id.item_venue_bottom_cv_empty,false)
                // Each bind builds a new course adapter for this card's courses and passes the
                // current appointId down to it.
                val venueCourseAdapter = ApmVenueCourseAdapter(context,data = courseInfoList)
                venueCourseAdapter.setAppointId(appointId)
                // Turning off vertical scrolling here, together with disabling nested scrolling
                // below, stops the inner list from scrolling inside the outer one.
                val layoutManager = object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean {
                        // 返回 false 以禁止垂直滑动
                        return false
                    }
                }
                rvBottom.layoutManager = layoutManager //设置禁止滑动
                rvBottom.setHasFixedSize(true)
                rvBottom.isNestedScrollingEnabled = false
                rvBottom.adapter = venueCourseAdapter
            }else{
                // GONE rather than INVISIBLE, so the hidden list takes no space under the
                // empty-state view.
                rvBottom.visibility = View.GONE
                setVisible(R.id.item_venue_bottom_cv_empty,true)

                // 背景 图片
                val imageView = getView(R.id.item_venue_bottom_iv_empty) as ImageView
                val stadiumImgBack = t?.stadiumInfo?.stadium_img_back
                println(">>>stadiumImgBack：${stadiumImgBack}")
                // The background image is loaded only when stadium_img_back is non-empty.
                if (!TextUtils.isEmpty(stadiumImgBack) && imageView!=null){
                    XesImageLoader.loadXYImage(imageView,context,stadiumImgBack)
                }


            }

            // The "see" entry and its click handler exist only while appointId is empty; once an
            // id is set, the entry is hidden.
            if (appointId.isEmpty()){
                setVisible(R.id.item_venue_stadium_ll_see,true)
                setOnClickListener(R.id.item_venue_stadium_ll_see){
                    onClick(context,t)
                }
            }else{
                setVisible(R.id.item_venue_stadium_ll_see,false)
            }

        }
    }



    companion object{

        /**
         * View-type ids chosen by the noMore flag and used as the keys for the two delegates.
         */
        const val TYPE_LOAD_MORE = 0

        const val TYPE_WITHOUT_MORE = 1

    }
}

/**
 * A top-level private function, visible only in this file, that opens the venue detail with the
 * stadium_id; it passes null when the entry or its stadiumInfo is null.
 */
private fun onClick(context: Context, t: ApmVenueCenterBean?) {
    VenueDetailActivity.open(context, t?.stadiumInfo?.stadium_id)
}
