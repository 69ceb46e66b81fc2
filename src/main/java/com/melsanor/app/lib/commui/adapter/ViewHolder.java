/*
 * Row holder for MultiItemTypeAdapter that finds child views by id once and keeps them, with
 * setters that return the holder so calls chain, e.g. holder.setText(a, s).setVisible(b, false).
 * Each setter goes through getView, so the first call for an id runs findViewById and later calls
 * read the cache.
 */
package com.melsanor.app.lib.commui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 通用 ViewHolder：按 id 缓存子 View，并提供链式的常用设置方法。
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Only found views are stored, so an id missing from the layout is searched again on every
     * call.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    public ViewHolder(@NonNull View itemView) {
        super(itemView);
        mConvertView = itemView;
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Uses parent for LayoutParams but does not attach; RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * 按 id 取子 View（带缓存）
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        // The cast is unchecked, so a wrong view type throws ClassCastException where the result
        // is used; a missing id returns null, so the setters need the id to be in this row's
        // layout.
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // GONE, not INVISIBLE: a hidden view takes no space in the row.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 背景资源，0 表示清除背景
     */
    public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        View view = getView(viewId);
        if (backgroundRes == 0) {
            view.setBackground(null);
        } else {
            view.setBackgroundResource(backgroundRes);
        }
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    /**
     * 图片资源，0 表示清除图片
     */
    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        if (resId == 0) {
            view.setImageDrawable(null);
        } else {
            view.setImageResource(resId);
        }
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
