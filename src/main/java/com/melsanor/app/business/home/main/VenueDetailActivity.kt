/*
 * Shows the details of one venue, identified by a "stadium_id" extra that the companion's open
 * puts into the launch intent. onCreate reads that id, wires the title bar's back button and
 * queues the first request to the view model. The observer on stadiumDetailData fills the header
 * image, the overlapping content card, the text fields, the call button and the HTML description
 * on success. On failure or error it shows a reload view whose retry runs the same request again.
 */
package com.melsanor.app.business.home.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.melsanor.app.business.R
import com.melsanor.app.business.login.presenter.VenueDetailVm
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.easy.EasyImageGetter
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.util.CustomPermissionUtils
import com.melsanor.app.lib.util.IntentUtils
import com.melsanor.app.lib.util.ScreenUtils
import com.melsanor.app.lib.utils.XesDisplayUtil
import com.melsanor.app.lib.utils.XesStatusBar
import kotlinx.android.synthetic.main.activity_venue_detail.*

/**
 *  赛场详情
 */
class VenueDetailActivity : BaseVmActivity<VenueDetailVm>() {

    // Assigned in onCreate before any request is queued; a missing extra becomes an empty string
    // and is still passed to the view model.
    private lateinit var stadiumId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_venue_detail)
        XesStatusBar.setStatusBar(this, true, Color.WHITE, false)
        stadiumId = intent.getStringExtra("stadium_id") ?: ""
        initListener()
        // Posting to the root view with a 10 ms delay makes the request run after onCreate has
        // returned, not during it.
        vd_root_cl.postDelayed(Runnable { requestData() }, 10)
    }

    override fun startObserve() {
        super.startObserve()

        // Only SUCCESS, FAILURE and ERROR change the screen; any other status is ignored.
        mViewModel.stadiumDetailData.observe(this, Observer { resultBean ->

            when (resultBean.status) {
                StateData.DataStatus.SUCCESS -> {
                    showOrHideReloadView(false)
                    val data = resultBean.data
                    vd_tb_title.setTitle(data?.name)

                    val imgWidth = ScreenUtils.getAppScreenWidth()
                    // Integer arithmetic keeps a 375:200 width-to-height ratio; for example, a
                    // 1080 px wide screen gives 1080 * 200 / 375 = 576 px.
                    val imgHeight = imgWidth * 200 / 375

                    vd_tb_title.setTitleBold()
                    //顶部图片及位置
                    val lp = vd_coverImg.layoutParams as ConstraintLayout.LayoutParams
                    lp.height = imgHeight
                    vd_coverImg.layoutParams = lp
                    vd_coverImg?.also {
                        XesImageLoader.loadOriginalImage(it, this, data?.stadium_img)
                    }

                    val content_cv_lp = vd_content_cv.layoutParams as ConstraintLayout.LayoutParams
                    // The card's top margin is the image height minus 16 dp, so the card overlaps
                    // the bottom 16 dp of the cover image.
                    content_cv_lp.topMargin = imgHeight - XesDisplayUtil.dp2px(16f)
                    vd_content_cv.layoutParams = content_cv_lp

                    vd_content_tv_lesson_name.text = data?.name
                    vd_content_tv_address.text = data?.address_detail
                    vd_content_ll_call_phone.setOnClickListener {
                        // The receptionist phone is dialed only after the permission is granted;
                        // if it is refused, onFail does nothing.
                        CustomPermissionUtils.requestCallPhonePermission(this, object : CustomPermissionUtils.OnPermissionCallBack{
                            override fun onSucess() {
                                IntentUtils.callPhone( this@VenueDetailActivity,data?.receptionist_phone)
                            }
                            override fun onFail() {
                            }
                        })
                    }
                    vd_content_tv_time.text = String.format("营业时间：%s", data?.business_hour)
                    // A null description becomes empty HTML, so showHtmlContent always receives a
                    // string.
                    val content: String = data?.stadium_detail ?: ""
                    showHtmlContent(content)
                }
                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    // The message may be null; showOrHideReloadView then substitutes the default
                    // error string.
                    showOrHideReloadView(true, resultBean.msg)
                }
                else -> {
                }
            }
        })
    }

    private fun initListener() {
        vd_tb_title.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View) {
                finish()
            }
        })
    }

    private fun requestData() {
        mViewModel.stadiumDetail(stadiumId)
    }

    private fun showHtmlContent(html: String) {
        EasyImageGetter.create().loadHtml(html, vd_text_content)
    }

    // The error view's retry calls requestData again, and a later SUCCESS emission hides the view
    // by passing false.
    fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        if (showReloadView) {
            load_view_venue_detail.visibility = View.VISIBLE
            load_view_venue_detail.showErrorView(
                msg = msg ?: getString(R.string.study_center_data_error)
            ) {
                requestData()
            }
        } else {
            load_view_venue_detail.visibility = View.GONE
        }
    }

    companion object {
        /**
         * If stadium_id is null, the extra reads back as null and onCreate falls back to an empty
         * id.
         */
        fun open(context: Context, stadium_id: String?) {
            val intent = Intent(context, VenueDetailActivity::class.java)
            intent.putExtra("stadium_id", stadium_id)
            context.startActivity(intent)
        }
    }
}
