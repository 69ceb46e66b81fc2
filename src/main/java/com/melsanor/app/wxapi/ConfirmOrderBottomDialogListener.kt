/*
 * Closes ConfirmOrderActivity's bottom dialog on either the OK button or a link tap; a link tap
 * then opens its url through JumpToAgreementUtil.
 */
package com.melsanor.app.wxapi

import com.melsanor.app.common.util.JumpToAgreementUtil
import com.melsanor.app.lib.commui.dialog.bottom.ChangeBottomDialog

class ConfirmOrderBottomDialogListener internal constructor(private val activity: ConfirmOrderActivity) : ChangeBottomDialog.OnClickLis {
    override fun onOk() {
        activity.bottomDialog?.dismiss()
    }

    override fun onLinkClick(url: String) {
        activity.bottomDialog?.dismiss()
        JumpToAgreementUtil.jumpWeb(activity, url)
    }

}
