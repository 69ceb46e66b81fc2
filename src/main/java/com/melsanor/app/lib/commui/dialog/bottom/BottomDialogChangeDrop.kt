/*
 * Shows a bottom dialog that fills a title and a vertical list from a LessonConfigEntiy and
 * reports taps through OnClickLis. setData and setTitle look their views up by id, so they need
 * the content view that onCreate sets. The list adapter is built on the first setData and reused
 * on later calls. Link taps in the list pass from the adapter to the dialog's listener, and a tap
 * on the click text reports onOk.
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

class BottomDialogChangeDrop(context: Context): BottomDialogBase(context) {
    /**
     * Receives onOk and the link clicks forwarded from the list; until setOnClickLis runs it is
     * null and each event is dropped.
     */
    private var lis: OnClickLis? = null
    /**
     * Built on the first setData and kept afterwards, so the RecyclerView's layout manager and
     * adapter are set only once.
     */
    private var changeRulesAdapter: ChangeRulesAdapter? = null

    override fun onCreate() {
        setContentView(R.layout.dialog_bottom_change_drop)
        findViewById<ImageView>(R.id.dialog_bottom_change_drop_del)!!.setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.dialog_bottom_change_drop_tv_click)!!.setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.dialog_bottom_change_drop_tv_click)!!.setOnClickListener {
            lis?.onOk()
        }
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.dialog_bottom_change_drop_tv_click)!!.text = title
    }

    fun setOnClickLis(lis: OnClickLis) {
        this.lis = lis
    }

    fun setData(entity: LessonConfigEntiy?) {
        findViewById<TextView>(R.id.dialog_bottom_change_drop_title)!!.text = entity?.name
        // A null entity and an empty content list both give the adapter an empty list, and a
        // missing name or link becomes an empty string; for example, content of size 0 shows no
        // rows.
        if (entity?.content == null || entity.content.size == 0) {
            setChangeRulesAdapter(ArrayList(), entity?.name ?: "", entity?.link ?: "")
        } else {
            setChangeRulesAdapter(entity.content, entity.name ?: "", entity.link ?: "")
        }
    }

    private fun setChangeRulesAdapter(lesConfigContents: ArrayList<LesConfigContent>, name: String, url: String) {
        // Later calls swap the new list into the existing adapter and redraw every row.
        if (changeRulesAdapter != null) {
            changeRulesAdapter!!.setData(lesConfigContents)
            changeRulesAdapter!!.notifyDataSetChanged()
        } else {
            changeRulesAdapter = ChangeRulesAdapter(context, data = lesConfigContents)
            changeRulesAdapter!!.setNameAndLink(name, url)
            // Forwards each link tap from a row to the dialog's listener, if one is set.
            changeRulesAdapter!!.setOnClickLis(object: ChangeRulesAdapter.OnItemClickLis {
                override fun onLinkClick(url: String) {
                    lis?.onLinkClick(url)
                }
            })
            findViewById<RecyclerView>(R.id.dialog_bottom_change_drop_rv_ava)!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.dialog_bottom_change_drop_rv_ava)!!.adapter = changeRulesAdapter
        }
    }

    interface OnClickLis {
        fun onLinkClick(url: String)
        fun onOk()
    }
}
