/*
 * Base for fragments that own a ViewModel. onCreate resolves the VM class from the subclass's type
 * argument through VmClassResolver and obtains it from a fragment-scoped ViewModelProvider. It
 * then optionally registers with EventBus and calls startObserve, so observers can already use
 * mViewModel. onCreateView inflates getLayoutId without attaching it to the container. The loading
 * dialog is handed to the host when the host is an XesBaseActivity; otherwise the fragment keeps
 * its own, which onDestroy dismisses along with unregistering EventBus.
 */
package com.melsanor.app.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import org.greenrobot.eventbus.EventBus;

/**
 * 带 ViewModel 的 Fragment 基类：onCreateView 加载 getLayoutId()，onCreate 中按泛型实参创建
 * mViewModel 并调用 startObserve()；可选 EventBus 注册；加载框交给宿主 XesBaseActivity。
 */
public abstract class BaseVmFragment<VM extends BaseViewModel> extends Fragment {

    protected VM mViewModel;

    /** 宿主 Activity，onAttach 时赋值 */
    protected FragmentActivity mActivity;

    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = requireActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, not to the activity. Example: class F extends
        // BaseVmFragment<MyVm> yields MyVm; a raw subclass falls back to BaseViewModel.
        mViewModel = new ViewModelProvider(this).get(VmClassResolver.<VM>resolve(getClass(), BaseVmFragment.class));
        // The isRegistered check avoids a second register call, which EventBus rejects with an
        // exception.
        if (useEvent() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs after mViewModel is set but before onCreateView, so observers registered here are
        // tied to the fragment, not to a view.
        startObserve();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        // Unregisters whenever registered, regardless of useEvent.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 返回 true 时在 onCreate 注册、onDestroy 注销 EventBus
     */
    public boolean useEvent() {
        return false;
    }

    /**
     * 注册 LiveData 观察（以 Fragment 为 owner），子类覆写时先调 super
     */
    public void startObserve() {
    }

    public FragmentActivity getmActivity() {
        return mActivity;
    }

    /**
     * 显示加载框：宿主是 XesBaseActivity 时交给它，否则用自己的
     */
    public void showDialogLoading(String msg) {
        FragmentActivity activity = getActivity();
        // With an XesBaseActivity host the fragment's own dialog is never created. A null message
        // becomes "" to satisfy the host's non-null Kotlin parameter.
        if (activity instanceof XesBaseActivity) {
            ((XesBaseActivity) activity).showDialogLoading(msg == null ? "" : msg);
            return;
        }
        // Without a host, or with a finishing one, no dialog is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show(msg);
    }

    /**
     * 关闭加载框
     */
    public void dismissDialogLoading() {
        FragmentActivity activity = getActivity();
        // Both dialogs are closed, because which one is showing is not tracked here.
        if (activity instanceof XesBaseActivity) {
            ((XesBaseActivity) activity).dismissDialogLoading();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
