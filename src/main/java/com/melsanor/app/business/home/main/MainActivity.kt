package com.melsanor.app.business.home.main

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.melsanor.app.business.R
import com.melsanor.app.common.base.XesBaseActivity
import com.melsanor.app.lib.interfaces.route.HomeConstants
import com.melsanor.app.push.JPushManager
import java.lang.ref.WeakReference

/**
 * 首页宿主：只承载 HomePageFragment（预约首页）。
 * Extras (optional): "index" Int, the visible tab (0 = home, the only one); "isShowVenue" Boolean,
 * which picks the home scene (venue "2" / online "1") before the page is built.
 */
@Route(path = "/home/main_activity")
class MainActivity : XesBaseActivity() {

    /**
     * Read by HomeViewPagerFragment: native pay requests from H5 are handled only on tab 0.
     */
    var currentVisiblePosIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentVisiblePosIndex = intent.getIntExtra("index", 0)
        // Without the extra the scene stays as it is (online unless something set "2").
        if (intent.hasExtra("isShowVenue")) {
            HomeConstants.USE_SCENE = if (intent.getBooleanExtra("isShowVenue", false)) "2" else "1"
        }
        setContentView(R.layout.activity_main)
        // After a re-creation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_fl_container, HomePageFragment())
                .commit()
        }
        JPushManager.instance.onCreate(WeakReference(this))
    }

    override fun onResume() {
        super.onResume()
        // Opens the screen a tapped push notification asked for, if one is pending.
        JPushManager.instance.onResume(WeakReference(this))
    }
}
