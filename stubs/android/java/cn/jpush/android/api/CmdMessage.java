// Stand-in for the JPush SDK (cn.jiguang.sdk:jpush), which no package registry serves.
// The app only names this type (push/JMyPushMessageReceiver.java onCommandResult); it reads no member.
package cn.jpush.android.api;

/** The result of a command sent to the push service. */
public class CmdMessage {
}
