/*
 * One list item type: its layout id, match test and data binding.
 */
package com.melsanor.app.lib.commui.adapter;

/**
 * 多类型列表中的一种条目：布局、匹配规则与数据绑定。
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
