// Stand-in for DSBridge (com.github.wendux:DSBridge-Android, package wendu.dsbridge), which no
// package registry serves. It holds only what this app's JS object (common/business/test/JsApi.kt) uses.
package wendu.dsbridge;

/** Answers one call from the page: complete() ends it, setProgressData() sends a partial result. */
public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
