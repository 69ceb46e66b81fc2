package com.melsanor.app.lib.commui.widget.bar;

import android.view.View;

/**
 * TitleBar 点击回调，默认空实现，按需覆写。
 */
public interface OnTitleBarListener {

    /** 左侧返回 */
    default void onLeftClick(View v) {
    }

    /** 中间标题 */
    default void onTitleClick(View v) {
    }

    /** 右侧按钮 */
    default void onRightClick(View v) {
    }
}
