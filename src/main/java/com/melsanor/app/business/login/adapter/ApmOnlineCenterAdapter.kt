/*
 * Binds a list of ApmOnlineCenterBean entries into class rows, or into a closing "没有更多了" row for
 * entries whose noMore flag is set. getItemViewType picks the row type from that flag, and each of
 * the two delegates registered in init claims one type. Class rows go through convert, which fills
 * in the time range, teacher, price and tag, and styles the remaining-places label from
 * button_status. It also sizes the name's right margin for the rest_status icon and loads the
 * image. Tapping a row opens CourseDetailActivity with the entry's lesson_id and whatever
 * appointId was last stored through setAppointId.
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
import com.melsanor.app.business.login.entity.ApmOnlineCenterBean
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.utils.XesDisplayUtil

class ApmOnlineCenterAdapter(context: Context, layoutId:Int = R.layout.item_apm_online_center,data:ArrayList<ApmOnlineCenterBean>):
	MultiItemTypeAdapter<ApmOnlineCenterBean>(context,data){

	/**
	 * Empty until setAppointId is called; onClick reads it when a row is tapped, not when the row
	 * is bound.
	 */
	private var appointId: String = ""

	fun setAppointId(appointId: String){
		this.appointId = appointId
	}

	/**
	 * The delegates in init call this too, so the noMore flag of the entry at that position alone
	 * decides which layout and binder a row gets.
	 */
	override fun getItemViewType(position: Int): Int {
		return if (data[position].noMore) {
			TYPE_WITHOUT_MORE
		} else {
			TYPE_LOAD_MORE
		}
	}

	init {
		// Class rows use the layout passed to the constructor, which defaults to
		// item_apm_online_center, and delegate binding to the adapter's own convert.
		addItemViewDelegate(TYPE_LOAD_MORE,object : ItemViewDelegate<ApmOnlineCenterBean>{
			override fun getItemViewLayoutId(): Int = layoutId

			override fun isForViewType(item: ApmOnlineCenterBean, position: Int): Boolean =
				getItemViewType(position) == TYPE_LOAD_MORE

			override fun convert(holder: ViewHolder?, t: ApmOnlineCenterBean?, position: Int) =
				this@ApmOnlineCenterAdapter.convert(holder,t,position)

		})
		// The closing row only sets its fixed text and ignores the entry's other fields.
		addItemViewDelegate(TYPE_WITHOUT_MORE,object : ItemViewDelegate<ApmOnlineCenterBean>{
			override fun getItemViewLayoutId(): Int = R.layout.item_study_center_no_more_view

			override fun isForViewType(item: ApmOnlineCenterBean, position: Int): Boolean =
				getItemViewType(position) == TYPE_WITHOUT_MORE

			override fun convert(holder: ViewHolder?, t: ApmOnlineCenterBean?, position: Int) {
				holder?.setText(R.id.tv_no_more_data,"没有更多了")
			}
		})
	}

	/**
	 * Called only from the TYPE_LOAD_MORE delegate; a null holder is skipped, while a null entry
	 * binds null texts.
	 */
	fun convert(holder: ViewHolder?, t: ApmOnlineCenterBean?, position: Int) {
		if (holder == null){
			return
		}
		holder.apply {
			// Index 0 of getClsTimeArr is shown as the start time and index 1 as the end, with the
			// end prefixed by a dash, so "09:00" and "10:00" read "09:00" and "-10:00".
			setText(R.id.oc_cls_time_begin, t?.getClsTimeArr()?.get(0))
			setText(R.id.oc_cls_time_end, "-${t?.getClsTimeArr()?.get(1)}")
			setText(R.id.oc_cls_les_tag,t?.getTagStr())
			setText(R.id.oc_cls_les_tea,t?.teacher_name)
			setText(R.id.oc_cls_price,t?.present_price)
			// The tag container is hidden when tag_name is null or empty, and shown again
			// otherwise, because views are reused between rows.
			if (t?.tag_name.isNullOrEmpty()){
				setVisible(R.id.apm_venue_tag_name_ll,false)
			}else{
				setVisible(R.id.apm_venue_tag_name_ll,true)
				setText(R.id.apm_venue_tag_name_tv,t?.tag_name)
			}

			//标签 与 剩余房间状态
			setText(R.id.oc_cls_rest_desc, t?.button_desc)
			// button_status is compared as a string with "1", "2" and "3"; any other value sets
			// neither background nor text color.
			when(t?.button_status){
				STATUS_NORM-> {
					setBackgroundRes(R.id.oc_cls_rest_desc,R.drawable.shape_item_oc_res_desc_green)
					setTextColor(R.id.oc_cls_rest_desc, Color.WHITE)
				}
				STATUS_MANY-> {
					setBackgroundRes(R.id.oc_cls_rest_desc,R.drawable.shape_item_oc_res_desc_white)
					setTextColor(R.id.oc_cls_rest_desc, Color.parseColor("#ff74a497"))
				}
				STATUS_EMPTY-> {
					setBackgroundRes(R.id.oc_cls_rest_desc,R.drawable.shape_item_oc_res_desc_gray)
					setTextColor(R.id.oc_cls_rest_desc, Color.WHITE)
				}
				else -> {

				}
			}

			// 修改约课名称 最右侧边距
			val clsNameView = getView<TextView>(R.id.oc_cls_les_name)
			val layoutParams = clsNameView.layoutParams as ConstraintLayout.LayoutParams
			// Statuses 1 through 5 give the name a 36dp right margin, and every other value,
			// including null and 9, gives 10dp.
			if (t?.rest_status != null && t.rest_status in 1 .. 5){
				layoutParams.rightMargin = XesDisplayUtil.dp2px(36F)
			}else{
				layoutParams.rightMargin = XesDisplayUtil.dp2px(10F)
			}
			// Assigning the params back is what applies the changed margin to the view.
			clsNameView.layoutParams = layoutParams

			setText(R.id.oc_cls_les_name,t?.lesson_name)

			when(t?.rest_status){
				1->{
					setImageResource(R.id.oc_cls_rest_status,R.drawable.icon_apm_oc_jinzhang)
				}
				2->{
					setImageResource(R.id.oc_cls_rest_status,R.drawable.icon_apm_oc_only_one)
				}
				3->{
					setImageResource(R.id.oc_cls_rest_status,R.drawable.icon_apm_oc_only_two)
				}
				4->{
					setImageResource(R.id.oc_cls_rest_status,R.drawable.icon_apm_oc_only_three)
				}
				5->{
					setImageResource(R.id.oc_cls_rest_status,R.drawable.icon_apm_oc_only_four)
				}
				9 ->{
					setImageResource(R.id.oc_cls_rest_status,R.drawable.icon_apm_oc_house_full)
				}
				else->{
					// Resource 0 clears the status icon for statuses with no image.
					setImageResource(R.id.oc_cls_rest_status,0)
				}
			}

			val imgView = getView(R.id.oc_cls_img) as ImageView
			// The image is loaded with 6dp rounded corners, and only when goods_img is non-empty.
			if (!TextUtils.isEmpty(t?.goods_img) && imgView!=null){
				XesImageLoader.loadRoundCornerImage(imgView,mContext, t?.goods_img, XesDisplayUtil.dp2px(6F),0)
			}



		//点击
			convertView.setOnClickListener { onClick(t) }
		}


	}

	/**
	 * A null entry passes a null lesson_id.
	 */
	private fun onClick(t: ApmOnlineCenterBean?) {
		CourseDetailActivity.open(mContext,t?.lesson_id,appointId)

	}

	companion object{

		/**
		 * View-type ids returned by getItemViewType and used as the keys for the two delegates.
		 */
		const val TYPE_LOAD_MORE = 0

		const val TYPE_WITHOUT_MORE = 1

		/**
		 * Values of button_status; each one picks a background and text color for the
		 * remaining-places label.
		 */
		const val STATUS_NORM = "1"  //显示绿色

		const val STATUS_MANY = "2"  //显示白色

		const val STATUS_EMPTY = "3"  //显示灰色

	}
}
