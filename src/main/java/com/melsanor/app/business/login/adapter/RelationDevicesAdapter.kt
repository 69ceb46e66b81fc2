/*
 * Binds device entries, each a name and an optional image, into one row type. Each row's root
 * width is forced to the itemWidth given at construction, so the caller decides how many entries
 * fit across. The single delegate forwards to convert, and getItemViewType always returns its one
 * key.
 */
package com.melsanor.app.business.login.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.RelationDevicesImgs
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder
import com.melsanor.app.lib.imageloader.XesImageLoader

class RelationDevicesAdapter(
    context: Context,
    layoutId: Int = R.layout.item_apm_relation_devices,
    data: ArrayList<RelationDevicesImgs>,
    itemWidth: Int
) : MultiItemTypeAdapter<RelationDevicesImgs>(context, data) {
    private var iWidth = 0

    init {
        // This width is applied to every row's root view in convert.
        iWidth = itemWidth
        addItemViewDelegate(
            ITEM_LAYOUT,
            object : ItemViewDelegate<RelationDevicesImgs> {
                override fun getItemViewLayoutId(): Int {
                    return layoutId
                }

                override fun isForViewType(item: RelationDevicesImgs?, position: Int): Boolean {
                    return getItemViewType(position) == ITEM_LAYOUT
                }

                override fun convert(holder: ViewHolder?, t: RelationDevicesImgs?, position: Int) {
                    this@RelationDevicesAdapter.convert(holder, t, position)
                }
            })
    }

    fun convert(holder: ViewHolder?, t: RelationDevicesImgs?, position: Int) {
        holder ?: return

        val devView = holder.getView(R.id.item_rel_dev_cl) as ConstraintLayout
        // Both casts are non-null, so item_rel_dev_cl must exist and its layout params must be
        // LinearLayout.LayoutParams, or binding throws.
        val layoutParams = devView.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = iWidth
        devView.layoutParams = layoutParams

        holder.setText(R.id.rel_dev_tv_name, t?.devices_name)

        val relDevImg = holder.getView(R.id.rel_dev_iv_img) as ImageView?
        if (!TextUtils.isEmpty(t?.devices_img) && relDevImg != null) {
            XesImageLoader.loadImage(relDevImg, mContext, t?.devices_img)
        }
    }


    override fun getItemViewType(position: Int): Int {
        return ITEM_LAYOUT
    }


    companion object {
        private const val ITEM_LAYOUT = 0
    }
}
