/*
 * Wraps PermissionX to request three permission groups at runtime: camera with microphone, coarse
 * with fine location, and phone calling. Each method casts the given Context to FragmentActivity
 * and shows an explanation dialog before the system prompt. When a permission is permanently
 * denied, it shows a dialog that forwards the user to the app settings. The result is reported
 * through OnPermissionCallBack. Only the location request calls onFail; the other two requests
 * just log a denial.
 */
package com.melsanor.app.lib.util;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

public class CustomPermissionUtils {

    /**
     * Result listener: onSucess runs only when every requested permission is granted, and onFail
     * is called only by requestGPSPermission.
     */
    public static interface OnPermissionCallBack {
        void onSucess();

        void onFail();
    }

    /**
     * 请求摄像头和麦克风权限
     */
    public static void requestPermission(Context context, OnPermissionCallBack callBack) {
        // The cast throws ClassCastException if the Context is not a FragmentActivity, such as an
        // application context, because PermissionX.init needs an activity to host the request.
        FragmentActivity act = (FragmentActivity) context;
        // explainReasonBeforeRequest makes the explanation dialog appear before the first system
        // prompt, not only after a denial.
        PermissionX.init(act)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(
                        new ExplainReasonCallback() {
                            @Override
                            public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                                // Skips the dialog while the activity is finishing or destroyed,
                                // so that no dialog is attached to a window that is going away.
                                if (act == null || act.isFinishing() || act.isDestroyed()) return;
                                // deniedList holds the permissions not yet granted, and only a
                                // positive button label is given.
                                scope.showRequestReasonDialog(deniedList,
                                        "练习直播课程时，需要开启摄像头和麦克风权限。",
                                        "好");
                            }
                        })
                .onForwardToSettings(
                        new ForwardToSettingsCallback() {
                            @Override
                            public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                                // Same lifecycle guard as above; this callback is reached for
                                // permissions the user denied permanently.
                                if (act == null || act.isFinishing() || act.isDestroyed()) return;
                                // The button of this dialog leads the user to the app's settings
                                // page, where the permissions can be enabled by hand.
                                scope.showForwardToSettingsDialog(deniedList,
                                        "练习直播课程时，需要开启摄像头和麦克风权限。",
                                        "去开启");
                            }
                        })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        // allGranted is true only when both camera and microphone are granted;
                        // granting the camera alone lands in the else branch.
                        if (allGranted) {
                            Log.i("dev权限", "所有申请的权限都已通过");
                            // A null callBack is allowed here; a grant is then only logged.
                            if (callBack != null) {
                                callBack.onSucess();
                            }
                        } else {
                            // No callback runs on denial, so the caller is notified only of
                            // success.
                            Log.i("dev权限", "您拒绝了如下权限：" + deniedList.toString());
                        }
                    }
                });
    }


    /**
     * 请求定位权限
     */
    public static void requestGPSPermission(Context context, OnPermissionCallBack callBack) {
        // Same FragmentActivity requirement as requestPermission.
        FragmentActivity act = (FragmentActivity) context;
        PermissionX.init(act)
                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION
                        , Manifest.permission.ACCESS_FINE_LOCATION)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(
                        new ExplainReasonCallback() {
                            @Override
                            public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                                if (act == null || act.isFinishing() || act.isDestroyed()) return;
                                // Unlike the camera request, this dialog also passes a negative
                                // button label, so the user can decline before the system prompt.
                                scope.showRequestReasonDialog(deniedList,
                                        "开启定位权限，获取最近门店。",
                                        "去开启",
                                        "暂不开启");
                            }
                        })
                .onForwardToSettings(
                        new ForwardToSettingsCallback() {
                            @Override
                            public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                                if (act == null || act.isFinishing() || act.isDestroyed()) return;
                                scope.showForwardToSettingsDialog(deniedList,
                                        "获取最近门店，需要开启定位权限。",
                                        "去开启");
                            }
                        })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        // Both coarse and fine location must be granted. If the user allows only
                        // approximate location on newer Android versions, coarse is granted but
                        // fine is not, so allGranted is false and onFail runs.
                        if (allGranted) {
                            Log.i("dev权限", "所有申请的权限都已通过");
                            // callBack must be non-null, because both branches call it without a
                            // check.
                            callBack.onSucess();
                        } else {
                            Log.i("dev权限", "您拒绝了如下权限：" + deniedList.toString());
                            callBack.onFail();
                        }
                    }
                });
    }


    /**
     * 请求打电话权限
     */
    public static void requestCallPhonePermission(Context context, OnPermissionCallBack callBack) {
        // Same FragmentActivity requirement as requestPermission.
        FragmentActivity act = (FragmentActivity) context;
        PermissionX.init(act)
                .permissions(Manifest.permission.CALL_PHONE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(
                        new ExplainReasonCallback() {
                            @Override
                            public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                                if (act == null || act.isFinishing() || act.isDestroyed()) return;
                                // A single permission is requested here, so deniedList holds at
                                // most CALL_PHONE.
                                scope.showRequestReasonDialog(deniedList,
                                        "开启打电话权限，拨打客服电话。",
                                        "开启",
                                        "暂不开启");
                            }
                        })
                .onForwardToSettings(
                        new ForwardToSettingsCallback() {
                            @Override
                            public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                                if (act == null || act.isFinishing() || act.isDestroyed()) return;
                                scope.showForwardToSettingsDialog(deniedList,
                                        "拨打客服电话，需要开启打电话权限。",
                                        "去开启");
                            }
                        })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        // Mirrors requestPermission: success is reported only if callBack is set,
                        // and a denial is only logged.
                        if (allGranted) {
                            Log.i("dev权限", "所有申请的权限都已通过");
                            if (callBack != null) {
                                callBack.onSucess();
                            }
                        } else {
                            Log.i("dev权限", "您拒绝了如下权限：" + deniedList.toString());
                        }
                    }
                });
    }
}
