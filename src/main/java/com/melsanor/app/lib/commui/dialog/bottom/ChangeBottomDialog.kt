/*
 * Shows a bottom sheet with a title, a close icon, an action text and a vertical list of rule rows
 * built from a LessonConfigEntiy. setData fills the title and the list, and both the action tap
 * and the last row's link tap are forwarded to the OnClickLis the caller sets. onCreate must run
 * before setTitle or setData, since both look up views in the layout it installs.
 */
package com.melsanor.app.lib.commui.dialog.bottom

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.app.lib.commui.R
import com.melsanor.app.lib.commui.dialog.bottom.config.ChangeRulesAdapter
import com.melsanor.app.lib.commui.dialog.bottom.config.LesConfigContent
import com.melsanor.app.lib.commui.dialog.bottom.config.LessonConfigEntiy

class ChangeBottomDialog(context: Context) : BottomDialogBase(context) {

    /**
     * Created on the first setData call and reused afterwards, so the RecyclerView's layout
     * manager and adapter are wired up only once.
     */
    private var changeRulesAdapter: ChangeRulesAdapter? = null

    override fun onCreate() {
        setContentView(R.layout.dialog_bottom_change)
        findViewById<ImageView>(R.id.dialog_bottom_change_drop_del).setOnClickListener { dismiss() }
        // Tapping the action text does not dismiss the sheet; closing is left to the listener or
        // the close icon.
        findViewById<TextView>(R.id.dialog_bottom_change_drop_tv_click).setOnClickListener { lis?.onOk() }

    }

    fun setTitle(title: String) { //确定按钮的文案
        findViewById<TextView>(R.id.dialog_bottom_change_drop_tv_click).text = title
    }

    private var lis: OnClickLis? = null

    fun setOnClickLis(lis: OnClickLis) {
        this.lis = lis
    }

    interface OnClickLis {
        fun onOk()
        fun onLinkClick(url: String)
    }



    fun setData(entity: LessonConfigEntiy?) {
        findViewById<TextView>(R.id.dialog_bottom_change_drop_title).text = entity?.name
        var cs = entity?.content
        // A null entity or null content falls back to a fresh empty list, so the adapter always
        // receives a non-null list.
        if (cs == null || entity?.content?.size == 0) {
            cs = arrayListOf()
        }
        setChangeRulesAdapter(cs, entity?.name ?: "", entity?.link ?: "")
    }

    private fun setChangeRulesAdapter(list: ArrayList<LesConfigContent>, name: String, link: String) {

        if (changeRulesAdapter == null) {
            changeRulesAdapter = ChangeRulesAdapter(context, data = list).apply {
                setNameAndLink(name, link)
            }
            changeRulesAdapter?.setOnClickLis(object : ChangeRulesAdapter.OnItemClickLis {
                override fun onLinkClick(url: String) {
                    lis?.onLinkClick(url)
                }

            })
            findViewById<RecyclerView>(R.id.dialog_bottom_change_drop_rv_ava).layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.dialog_bottom_change_drop_rv_ava).adapter = changeRulesAdapter
        } else {
            changeRulesAdapter!!.setData(list)
            changeRulesAdapter!!.notifyDataSetChanged()
        }
    }
}
