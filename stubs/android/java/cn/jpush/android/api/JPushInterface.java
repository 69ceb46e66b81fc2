// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush / jcore), which no package registry serves.
// It holds only the members this app calls (push/JPushManager.kt, push/JPushClickActivity.kt).
// Its state lives in public static fields so that tests can read (and reset) it.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JPushInterface {
    /** Intent extra holding the id of the tapped notification's message. */
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    /** Intent extra holding the JSON "extras" that the sender attached to the notification. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static volatile boolean debugMode = false;
    public static volatile String channel = null;
    public static volatile boolean initialized = false;
    /** Application context handed to init(). */
    public static volatile Context appContext = null;
    public static volatile int badgeNumber = 0;
    /** How many times clearAllNotifications() has cleared the app's notifications. */
    public static volatile int clearedNotificationsCount = 0;
    /** Message ids reported through reportNotificationOpened(), oldest first. */
    public static final List<String> openedReports = Collections.synchronizedList(new ArrayList<String>());

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setChannel(Context context, String ch) {
        channel = ch;
    }

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        initialized = true;
    }

    /** A negative number is treated as 0 (no badge). */
    public static void setBadgeNumber(Context context, int num) {
        badgeNumber = Math.max(num, 0);
    }

    /** Removes every notification this app has posted. */
    public static void clearAllNotifications(Context context) {
        Context ctx = context != null ? context : appContext;
        if (ctx != null) {
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancelAll();
            }
        }
        clearedNotificationsCount++;
    }

    /** Records that the user opened the notification with this message id. Empty ids are ignored. */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSDK) {
        if (msgId == null || msgId.isEmpty()) {
            return;
        }
        openedReports.add(msgId);
    }
}
