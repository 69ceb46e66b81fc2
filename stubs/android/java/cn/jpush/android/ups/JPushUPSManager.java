// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush), which no package registry serves.
// It holds only the members this app calls (push/JPushManager.kt: registerToken, unRegisterToken).
// Tokens are made here, from the app key and the package name; no push server is contacted.
package cn.jpush.android.ups;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class JPushUPSManager {
    /** Return code of a call made without an app key (or without a registered token to drop). */
    public static final int RETURN_CODE_FAILED = -1;

    /** Token of the current registration, null when not registered. Readable by tests. */
    public static volatile String registeredToken = null;

    private JPushUPSManager() {
    }

    /**
     * Registers this app with the given app key. The callback runs later on the main looper with
     * returnCode 0 and a token that depends only on the app key and the package name.
     */
    public static void registerToken(Context context, String appKey, String appId, String appSecret,
                                     UPSRegisterCallBack callBack) {
        final TokenResult result;
        if (context == null || appKey == null || appKey.trim().isEmpty()) {
            result = new TokenResult(null, RETURN_CODE_FAILED);
        } else {
            String seed = appKey.trim() + "@" + context.getPackageName();
            String token = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            registeredToken = token;
            result = new TokenResult(token, 0);
        }
        if (callBack != null) {
            onMain(() -> callBack.onResult(result));
        }
    }

    /** Drops the current registration; the callback gets the token that was dropped. */
    public static void unRegisterToken(Context context, UPSUnRegisterCallBack callBack) {
        String token = registeredToken;
        registeredToken = null;
        TokenResult result = token == null
                ? new TokenResult(null, RETURN_CODE_FAILED)
                : new TokenResult(token, 0);
        if (callBack != null) {
            onMain(() -> callBack.onResult(result));
        }
    }

    /** Callbacks always come later, never from inside the call. */
    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
