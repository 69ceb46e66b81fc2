/*
 * Holds static page addresses and a cookie key prefix that initGoOnlineKey fills with either the
 * online or the test set of values. Callers must run initGoOnlineKey before reading these fields,
 * because until then each field keeps its initial value.
 */
package com.melsanor.app.lib.interfaces.route;

public class GoOnlineKey {

    /**
     * 登录后的cookie Key
     */
    public static String XXF_TOKEN_COOKIE_KEY = "";


    /**
     * 熊猫卡
     */
    public static String PANDA_CARD = "";

    /**
     * 邀请好友
     */
    public static String INVITE_FRIENDS_PAGE = "";

    /**
     * 客服
     */
    public static String KE_FU_SERVICE = "";

    /**
     * 老师详情页面
     */
    public static String TEACHER_DETAIL = "";

    /**
     * 按线上或测试环境初始化
     */
    public static void initGoOnlineKey(boolean isUseOnline) {
        // Every call overwrites all five fields, so calling again with the other flag switches the
        // whole set at once.
        if (isUseOnline) {
            // 线上
            XXF_TOKEN_COOKIE_KEY = "xxf_token_online=";
            PANDA_CARD = "https://mall.store.example/pandaCard";
            INVITE_FRIENDS_PAGE = "https://mall.store.example/cluster";
            KE_FU_SERVICE = "https://mall.store.example/customerService";
            // The address ends with an open id query parameter, so callers append the id directly;
            // an id of 42 gives an address ending in teacherDetail?id=42.
            TEACHER_DETAIL = "https://mall.store.example/teacherDetail?id=";
        } else {
            // 测试
            XXF_TOKEN_COOKIE_KEY = "xxf_token=";
            PANDA_CARD = "https://test-mall.store.example/pandaCard";
            INVITE_FRIENDS_PAGE = "https://test-mall.store.example/cluster";
            KE_FU_SERVICE = "https://test-mall.store.example/customerService";
            TEACHER_DETAIL = "https://test-mall.store.example/teacherDetail?id=";
        }
    }
}
