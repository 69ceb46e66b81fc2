/*
 * Receives JPush callbacks for custom messages, notifications, registration, connection state,
 * command results and notification-settings checks. Each override first calls the
 * JPushMessageReceiver implementation and then logs the event at error level under the
 * JPushManager tag. Only the notification-opened callback does more, launching JPushClickActivity
 * with the message id and extras.
 */
package com.melsanor.app.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class JMyPushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "JPushManager";


    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        Log.e(TAG, "[onMessage] "+customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        super.onNotifyMessageOpened(context, message);
        Log.e(TAG, "[onNotifyMessageOpened] " + message);
        // Any exception or error while building or starting the intent is caught and ignored, so
        // the callback still returns normally.
        try {
            //打开自定义的Activity
            Intent intent = new Intent(context, JPushClickActivity.class);
            Bundle bundle = new Bundle();
            // The bundle uses the keys cn.jpush.android.MSG_ID and cn.jpush.android.EXTRA, and
            // whoever reads this intent must use the same strings.
            bundle.putString("cn.jpush.android.MSG_ID", message.msgId);
            bundle.putString("cn.jpush.android.EXTRA", message.notificationExtras);
            intent.putExtras(bundle);
            // Android requires NEW_TASK when an activity is started from a non-Activity context.
            // CLEAR_TOP removes any activities that sit above an existing instance of the target
            // in its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable throwable) {

        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        Log.e(TAG, "[onNotifyMessageArrived] " + notificationMessage);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageDismiss(context, notificationMessage);
        Log.e(TAG, "[onNotifyMessageDismiss] " + notificationMessage);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        Log.e(TAG, "[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        super.onConnected(context, isConnected);
        Log.e(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        // Both isOn and source arrive from the SDK unchanged and are only logged here.
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:"+isOn+",source:"+source);

    }
}
