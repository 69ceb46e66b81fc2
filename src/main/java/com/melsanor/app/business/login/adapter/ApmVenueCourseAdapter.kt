/*
 * Binds course rows for a venue list and opens the course detail screen when a row is tapped. The
 * init block registers one delegate under type 0, and because getItemViewType always returns 0,
 * every row goes through it; that delegate's convert forwards to the adapter's own convert. That
 * method fills times, tags, teacher, price, a status button and a remaining-seats icon from each
 * CourseInfo, then loads the cover image. The appointment id from setAppointId is read only when a
 * row is clicked, so it may be set before or after binding.
 */
package com.melsanor.app.business.login.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.melsanor.app.business.R
import com.melsanor.app.business.home.main.CourseDetailActivity
import com.melsanor.app.business.login.entity.CourseInfo
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.utils.XesDisplayUtil

import java.util.ArrayList

class ApmVenueCourseAdapter constructor(
    context: Context,
    layoutId: Int = R.layout.item_apm_venue_course,
    data: ArrayList<CourseInfo>
) :
    MultiItemTypeAdapter<CourseInfo>(context, data) {

    /**
     * Empty until setAppointId is called; it is passed unchanged to the detail screen on each
     * click.
     */
    private var appointId: String = ""

        init {
        // The row layout defaults to item_apm_venue_course but can be replaced through the
        // constructor's layoutId.
        addItemViewDelegate(0, object : ItemViewDelegate<CourseInfo?> {
            override fun getItemViewLayoutId(): Int {
                return layoutId
            }

            override fun isForViewType(item: CourseInfo?, position: Int): Boolean {
                return getItemViewType(position) == 0
            }

            override fun convert(
                holder: ViewHolder?,
                t: CourseInfo?,
                position: Int
            ) {
                this@ApmVenueCourseAdapter.convert(holder, t, position)
            }
        })
    }

    fun setAppointId(appointId: String) {
        this.appointId = appointId
    }

    fun convert(
        holder: ViewHolder?,
        t: CourseInfo?,
        position: Int
    ) {
        // A null holder skips the whole bind; a null item still binds, passing null values into
        // each setter.
        holder?.let {
            // Index 0 of the time array is shown as the start, and index 1, prefixed with a dash,
            // as the end; ["09:00","10:00"] gives "09:00" and "-10:00".
            it.setText(R.id.oc_cls_time_begin, t?.getClsTimeArr()?.get(0))  //begin time
            it.setText(R.id.oc_cls_time_end, "-" + t?.getClsTimeArr()?.get(1))//end time
            //course tag
            it.setText(R.id.oc_cls_les_tag, t?.getTagStr())

            // 分类名
            if (t?.tag_name.isNullOrEmpty()) {
                // The whole tag-name container is hidden when the name is null or empty, rather
                // than showing an empty label.
                it.setVisible(R.id.apm_venue_tag_name_ll, false)
            } else {
                it.setVisible(R.id.apm_venue_tag_name_ll, true)
                it.setText(R.id.apm_venue_tag_name_tv, t?.tag_name)
            }

            //课程老师
            it.setText(R.id.oc_cls_les_tea, t?.teacher_name)
            it.setText(R.id.oc_cls_price, t?.present_price)
            it.setText(R.id.oc_cls_rest_desc, t?.button_desc)
            // The button_status values "1", "2" and "3" each pick a background shape and a text
            // colour for the button label; any other value leaves both as they were.
            when (t?.button_status) {
                "1" -> {
                    it.setBackgroundRes(R.id.oc_cls_rest_desc, R.drawable.shape_item_oc_res_desc_green)
                    it.setTextColor(R.id.oc_cls_rest_desc, Color.WHITE)
                }
                "2" -> {
                    it.setBackgroundRes(R.id.oc_cls_rest_desc, R.drawable.shape_item_oc_res_desc_white)
                    it.setTextColor(R.id.oc_cls_rest_desc, Color.parseColor("#ff74a497"))
                }
                "3" -> {
                    it.setBackgroundRes(R.id.oc_cls_rest_desc, R.drawable.shape_item_oc_res_desc_gray)
                    it.setTextColor(R.id.oc_cls_rest_desc, Color.WHITE)
                }
            }

            val clsName = it.getView<TextView>(R.id.oc_cls_les_name)
            // The name view must sit in a ConstraintLayout, or this cast throws.
            val clp = clsName.getLayoutParams() as ConstraintLayout.LayoutParams
            val rest_status = t?.rest_status
            if (rest_status != null && (rest_status >= 1) && (rest_status <= 5)) {
                clp.rightMargin = XesDisplayUtil.dp2px(10f)
            } else {
                clp.rightMargin = XesDisplayUtil.dp2px(10f)
            }
            // Assigning the params back makes the changed margin take effect.
            clsName.layoutParams = clp

            it.setText(R.id.oc_cls_les_name, t?.lesson_name)
            // Values 1 to 5 and 9 each map to their own status icon; 0, any other value and null
            // pass resource id 0 to clear the icon.
            when (t?.rest_status) {
                0 -> { //默认显示，不需要添加
                    it.setImageResource(R.id.oc_cls_rest_status, 0)
                }
                1 -> {
                    it.setImageResource(R.id.oc_cls_rest_status, R.drawable.icon_apm_oc_jinzhang)
                }
                2 -> {
                    it.setImageResource(R.id.oc_cls_rest_status, R.drawable.icon_apm_oc_only_one)
                }
                3 -> {
                    it.setImageResource(R.id.oc_cls_rest_status, R.drawable.icon_apm_oc_only_two)
                }
                4 -> {
                    it.setImageResource(R.id.oc_cls_rest_status, R.drawable.icon_apm_oc_only_three)
                }
                5 -> {
                    it.setImageResource(R.id.oc_cls_rest_status, R.drawable.icon_apm_oc_only_four)
                }
                9 -> {
                    it.setImageResource(R.id.oc_cls_rest_status, R.drawable.icon_apm_oc_house_full)
                }
                else -> {
                    it.setImageResource(R.id.oc_cls_rest_status, 0)
                }
            }

            val clsImage = it.getView<ImageView>(R.id.oc_cls_img)
            // The cover loads only for a non-empty goods_img, with its corners rounded by 6dp
            // converted to pixels.
            if (!TextUtils.isEmpty(t?.goods_img)) {
                if (clsImage != null) {
                    XesImageLoader.loadRoundCornerImage(clsImage, mContext, t?.goods_img, XesDisplayUtil.dp2px(6f),  0, 0)
                }
            }
            // The listener is set again on each bind, so a recycled view opens the course it
            // currently shows.
            holder.getConvertView().setOnClickListener {
                onClick(t)
            }
        }
    }

    /**
     * Reads appointId at click time, so the latest value set is the one sent along with the item's
     * lesson_id.
     */
    private fun onClick(t: CourseInfo?) {
        CourseDetailActivity.open(mContext, t?.lesson_id, appointId)
    }

    /**
     * Always 0, the only type registered in init.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

}
