// Stand-in for DSBridge (com.github.wendux:DSBridge-Android, package wendu.dsbridge), which no
// package registry serves. Used by H5BrowserActivity.kt and TestBrowserActivity.kt with DWebView.callHandler.
package wendu.dsbridge;

/** Receives what a page handler answered to DWebView.callHandler. */
public interface OnReturnValue<T> {
    void onValue(T retValue);
}
