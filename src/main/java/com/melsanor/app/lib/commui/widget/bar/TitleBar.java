/*
 * Title bar built in code from three TextViews in one FrameLayout: a "<" back button at the start,
 * a centered single-line title and a text button at the end. Each click goes to the single
 * OnTitleBarListener, whose methods all do nothing by default, so callers override only those they
 * need.
 */
package com.melsanor.app.lib.commui.widget.bar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * 标题栏：左侧返回、中间标题、右侧文字，子 View 在代码中创建。
 * Java 实现，Kotlin 可同时使用 setTitle(...) 与 title 属性。
 */
public class TitleBar extends FrameLayout {

    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;
    /**
     * Read when a click happens, so it can be set or swapped at any time; while null, clicks do
     * nothing.
     */
    private OnTitleBarListener mListener;

    public TitleBar(@NonNull Context context) {
        this(context, null);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A minimum, not a fixed height: a taller size from the layout still applies.
        setMinimumHeight(dp(48));

        mLeftView = new TextView(context);
        mLeftView.setText("<");
        mLeftView.setTextColor(Color.parseColor("#333333"));
        mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mLeftView.setGravity(Gravity.CENTER);
        mLeftView.setPadding(dp(16), 0, dp(16), 0);
        addView(mLeftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.parseColor("#333333"));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title is centered over the whole bar, not between its neighbours; 56dp margins on
        // both sides bound it, so on a 360dp-wide bar it gets at most 248dp before the end is cut
        // with an ellipsis.
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        titleParams.leftMargin = dp(56);
        titleParams.rightMargin = dp(56);
        addView(mTitleView, titleParams);

        mRightView = new TextView(context);
        mRightView.setTextColor(Color.parseColor("#333333"));
        mRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mRightView.setGravity(Gravity.CENTER);
        mRightView.setPadding(dp(16), 0, dp(16), 0);
        addView(mRightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        mLeftView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onLeftClick(v);
            }
        });
        mTitleView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onTitleClick(v);
            }
        });
        mRightView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onRightClick(v);
            }
        });
    }

    public void setTitle(@StringRes int id) {
        // Goes through the CharSequence overload, so both setters and Kotlin's title property,
        // built from getTitle and setTitle(CharSequence), act on the one view.
        setTitle(getResources().getString(id));
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    /** 标题加粗 */
    public void setTitleBold() {
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** 左侧返回 View */
    public View getLeftView() {
        // Returned so callers can hide or restyle the back button.
        return mLeftView;
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
    }

    private int dp(float value) {
        // Truncates to whole pixels: 16dp at density 2.625 gives exactly 42, while 12dp gives 31.5
        // and becomes 31.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
