// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush), which no package registry serves.
// Callback of JPushUPSManager.unRegisterToken (a Kotlin lambda in push/JPushManager.kt).
package cn.jpush.android.ups;

public interface UPSUnRegisterCallBack {
    void onResult(TokenResult tokenResult);
}
