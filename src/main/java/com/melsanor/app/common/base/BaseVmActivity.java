package com.melsanor.app.common.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

/**
 * 带 ViewModel 的 Activity 基类：onCreate 中按泛型实参创建 mViewModel，随后调用 startObserve()。
 * Java 实现，Kotlin 子类可同时使用 mViewModel 字段与 getMViewModel()。
 */
public abstract class BaseVmActivity<VM extends BaseViewModel> extends XesBaseActivity {

    protected VM mViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(VmClassResolver.<VM>resolve(getClass(), BaseVmActivity.class));
        startObserve();
    }

    public VM getMViewModel() {
        return mViewModel;
    }

    /**
     * 注册 LiveData 观察，子类覆写时先调 super
     */
    public void startObserve() {
    }

    public <T extends View> T getId(int id) {
        return findViewById(id);
    }
}
