/*
 * Defers a fragment's first data load until the fragment is actually shown, covering both
 * show/hide transactions and pagers that drive setUserVisibleHint. Each lifecycle hook funnels
 * into tryLoadData, which calls initData once per fragment instance. It does so only when the view
 * exists, the fragment is resumed, not hidden, and visible to the user. isDataLoaded is not reset
 * in onDestroyView, so a recreated view does not trigger another load.
 */
package com.melsanor.app.common.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 懒加载 Fragment：第一次对用户可见时调用一次 initData()；被隐藏时调用 onInvisible()。
 * 可见 = 已 resume、未 hide、userVisibleHint 为 true（兼容 show/hide 与旧式 FragmentPagerAdapter）。
 */
public abstract class BaseLazyFragment<VM extends BaseViewModel> extends BaseVmFragment<VM> {

    private boolean isViewCreated = false;
    private boolean isDataLoaded = false;

    /** 第一次可见时加载数据（只调用一次） */
    public abstract void initData();

    /** 变为不可见 */
    public abstract void onInvisible();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLoadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // onInvisible is sent only while a view exists.
            if (isViewCreated) {
                onInvisible();
            }
        } else {
            tryLoadData();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onViewCreated the hint is only stored. onResume later reads it back through
        // getUserVisibleHint.
        if (!isViewCreated) {
            return;
        }
        if (isVisibleToUser) {
            tryLoadData();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    @SuppressWarnings("deprecation")
    private void tryLoadData() {
        // Example: a pager page created off-screen has userVisibleHint false, so onResume returns
        // here. Swiping to the page calls setUserVisibleHint(true), which loads.
        if (isDataLoaded || !isViewCreated || !isResumed() || isHidden() || !getUserVisibleHint()) {
            return;
        }
        // The flag is set before initData, so a lifecycle call made during initData cannot start a
        // second load.
        isDataLoaded = true;
        initData();
    }
}
