// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush), which no package registry serves.
// Callback of JPushUPSManager.registerToken (a Kotlin lambda in push/JPushManager.kt).
package cn.jpush.android.ups;

public interface UPSRegisterCallBack {
    void onResult(TokenResult tokenResult);
}
