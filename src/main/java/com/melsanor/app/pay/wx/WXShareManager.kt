/*
 * Shows a bottom share dialog and, when the user picks a target, loads the share image as a bitmap
 * with Glide and sends the link, title, description and image to WeChat through WXShareUtils. The
 * dialog is kept in a field and reused across calls. The context is held weakly, checked on entry,
 * and read again at tap time. The listener brackets the image load with showDialogLoading and
 * dismissDialogLoading, and a failed load still shares, just without an image.
 */
package com.melsanor.app.pay.wx

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.melsanor.app.common.business.test.ShareDetail
import com.melsanor.app.lib.commui.dialog.bottom.ShareBottomDialog
import com.melsanor.app.wxapi.WeChatManager
import java.lang.ref.WeakReference

class WXShareManager {

    /**
     * This dialog is created on the first call and reused afterwards, so it stays bound to the
     * context it was first built with.
     */
    private var shareDialog: ShareBottomDialog? = null

    fun showShareBottomDialog(ctx:WeakReference<Context>,bean:ShareDetail,lis:OnWXShareManagerLis?){

        // If the context has already been collected, nothing is shown and no listener method is
        // called.
        if (ctx.get()==null){
            return
        }

        // A dialog that is already showing is dismissed before being shown again. The click
        // listener is replaced on every call, so taps use the latest bean and listener.
        if (this.shareDialog!=null&& this.shareDialog?.isShowing == true){
            this.shareDialog?.dismiss()
        }
        if (this.shareDialog==null){
            this.shareDialog = ShareBottomDialog(ctx.get()!!)
        }
        this.shareDialog?.setOnShareClickLis(object : ShareBottomDialog.OnShareClickLis{
            override fun shareFriend() {
                // 1: share link to a friend
                loadShareImgBitmap(ctx,1,bean,lis)
            }

            override fun shareCircleOfFriends() {
                // 2: share link to moments
                loadShareImgBitmap(ctx,2,bean,lis)
            }
        })
        this.shareDialog?.show()

    }

    private fun loadShareImgBitmap(ctx: WeakReference<Context>, type: Int, bean: ShareDetail,lis:OnWXShareManagerLis?) {

        lis?.showDialogLoading("分享中")

        // The weak reference is read again at tap time. If the context has been cleared by then,
        // the !! operator throws.
        Glide.with(ctx.get()!!)
            .asBitmap()
            .load(bean.image)
            .into(object : SimpleTarget<Bitmap>() {

                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    lis?.dismissDialogLoading()
                    WXShareUtils.shareLinkToWeChat(
                        WeChatManager.instance.api,
                        bitmap,
                        bean.webURL,
                        bean.title,
                        bean.description,
                        type
                    )
                }

                // A failed image load still shares the link, passing a null bitmap, after the
                // loading dialog has been dismissed.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    lis?.dismissDialogLoading()

                    WXShareUtils.shareLinkToWeChat(
                        WeChatManager.instance.api,
                        null,
                        bean.webURL,
                        bean.title,
                        bean.description,
                        type
                    )
                }

            })

    }

    interface OnWXShareManagerLis {

        fun showDialogLoading(msg:String?)
        fun dismissDialogLoading()

    }

}
