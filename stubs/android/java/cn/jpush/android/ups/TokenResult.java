// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush), which no package registry serves.
// It holds only the members this app calls (push/JPushManager.kt: returnCode, token).
package cn.jpush.android.ups;

/** Outcome of a token (un)registration: returnCode 0 means success. */
public class TokenResult {
    private final String token;
    private final int returnCode;

    public TokenResult(String token, int returnCode) {
        this.token = token;
        this.returnCode = returnCode;
    }

    public String getToken() {
        return token;
    }

    public int getReturnCode() {
        return returnCode;
    }

    @Override
    public String toString() {
        return "TokenResult{token='" + token + "', returnCode=" + returnCode + "}";
    }
}
