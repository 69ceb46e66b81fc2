/*
 * Shows a bottom share sheet with two share targets and a cancel button; each target tap calls the
 * matching OnShareClickLis method and then dismisses the sheet, and with no listener set a tap
 * only dismisses it.
 */
package com.melsanor.app.lib.commui.dialog.bottom

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.melsanor.app.lib.commui.R

class ShareBottomDialog(context: Context) : BottomDialogBase(context) {
    override fun onCreate() {
        setContentView(R.layout.dialog_bottom_share)
        findViewById<LinearLayout>(R.id.share_ll_friend).setOnClickListener {
            lis?.shareFriend()
            dismiss()
        }
        findViewById<LinearLayout>(R.id.share_ll_circle).setOnClickListener {
            lis?.shareCircleOfFriends()
            dismiss()
        }
        findViewById<TextView>(R.id.share_tv_cancel).setOnClickListener { dismiss() }
    }

    /**
     * Public and nullable, so passing null to setOnShareClickLis turns the callbacks off.
     */
    var lis: OnShareClickLis? = null

    fun setOnShareClickLis(lis: OnShareClickLis?) {
        this.lis = lis
    }

    interface OnShareClickLis {
        fun shareCircleOfFriends()
        fun shareFriend()
    }
}
