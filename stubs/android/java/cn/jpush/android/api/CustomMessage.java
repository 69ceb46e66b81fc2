// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush), which no package registry serves.
// The app only names this type (push/JMyPushMessageReceiver.java onMessage); it reads no member.
package cn.jpush.android.api;

/** A custom (in-app, not displayed) message delivered by the push service. */
public class CustomMessage {
}
