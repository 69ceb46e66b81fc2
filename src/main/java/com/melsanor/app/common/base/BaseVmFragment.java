package com.melsanor.app.common.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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

    private Dialog loadingDialog;
    private TextView loadingText;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = requireActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(VmClassResolver.<VM>resolve(getClass(), BaseVmFragment.class));
        if (useEvent() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        startObserve();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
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
        if (activity instanceof XesBaseActivity) {
            ((XesBaseActivity) activity).showDialogLoading(msg == null ? "" : msg);
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog(activity);
        }
        boolean empty = msg == null || msg.isEmpty();
        loadingText.setText(empty ? "" : msg);
        loadingText.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 关闭加载框
     */
    public void dismissDialogLoading() {
        FragmentActivity activity = getActivity();
        if (activity instanceof XesBaseActivity) {
            ((XesBaseActivity) activity).dismissDialogLoading();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private Dialog createLoadingDialog(Context context) {
        int padding = dp(context, 20f);
        loadingText = new TextView(context);
        loadingText.setTextColor(Color.WHITE);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        loadingText.setGravity(Gravity.CENTER);
        loadingText.setPadding(0, dp(context, 10f), 0, 0);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#B3000000"));
        bg.setCornerRadius(dp(context, 8f));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setMinimumWidth(dp(context, 100f));
        content.setPadding(padding, padding, padding, padding);
        content.setBackground(bg);
        content.addView(new ProgressBar(context));
        content.addView(loadingText);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
