/*
 * Hosts a HomePageFragment for the rescheduling flow reached through the route below, and passes
 * the required APPOINT_ID and USE_SCENE extras on as the fragment's arguments. It saves the shared
 * HomeConstants.USE_SCENE when it is created and writes it back in onDestroy, so any change made
 * to that value while this screen is open is undone when the screen closes.
 */
package com.melsanor.app.business.home.main

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.melsanor.app.business.R
import com.melsanor.app.common.business.browser.agent.WebAgent
import com.melsanor.app.common.business.browser.helper.FragmentListener
import com.melsanor.app.lib.interfaces.route.HomeConstants

@Route(path = "/home_me/my_change_list")
class ChangeActivity : AppCompatActivity() ,FragmentListener {
    private var beforeHomeUseScene=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change)
        val appointId = intent.extras?.getString("APPOINT_ID")
        val useScene = intent.extras?.getString("USE_SCENE")
        // Both extras must be non-null and non-empty; if either is missing, the activity throws
        // instead of showing a page.
        if (!appointId.isNullOrEmpty() && !useScene.isNullOrEmpty()) {
            beforeHomeUseScene=HomeConstants.USE_SCENE
            val bundle = Bundle().apply {
                putString("APPOINT_ID", appointId)
                putString("USE_SCENE", useScene)
            }
            val homePage = HomePageFragment()
            homePage.arguments = bundle
            // After a recreation the fragment manager has already put back the page it held.
            if (savedInstanceState == null) supportFragmentManager.beginTransaction().replace(R.id.act_change_root_cl,homePage).addToBackStack(null).commit()
        }else{
            throw Exception("改签必须传预约id和场景参数")
        }
    }

    override fun process(webAgent: WebAgent) {

    }


    /**
     * Back finishes the activity at once instead of popping the back-stack entry added in
     * onCreate; other keys keep their default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode==KeyEvent.KEYCODE_BACK){
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    override fun onDestroy() {
        super.onDestroy()
        HomeConstants.USE_SCENE=beforeHomeUseScene
    }
}
