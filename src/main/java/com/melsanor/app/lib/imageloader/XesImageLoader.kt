/*
 * Every image load goes through newRequest, which drops it when the context's activity is
 * finishing or destroyed; each public method then adds its transform and its placeholder and error
 * images and loads into the ImageView. A resource id of 0 means no such image, and the extension
 * forms only forward to the plain ones.
 */
package com.melsanor.app.lib.imageloader

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * 图片加载（Glide）。placeholder / error 为 0 时不设置；Activity 已销毁时不加载。
 */
object XesImageLoader {

    /**
     * 普通加载，placeholder 同时作为失败图
     */
    fun loadImage(iv: ImageView, ctx: Context, url: String?, placeholder: Int = 0) {
        val request = newRequest(ctx, url) ?: return
        request.withPlaceholder(placeholder, placeholder).into(iv)
    }

    /**
     * 原图加载，不做裁剪变换
     */
    fun loadOriginalImage(iv: ImageView, ctx: Context, url: String?) {
        val request = newRequest(ctx, url) ?: return
        // dontTransform stops Glide from adding the crop it would derive from the ImageView's
        // scaleType, so the view's own scaleType decides the fit.
        request.dontTransform().into(iv)
    }

    /**
     * 拉伸铺满 ImageView（FIT_XY）
     */
    fun loadXYImage(iv: ImageView, ctx: Context, url: String?) {
        val request = newRequest(ctx, url) ?: return
        // Set before the load so the uncropped bitmap is stretched on both axes, ignoring its
        // aspect ratio.
        iv.scaleType = ImageView.ScaleType.FIT_XY
        request.dontTransform().into(iv)
    }

    /**
     * 居中裁剪 + 圆角
     */
    fun loadRoundCornerImage(
        iv: ImageView,
        ctx: Context,
        url: String?,
        radiusPx: Int,
        placeholder: Int = 0,
        error: Int = 0
    ) {
        val request = newRequest(ctx, url) ?: return
        request.roundCorner(radiusPx).withPlaceholder(placeholder, error).into(iv)
    }

    /**
     * 居中裁剪 + 圆角（扩展写法）
     */
    @JvmName("loadRoundCornerImageExt")
    fun ImageView.loadRoundCornerImage(
        ctx: Context,
        url: String?,
        radiusPx: Int,
        placeholder: Int = 0,
        error: Int = 0
    ) {
        // On the JVM this extension takes the same parameters as the plain loadRoundCornerImage,
        // hence its own @JvmName; this call goes to the plain form.
        loadRoundCornerImage(this, ctx, url, radiusPx, placeholder, error)
    }

    /**
     * 居中裁剪 + 圆角，只设置失败图
     */
    fun loadRoundCornerImageWithError(iv: ImageView, ctx: Context, url: String?, radiusPx: Int, errorResId: Int = 0) {
        val request = newRequest(ctx, url) ?: return
        request.roundCorner(radiusPx).withPlaceholder(0, errorResId).into(iv)
    }

    /**
     * 圆形裁剪 + 边框
     */
    fun loadCircleWithBorderImage(
        iv: ImageView,
        ctx: Context,
        url: String?,
        borderPx: Int,
        borderColor: Int,
        placeholder: Int = 0
    ) {
        val request = newRequest(ctx, url) ?: return
        request.transform(CircleBorderTransformation(borderPx, borderColor))
            .withPlaceholder(placeholder, placeholder)
            .into(iv)
    }

    /**
     * 圆形裁剪 + 边框（扩展写法）
     */
    @JvmName("loadCircleWithBorderImageExt")
    fun ImageView.loadCircleWithBorderImage(
        ctx: Context,
        url: String?,
        borderPx: Int,
        borderColor: Int,
        placeholder: Int = 0
    ) {
        loadCircleWithBorderImage(this, ctx, url, borderPx, borderColor, placeholder)
    }

    private fun newRequest(ctx: Context, url: String?): RequestBuilder<android.graphics.drawable.Drawable>? {
        // Glide.with throws for a destroyed activity, so the load stops here and the caller
        // returns.
        if (isDestroyed(ctx)) return null
        return Glide.with(ctx).load(url)
    }

    /** True when ctx belongs to an activity that is finishing or gone, so Glide must not start. */
    fun isDestroyed(ctx: Context): Boolean {
        var context: Context? = ctx
        // Unwraps ContextWrapper layers: a theme wrapper around an activity resolves to that
        // activity, while the Application, whose base context is no wrapper, ends the loop and
        // gives false.
        while (context is ContextWrapper) {
            if (context is Activity) return context.isFinishing || context.isDestroyed
            context = context.baseContext
        }
        return false
    }

    private fun <T> RequestBuilder<T>.roundCorner(radiusPx: Int): RequestBuilder<T> =
        if (radiusPx > 0) transform(CenterCrop(), RoundedCorners(radiusPx)) else transform(CenterCrop())

    private fun <T> RequestBuilder<T>.withPlaceholder(placeholder: Int, error: Int): RequestBuilder<T> {
        var builder = this
        // Resource id 0 is never valid, so it stands for none; each Glide call returns the builder
        // to keep.
        if (placeholder != 0) builder = builder.placeholder(placeholder)
        if (error != 0) builder = builder.error(error)
        return builder
    }

    /**
     * 圆形裁剪后在外圈画 borderPx 宽的边框
     */
    private class CircleBorderTransformation(private val borderPx: Int, private val borderColor: Int) :
        BitmapTransformation() {

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
            // A border of 0 or less returns the plain circle.
            if (borderPx <= 0) return circle
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = borderPx.toFloat()
                color = borderColor
            }
            val size = minOf(circle.width, circle.height)
            // A stroke is centred on its radius, so this puts its outer edge on the bitmap edge:
            // size 100 and border 4 give radius 48, painted from 46 to 50.
            val radius = (size - borderPx) / 2f
            Canvas(circle).drawCircle(circle.width / 2f, circle.height / 2f, radius, paint)
            return circle
        }

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            // The width and colour are part of the key, so results with other borders are cached
            // apart.
            messageDigest.update("$ID-$borderPx-$borderColor".toByteArray(Charset.forName("UTF-8")))
        }

        /**
         * Glide matches memory-cache entries by equality, so equals and hashCode use the same two
         * fields as the disk key.
         */
        override fun equals(other: Any?): Boolean =
            other is CircleBorderTransformation && other.borderPx == borderPx && other.borderColor == borderColor

        override fun hashCode(): Int = (ID.hashCode() * 31 + borderPx) * 31 + borderColor

        companion object {
            private const val ID = "com.melsanor.app.lib.imageloader.CircleBorderTransformation"
        }
    }
}
