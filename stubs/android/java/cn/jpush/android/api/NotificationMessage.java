// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush), which no package registry serves.
// It holds only the members this app calls (push/JMyPushMessageReceiver.java).
package cn.jpush.android.api;

/** A notification delivered by the push service. */
public class NotificationMessage {
    public String msgId;
    /** JSON text of the extras the sender attached. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationExtras='" + notificationExtras + "'}";
    }
}
