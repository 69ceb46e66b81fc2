/*
 * Binds LesConfigContent rows into a list with a single view type, where each row shows a title,
 * tips text and an optional icon. The final row's tips are followed by a link labelled with the
 * name from setNameAndLink, and tapping it passes the stored link to the OnItemClickLis.
 * CustomSpan draws that link in a fixed color with no underline and sends its click to a listener
 * instead of opening a URL.
 */
package com.melsanor.app.lib.commui.dialog.bottom.config

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.URLSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melsanor.app.lib.commui.R
import com.melsanor.app.lib.commui.adapter.ItemViewDelegate
import com.melsanor.app.lib.commui.adapter.MultiItemTypeAdapter
import com.melsanor.app.lib.commui.adapter.ViewHolder
import com.melsanor.app.lib.imageloader.XesImageLoader

class ChangeRulesAdapter(context: Context,layoutId: Int = R.layout.item_change_rules,data:ArrayList<LesConfigContent>)
    : MultiItemTypeAdapter<LesConfigContent>(context, data) {

    init {
        addItemViewDelegate(0, object : ItemViewDelegate<LesConfigContent> {
            override fun getItemViewLayoutId(): Int {
                return layoutId
            }

            override fun isForViewType(item: LesConfigContent?, position: Int): Boolean {
                // getItemViewType returns 0 for every position, so this delegate handles every
                // row.
                return getItemViewType(position) == 0
            }

            override fun convert(holder: ViewHolder?, t: LesConfigContent?, position: Int) {
                this@ChangeRulesAdapter.convert(holder, t, position)
            }


        })
    }

    private var name: String = ""
    private var link: String = ""
    /**
     * Both values are read only when the last row is bound, so set them before the list is shown.
     */
    fun setNameAndLink(name: String, link: String) {
        this.name = name
        this.link = link
    }

    private var lis: OnItemClickLis? = null
    fun setOnClickLis(lis: OnItemClickLis) {
        this.lis = lis
    }

    fun convert(holder: ViewHolder?, t: LesConfigContent?, position: Int) {
        holder?.setText(R.id.item_crules_title_tv,t?.title)
        // the last item shows its tips followed by a clickable link
        if (position == data.size - 1){
            setSpan(t,holder)
        }else{
            holder?.setText(R.id.item_crules_content_tv,t?.tips)
        }
        val titleIconIv = holder?.getView<ImageView>(R.id.item_crules_title_iv)
        if (!TextUtils.isEmpty(t?.icon) && titleIconIv != null){
            XesImageLoader.loadImage(titleIconIv,mContext, t?.icon, R.drawable.icon_cd_rules)
        } else {
            // A recycled row may still show another row's icon.
            titleIconIv?.setImageDrawable(null)
        }

    }
    private fun setSpan(t: LesConfigContent?, holder: ViewHolder?) {
        // For tips "Rule A" and name "Guide", the bracketed link text starts at index 12 and ends
        // at 19; a null tips is formatted as the text null.
        val source = String.format("%s\n\n点击查看《%s》\n", t?.tips, name)
        val span = SpannableString(source)
        val linkStr = String.format("《%s》", name)
        // indexOf returns the first match, so if the tips text itself contains the bracketed name,
        // that earlier occurrence is the one linked.
        val start = source.indexOf(linkStr)
        if (start > 0) {
            val end = start + linkStr.length
            span.setSpan(CustomSpan(mContext,
                View.OnClickListener {
                    lis?.onLinkClick(link)
                }, Color.parseColor("#ff74a497")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val textView=holder?.getView<TextView>(R.id.item_crules_content_tv)
        textView?.text = span
        textView?.movementMethod = LinkMovementClickMethod.getInstance()
        textView?.highlightColor = Color.parseColor("#ff74a497")

    }

    interface OnItemClickLis {
        fun onLinkClick(url: String)
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }


    /**
     * The empty URL passed to URLSpan is not opened, because onClick is overridden to call only
     * the given listener, if there is one.
     */
    class CustomSpan(private val context: Context, private val mOnClickListener: View.OnClickListener?, private val color: Int) : URLSpan("") {

        override fun onClick(widget: View) {
            mOnClickListener?.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = false //无下划线
        }
    }
}
