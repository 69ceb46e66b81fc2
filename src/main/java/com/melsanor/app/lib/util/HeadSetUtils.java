/*
 * Reports which headset output is active as a status code. It returns 1 for a wired headset and 2
 * when a Bluetooth A2DP, headset or health profile is connected. It returns -1 when the device has
 * no Bluetooth adapter, and -2 when Bluetooth is off or nothing is connected. The wired check runs
 * first, so a wired headset wins over Bluetooth.
 */
package com.melsanor.app.lib.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class HeadSetUtils {
    public static int getHeadSetStatus(Context context) {
        //1是有线，2是蓝牙，-1是没有蓝牙适配器，-2是未连接耳机
        //检测是否插有线耳机
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isWiredHeadsetOn()) {
            return 1;
        } else {
            //监测蓝牙耳机
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (null == bluetoothAdapter) {
                return -1;
            }
            //检测蓝牙是否开启
            if (bluetoothAdapter.isEnabled()) {
                int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);        // 蓝牙立体声音频设备
                int headset = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);    // 蓝牙头戴式耳机，支持语音输入输出
                int health = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);        // 蓝牙穿戴式设备
                //查看是否蓝牙是否连接到三种设备的一种，以此来判断是否处于连接状态还是打开并没有连接的状态
                int flag = -1;
                if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                    Log.i("dev音量", "isBluetoothHeadsetConnected a2dp");
                    flag = a2dp;
                } else if (headset == BluetoothProfile.STATE_CONNECTED) {
                    Log.i("dev音量", "isBluetoothHeadsetConnected headset");
                    flag = headset;
                } else if (health == BluetoothProfile.STATE_CONNECTED) {
                    Log.i("dev音量", "isBluetoothHeadsetConnected health");
                    flag = health;
                }
                if (flag != -1) {
                    return 2;
                }
            } else {
                return -2;
            }
        }
        // Reached when Bluetooth is on but none of the three profiles is connected.
        return -2;
    }
}
