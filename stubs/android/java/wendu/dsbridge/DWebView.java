// Stand-in for DSBridge (com.github.wendux:DSBridge-Android, package wendu.dsbridge), which no
// package registry serves. It holds only the members this app calls (H5BrowserActivity.kt,
// TestBrowserActivity.kt: addJavascriptObject, callHandler) plus the two entries a page's bridge
// script uses (callJsMethod, returnValue), which tests can call directly.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A WebView with a two-way bridge.
 * <ul>
 * <li>Page to native: the page calls "method" or "namespace.method"; the object registered under
 * that namespace answers through its {@link JavascriptInterface} method taking
 * (Object arg, CompletionHandler handler) or (Object arg).</li>
 * <li>Native to page: {@link #callHandler} sends {@code window._handleMessageFromNative({method,
 * callbackId, data})}; the page answers with {@code _dsbridge.returnValue(callbackId, json)}.</li>
 * </ul>
 */
public class DWebView extends WebView {
    /** Name under which the page's script finds the native side. */
    public static final String BRIDGE_NAME = "_dsbridge";

    /** One callHandler() call as it was sent. */
    public static final class HandlerCall {
        public final int id;
        public final String method;
        public final Object[] args;

        HandlerCall(int id, String method, Object[] args) {
            this.id = id;
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            return "HandlerCall{id=" + id + ", method='" + method + "', args=" + java.util.Arrays.toString(args) + "}";
        }
    }

    /** Every callHandler() call, oldest first (the page's answer, if any, does not remove it). */
    public final List<HandlerCall> handlerCalls = Collections.synchronizedList(new ArrayList<HandlerCall>());

    private final Map<String, Object> javascriptObjects = new ConcurrentHashMap<>();
    private final Map<Integer, OnReturnValue<?>> pendingReturns = new ConcurrentHashMap<>();
    private final AtomicInteger lastCallId = new AtomicInteger(0);

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new PageBridge(), BRIDGE_NAME);
    }

    /** Registers the object whose methods the page may call; a null namespace is the default one. */
    public void addJavascriptObject(Object object, String namespace) {
        String ns = namespace == null ? "" : namespace;
        if (object == null) {
            javascriptObjects.remove(ns);
        } else {
            javascriptObjects.put(ns, object);
        }
    }

    /**
     * Runs one call from the page.
     *
     * @param name    "method" (default namespace) or "namespace.method"
     * @param argJson JSON text of the argument (an object arrives as JSONObject, a string as String), or null
     * @param handler receives the answer; may be null
     * @return false when no {@link JavascriptInterface} method of that name and shape exists
     */
    public boolean callJsMethod(String name, String argJson, CompletionHandler<Object> handler) {
        if (name == null) {
            return false;
        }
        int dot = name.lastIndexOf('.');
        String namespace = dot < 0 ? "" : name.substring(0, dot);
        String methodName = dot < 0 ? name : name.substring(dot + 1);
        Object target = javascriptObjects.get(namespace);
        if (target == null) {
            return false;
        }
        Object arg = parseJson(argJson);
        CompletionHandler<Object> h = handler != null ? handler : NO_ANSWER;
        try {
            Method async = findBridgeMethod(target.getClass(), methodName, Object.class, CompletionHandler.class);
            if (async != null) {
                async.invoke(target, arg, h);
                return true;
            }
            Method sync = findBridgeMethod(target.getClass(), methodName, Object.class);
            if (sync != null) {
                Object ret = sync.invoke(target, arg);
                h.complete(ret);
                return true;
            }
            return false;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /**
     * Calls the page's handler {@code method} with {@code args}. The call is kept in
     * {@link #handlerCalls}; {@code handler} gets the page's answer when it arrives.
     */
    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        int id = lastCallId.incrementAndGet();
        Object[] sent = args == null ? new Object[0] : args.clone();
        handlerCalls.add(new HandlerCall(id, method, sent));
        if (handler != null) {
            pendingReturns.put(id, handler);
        }
        JSONObject message = new JSONObject();
        try {
            JSONArray data = new JSONArray();
            for (Object a : sent) {
                data.put(a == null ? JSONObject.NULL : a);
            }
            message.put("method", method);
            message.put("callbackId", id);
            message.put("data", data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        final String script = "window._handleMessageFromNative(" + message + ")";
        runOnMain(() -> evaluateJavascript(script, null));
    }

    /**
     * The page's answer to callHandler call {@code callId}, as JSON text. The waiting
     * OnReturnValue gets it on the main thread. Returns false when no call with that id waits.
     */
    @SuppressWarnings("unchecked")
    public boolean returnValue(int callId, String valueJson) {
        final OnReturnValue<Object> h = (OnReturnValue<Object>) pendingReturns.remove(callId);
        if (h == null) {
            return false;
        }
        final Object value = parseJson(valueJson);
        runOnMain(() -> h.onValue(value));
        return true;
    }

    /** The object the page's script talks to. */
    public final class PageBridge {
        /** A call from the page; each answer goes back through window._dsbridgeComplete(callbackId, value, done). */
        @JavascriptInterface
        public boolean call(String name, String argJson, String callbackId) {
            return callJsMethod(name, argJson, new PageCompletion(callbackId));
        }

        @JavascriptInterface
        public boolean returnValue(int callId, String valueJson) {
            return DWebView.this.returnValue(callId, valueJson);
        }
    }

    private final class PageCompletion implements CompletionHandler<Object> {
        private final String callbackId;
        private volatile boolean done = false;

        PageCompletion(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void complete(Object retValue) {
            send(retValue, true);
        }

        @Override
        public void complete() {
            send(null, true);
        }

        @Override
        public void setProgressData(Object value) {
            send(value, false);
        }

        private void send(Object value, boolean last) {
            if (done || callbackId == null || callbackId.isEmpty()) {
                return;
            }
            done = last;
            final String script = "window._dsbridgeComplete(" + JSONObject.quote(callbackId) + ","
                    + toJson(value) + "," + last + ")";
            runOnMain(() -> evaluateJavascript(script, null));
        }
    }

    private static final CompletionHandler<Object> NO_ANSWER = new CompletionHandler<Object>() {
        @Override
        public void complete(Object retValue) {
        }

        @Override
        public void complete() {
        }

        @Override
        public void setProgressData(Object value) {
        }
    };

    private static Method findBridgeMethod(Class<?> cls, String name, Class<?>... params) {
        try {
            Method m = cls.getMethod(name, params);
            return m.isAnnotationPresent(JavascriptInterface.class) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object parseJson(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            Object v = new JSONTokener(json.trim()).nextValue();
            return v == JSONObject.NULL ? null : v;
        } catch (JSONException e) {
            return json;
        }
    }

    private static String toJson(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof JSONObject || value instanceof JSONArray
                || value instanceof Boolean || value instanceof Number) {
            return String.valueOf(value);
        }
        return JSONObject.quote(String.valueOf(value));
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
