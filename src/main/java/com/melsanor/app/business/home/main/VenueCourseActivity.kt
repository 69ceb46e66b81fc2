/*
 * Shows one venue appointment, identified by the id in the launching intent, and lets the user
 * cancel or rebook it. onCreate reads the id and queues the detail request. startObserve then
 * handles three view model streams: detail data fills the views and sets the cancel and rebook
 * flags, lesson config data builds a bottom sheet, and the cancel result notifies other screens
 * and closes the activity. Each bottom sheet is built on the first tap from the fetched config and
 * reused on later taps. The click handlers read the flags only when tapped.
 */
package com.melsanor.app.business.home.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.melsanor.app.business.R
import com.melsanor.app.business.login.entity.VenueCourseEntity
import com.melsanor.app.business.login.presenter.VenueCourseVm
import com.melsanor.app.business.study.study.utils.LessonConfigType
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.business.h5.H5BrowserEntity
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.common.util.JumpToAgreementUtil
import com.melsanor.app.common.util.WeekUtils
import com.melsanor.app.lib.commui.dialog.bottom.ChangeBottomDialog
import com.melsanor.app.lib.commui.dialog.bottom.config.LessonConfigEntiy
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.interfaces.route.GoOnlineKey
import com.melsanor.app.lib.route.XesRoute
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesDataBus
import com.melsanor.app.lib.utils.XesDisplayUtil
import com.melsanor.app.lib.utils.XesStatusBar
import kotlinx.android.synthetic.main.activity_venue_course.*

class VenueCourseActivity : BaseVmActivity<VenueCourseVm>() {

    //appointment_id 预约id
    private var appointmentId = ""
    // Stays null until drop-out config arrives; while null, a tap fetches config instead of
    // showing a sheet.
    private var dropOutDialog: ChangeBottomDialog? = null
    private var rebookDialog: ChangeBottomDialog? = null

    //can_cancel 是否可以取消订单 0 不可以 1 可以，can_rebook 是否可以改签 0 不可以 1 可以
    private var canCancel: Int = 0;
    // Both flags start at 0, so until a detail load succeeds neither action is shown or accepted;
    // only the value 1 enables an action.
    private var canRebook: Int = 0;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_venue_course)
        XesStatusBar.setStatusBar(this, true, -1, false)
        // A missing extra becomes an empty string, and that string is still sent with the detail
        // request.
        appointmentId = intent.getStringExtra("appointment_id") ?: ""
        initListener()
        // The first request is queued on the root view with a 10 ms delay instead of being made
        // inline, so it runs after onCreate has returned.
        vc_root_cl.postDelayed(Runnable {
            requestData()
        }, 10)

    }

    private fun initChangeAndQuitCls() {
        // The bar is hidden unless at least one flag is 1; for example, canCancel 1 and canRebook
        // 0 show the bar with only the drop-out button.
        if (canCancel != 1 && canRebook != 1) {
            vc_bottom_cl_rebook_and_drop_out.visibility = View.GONE
        } else {
            vc_bottom_cl_rebook_and_drop_out.visibility = View.VISIBLE
            if (canCancel == 1) {
                vc_bottom_tv_drop_out.visibility = View.VISIBLE
            } else {
                vc_bottom_tv_drop_out.visibility = View.GONE
            }
            if (canRebook == 1) {
                vc_bottom_tv_rebook.visibility = View.VISIBLE
            } else {
                vc_bottom_tv_rebook.visibility = View.GONE
            }
        }
    }


    // Every observer uses this activity as its lifecycle owner.
    override fun startObserve() {
        super.startObserve()
        mViewModel.venueCourseDetailData.observe(this, Observer {
            // The title is set on every emission, failures included.
            vc_tb_title.setTitle(R.string.apm_detail_title)
            vc_tb_title.setTitleBold()
            when (it.status) {
                StateData.DataStatus.SUCCESS ->
                    run {
                        showOrHideReloadView(false)
                        val bean = it.data
                        // A success with null data returns here, so the reload view stays hidden
                        // and the earlier flags and texts remain.
                        bean ?: return@Observer
                        canCancel = bean.can_cancel
                        canRebook = bean.can_rebook
                        initChangeAndQuitCls()
                        XesImageLoader.loadRoundCornerImage(
                            vc_content_iv_img,
                            this,
                            bean.goods_img_min ?: "",
                            XesDisplayUtil.dp2px(6f),
                            0,
                            0
                        )
                        vc_content_tv_title.text = bean.lesson_name
                        vc_content_tv_classroom.text = bean.room_name
                        initTeacherImg(bean)
                        vc_content_tv_person_num.text = "%s人".format(bean.book_num)
                        vc_content_tv_store.text = bean.stadium_name
                        vc_content_tv_address.text = bean.address_detail
                        // The date part comes from class_day parsed with the yyyy/MM/dd pattern,
                        // and class_time is appended directly with no separator.
                        vc_content_tv_time.text = WeekUtils.getMDAndWeek(
                            bean.class_day,
                            "yyyy/MM/dd"
                        ) + bean.class_time

                        // Listeners are reassigned on each successful load, and they read
                        // canCancel when clicked, not when assigned.
                        vc_bottom_tv_drop_out.setOnClickListener {
                            println(">>>vc click:vc_bottom_tv_rebook $canCancel")
                            if (canCancel == 1) {
                                // The first tap only requests config; the sheet opens later, when
                                // lessonConfigData delivers it. A reused sheet that is already
                                // showing is dismissed and then shown again.
                                if (dropOutDialog == null) {
                                    mViewModel.getLessonConfig(LessonConfigType.OFFLINE_DROPOUT_TYPE)
                                } else {
                                    if (dropOutDialog?.isShowing == true) {
                                        dropOutDialog?.dismiss()
                                    }
                                    dropOutDialog?.show()
                                }
                            }
                        }

                        vc_bottom_tv_rebook.setOnClickListener {
                            println(">>>vc click:vc_bottom_tv_drop_out $canRebook")
                            if (canRebook == 1) {
                                if (rebookDialog == null) {
                                    // Same flow as drop-out, with the rebook config type and
                                    // rebookDialog.
                                    mViewModel.getLessonConfig(LessonConfigType.OFFLINE_CHANGE_TYPE)
                                } else {
                                    if (rebookDialog?.isShowing == true) {
                                        rebookDialog?.dismiss()
                                    }
                                    rebookDialog?.show()
                                }
                            }
                        }
                    }
                StateData.DataStatus.FAILURE,
                StateData.DataStatus.ERROR ->
                    run {
                        // The reload view shows the server message, and its retry action calls
                        // requestData again.
                        showOrHideReloadView(true, it.msg)
                    }
            }

        })
        mViewModel.lessonConfigData.observe(this, Observer {
            when (it.status) {
                StateData.DataStatus.SUCCESS ->
                    run {
                        val bean = it.data
                        // The sheet is chosen by the config's name. Exactly "退课说明" opens the
                        // drop-out sheet. Any other name, or null data, opens the rebook sheet.
                        if (bean?.name == "退课说明") {
                            showDropOutDialog(bean)
                        } else {
                            showRebookDialog(bean)
                        }
                    }
                StateData.DataStatus.FAILURE,
                StateData.DataStatus.ERROR -> ToastUtils.showCenterShort(it.msg)
            }
        })
        mViewModel.cancelApm.observe(this, Observer {
            when (it.status) {
                StateData.DataStatus.SUCCESS ->
                    run {
                        ToastUtils.showCenterShort("退课成功")
                        dismissDialogLoading()
                        // Sticky data on both bus keys lets observers that subscribe later still
                        // receive "refresh".
                        XesDataBus.with("my_apm_refresh").setStickyData("refresh")
                        //退课成功后，通知首页刷新预约
                        XesDataBus.with("home_apm_refresh").setStickyData("refresh")
                        finish()
                    }
                StateData.DataStatus.FAILURE,
                StateData.DataStatus.ERROR -> {
                    // Dismisses the loading dialog opened in the drop-out sheet's onOk, on failure
                    // as well as on success.
                    dismissDialogLoading()
                    ToastUtils.showCenterShort(it.msg)
                }
            }
        })
    }

    private fun initTeacherImg(bean: VenueCourseEntity?) {
        // A null baseContext returns before the teacher name and click listeners are set.
        val baseContext = baseContext
        baseContext ?: return
        XesImageLoader.loadCircleWithBorderImage(
            vc_content_iv_tea,
            baseContext,
            bean?.teacher_avatar,
            1,
            Color.parseColor("#37ffc9"),
            0
        )
        // Formatting with %s turns a null teacher_name into the text "null".
        vc_content_tv_tea.text = "%s".format(bean?.teacher_name)

        // The avatar and the name open the same H5 page, built from TEACHER_DETAIL followed by
        // t_id.
        vc_content_iv_tea.setOnClickListener {
            JumpToAgreementUtil.jumpH5Web(
                this,
                H5BrowserEntity(GoOnlineKey.TEACHER_DETAIL + bean?.t_id)
            )
        }
        vc_content_tv_tea.setOnClickListener {
            JumpToAgreementUtil.jumpH5Web(
                this,
                H5BrowserEntity(GoOnlineKey.TEACHER_DETAIL + bean?.t_id)
            )
        }

    }

    private fun showDropOutDialog(bean: LessonConfigEntiy?) {
        // Each call builds a new sheet and replaces the field, so the last config received decides
        // its contents.
        dropOutDialog = ChangeBottomDialog(this)
        dropOutDialog?.setData(bean)
        dropOutDialog?.setTitle("确认退课")
        dropOutDialog?.setOnClickLis(object : ChangeBottomDialog.OnClickLis {
            override fun onOk() {
                // The confirm sheet is closed before the loading dialog appears. The loading
                // dialog is dismissed when the cancel succeeds or fails.
                dropOutDialog?.dismiss()
                // The loading dialog covers the cancel request; the cancelApm observer dismisses
                // it.
                showDialogLoading("退课中...")
                mViewModel.requestCancelApm(appointmentId)
            }

            // Links in the sheet close it first and then open the url in a web page.
            override fun onLinkClick(url: String) {
                dropOutDialog?.dismiss()
                JumpToAgreementUtil.jumpWeb(
                    this@VenueCourseActivity,
                    url
                )
            }
        })
        dropOutDialog?.show()
    }

    private fun showRebookDialog(bean: LessonConfigEntiy?) {
        rebookDialog = ChangeBottomDialog(this)
        rebookDialog?.setData(bean)
        rebookDialog?.setTitle("开始改签")
        rebookDialog?.setOnClickLis(object : ChangeBottomDialog.OnClickLis {
            override fun onOk() {
                rebookDialog?.dismiss()
                val bundle = Bundle()
                bundle.putString("APPOINT_ID", appointmentId)
                // The route receives the appointment id and USE_SCENE "2".
                bundle.putString("USE_SCENE", "2")

                // The activity stays open after this navigation, unlike a successful cancel, which
                // finishes it.
                XesRoute.getInstance().navigation("/home_me/my_change_list", bundle)

            }

            override fun onLinkClick(url: String) {
                rebookDialog?.dismiss()
                JumpToAgreementUtil.jumpWeb(this@VenueCourseActivity, url)
            }
        })
        rebookDialog?.show()
    }

    private fun initListener() {
        vc_tb_title.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View?) {
                // The title bar's left button closes the screen.
                finish()
            }
        })
    }

    private fun requestData() {
        mViewModel.requestVenueCourseDetail(appointmentId)
    }


    /**
     * 展示或隐藏重新加载view
     */
    private fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        // Without a message, the error view falls back to the study_center_data_error string.
        if (showReloadView) {
            load_view_venue_course.visibility = View.VISIBLE
            load_view_venue_course.showErrorView(
                msg = msg ?: getString(R.string.study_center_data_error)
            ) {
                requestData()
            }
        } else {
            load_view_venue_course.visibility = View.GONE
        }
    }

    companion object {
        /**
         * A null appointment_id is stored as a null extra, which onCreate turns into an empty
         * string.
         */
        fun open(context: Context, appointment_id: String?) {
            val intent = Intent(
                context,
                VenueCourseActivity::class.java
            )
            intent.putExtra("appointment_id", appointment_id)
            context.startActivity(intent)
        }
    }
}
