/*
 * Renders HTML into a TextView while each <img> loads through Glide. Html asks GlideImageGetter
 * for one drawable per image and gets an empty UrlDrawable at once; when Glide delivers the
 * picture, it is scaled to the text width and put into that placeholder, and the text is set again
 * so the lines make room for it.
 */
package com.melsanor.app.lib.easy

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.Html
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.melsanor.app.lib.imageloader.XesImageLoader

/**
 * 把 HTML 设置到 TextView，其中的 <img> 通过 Glide 异步加载，加载完成后按 TextView 宽度等比缩放并刷新文本。
 */
class EasyImageGetter private constructor() {

    companion object {
        @JvmStatic
        fun create(): EasyImageGetter = EasyImageGetter()
    }

    fun loadHtml(html: String?, tv: TextView) {
        // A null html becomes empty text; with no tag handler, tags Html does not know are
        // dropped.
        tv.text = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY, GlideImageGetter(tv), null)
    }

    /**
     * 先返回一个空的占位 Drawable，图片到达后填入并重新设置文本以触发重新排版
     */
    private class GlideImageGetter(private val tv: TextView) : Html.ImageGetter {

        override fun getDrawable(source: String?): Drawable {
            val holder = UrlDrawable()
            // No source, or an activity already finishing, leaves the placeholder empty at zero
            // size.
            if (source.isNullOrEmpty() || XesImageLoader.isDestroyed(tv.context)) return holder
            Glide.with(tv).load(source).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    // Intrinsic size is -1 for drawables without one; clamping to 1 keeps the math
                    // positive.
                    val width = resource.intrinsicWidth.coerceAtLeast(1)
                    val height = resource.intrinsicHeight.coerceAtLeast(1)
                    val maxWidth = tv.width - tv.paddingLeft - tv.paddingRight
                    // Only shrinks: a 1080x720 image in a 540px text area gets scale 0.5 and
                    // 540x360, while an unmeasured view with width 0 leaves the size as is.
                    val scale = if (maxWidth in 1 until width) maxWidth.toFloat() / width else 1f
                    val w = (width * scale).toInt()
                    val h = (height * scale).toInt()
                    resource.setBounds(0, 0, w, h)
                    holder.setBounds(0, 0, w, h)
                    holder.drawable = resource
                    // 重新设置文本，让 ImageSpan 按新尺寸排版
                    tv.text = tv.text
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    holder.drawable = null
                }
            })
            return holder
        }
    }

    /**
     * 占位 Drawable，绘制时委托给加载到的图片
     */
    private class UrlDrawable : Drawable() {
        var drawable: Drawable? = null

        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }

        override fun setAlpha(alpha: Int) {
            drawable?.setAlpha(alpha)
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            drawable?.setColorFilter(colorFilter)
        }

        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
