// Stand-in for JCore (cn.jiguang.sdk:jcore), which no package registry serves.
// The app only extends it (push/JCommonPushService.java) and declares it in the manifest.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service the push SDK binds to; it offers no binding here. */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
