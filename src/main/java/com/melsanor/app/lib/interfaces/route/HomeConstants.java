/*
 * Holds a shared log tag and a mutable scene string; isShowVenue returns true only when that
 * string is "2".
 */
package com.melsanor.app.lib.interfaces.route;

public class HomeConstants {

    /*
     日志TAG
     */
    public static String HOME_LOG_TAG = ">>>HomePage";

    public static String USE_SCENE = "";

    /*
     使用场景值为"2"时首页显示场馆
     */
    public static boolean isShowVenue() {
        return USE_SCENE.equals("2");
    }
}
