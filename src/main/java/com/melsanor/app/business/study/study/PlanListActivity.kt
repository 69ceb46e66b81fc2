/*
 * Shows one online lesson: its cover, name, date and time, and coach. onCreate reads the lesson
 * id, sets up the title bar and calls requestData. The view model posts the result to
 * courseDetailData, and startObserve turns it into one of two outcomes. On success it hides the
 * load view and calls showLesson. On failure or error it shows the load view's error state, whose
 * retry calls requestData again. open starts the screen from code, and the route path lets the
 * router start it too.
 */
package com.melsanor.app.business.study.study

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.melsanor.app.business.login.entity.CourseDetailEntity
import com.melsanor.app.business.login.presenter.CourseDetailVm
import com.melsanor.app.business.studycenter.R
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.entity.StateData
import com.melsanor.app.common.util.WeekUtils
import com.melsanor.app.lib.commui.widget.LoadStatusView
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.commui.widget.bar.TitleBar
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.utils.XesDisplayUtil

/**
 * 线上课：一节课的信息（封面、名称、时间、教练），来自我的预约和推送 course_detail。
 * It reads the lesson through the course-detail request by lesson id alone.
 */
@Route(path = "/study/planlist_activity")
class PlanListActivity : BaseVmActivity<CourseDetailVm>() {

    /**
     * Holds the id read in onCreate, so every retry asks for the same lesson.
     */
    private var lessonId: String = ""

    companion object {
        /**
         * A null lesson_id is still put as the extra; onCreate reads it back as "".
         */
        fun open(context: Context, lesson_id: String?) {
            val intent = Intent(context, PlanListActivity::class.java)
            intent.putExtra("lesson_id", lesson_id)
            // Outside an activity (e.g. the application context) a new task is needed.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_list)
        // A missing extra becomes "", which the server answers with a failure (shown with retry).
        lessonId = intent.getStringExtra("lesson_id") ?: ""

        val titleBar = findViewById<TitleBar>(R.id.pl_tb_title)
        titleBar.setTitle(R.string.course_detail_title)
        titleBar.setTitleBold()
        titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View?) {
                finish()
            }
        })

        requestData()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.courseDetailData.observe(this) {
            when (it.status) {
                StateData.DataStatus.SUCCESS -> {
                    showOrHideReloadView(false)
                    // A success without data hides the load view and leaves the content views as
                    // they are.
                    it.data?.let { bean -> showLesson(bean) }
                }
                StateData.DataStatus.FAILURE, StateData.DataStatus.ERROR -> {
                    showOrHideReloadView(true, it.msg)
                }
                else -> {}
            }
        }
    }

    private fun requestData() {
        // Both the first load and every retry go through here with the same lessonId.
        mViewModel.requestCourseDetail(lessonId, "")
    }

    private fun showLesson(bean: CourseDetailEntity) {
        XesImageLoader.loadRoundCornerImage(
            findViewById<ImageView>(R.id.pl_content_iv_img), this,
            bean.goods_img, XesDisplayUtil.dp2px(6f)
        )
        findViewById<TextView>(R.id.pl_content_tv_title).text = bean.lesson_name
        findViewById<TextView>(R.id.pl_content_tv_time).text =
            "${WeekUtils.getMDAndWeek(bean.class_date, "yyyy-MM-dd")}${bean.class_time}"
        findViewById<TextView>(R.id.pl_content_tv_tea).text = String.format("%s", bean.teacher_name)
    }

    private fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        val loadView = findViewById<LoadStatusView>(R.id.loadview_pl)
        if (showReloadView) {
            loadView.visibility = View.VISIBLE
            // Without a message, the study_center_data_error text is shown. After a retry the load
            // view stays visible until the next success hides it.
            loadView.showErrorView(msg = msg ?: getString(R.string.study_center_data_error)) {
                // 重新加载
                requestData()
            }
        } else {
            loadView.visibility = View.GONE
        }
    }
}
