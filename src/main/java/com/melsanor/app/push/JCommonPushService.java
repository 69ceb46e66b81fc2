package com.melsanor.app.push;

import cn.jpush.android.service.JCommonService;

/**
 * Description: j_push推送
 */
public class JCommonPushService extends JCommonService {
}
