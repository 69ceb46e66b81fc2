/*
 * Shows a course's detail page and leads the user from it into placing or rebooking an order.
 * open() passes the lesson and appointment ids as extras, and onCreate reads them and then asks
 * the view model for the course. startObserve renders three LiveData streams: the course detail
 * fills the page and picks which rules config to fetch, the lesson config fills the rules list,
 * and the purchase check decides whether a tips dialog comes before jumpNextPage. The paths share
 * state through fields: orderType and goodsId are set while rendering or on the buy click and read
 * when the order page opens, and mBaseDialog holds whichever dialog is currently shown.
 */
package com.melsanor.app.business.home.main

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsanor.app.business.R
import com.melsanor.app.business.login.adapter.RelationDevicesAdapter
import com.melsanor.app.business.login.entity.CourseDetailEntity
import com.melsanor.app.business.login.entity.RelationDevicesImgs
import com.melsanor.app.business.login.presenter.CourseDetailVm
import com.melsanor.app.business.study.study.utils.LessonConfigType
import com.melsanor.app.common.base.BaseVmActivity
import com.melsanor.app.common.business.h5.H5BrowserEntity
import com.melsanor.app.common.entity.StateData.DataStatus
import com.melsanor.app.common.user.UserInfoBll
import com.melsanor.app.common.util.JumpToAgreementUtil
import com.melsanor.app.common.util.WeekUtils
import com.melsanor.app.lib.commui.baseview.dialog.BaseDialog
import com.melsanor.app.lib.commui.dialog.bottom.config.ChangeRulesAdapter
import com.melsanor.app.lib.commui.dialog.bottom.config.LesConfigContent
import com.melsanor.app.lib.commui.widget.bar.OnTitleBarListener
import com.melsanor.app.lib.easy.EasyImageGetter
import com.melsanor.app.lib.imageloader.XesImageLoader
import com.melsanor.app.lib.interfaces.route.GoOnlineKey
import com.melsanor.app.lib.route.XesRoute
import com.melsanor.app.lib.util.ScreenUtils
import com.melsanor.app.lib.util.ToastUtils
import com.melsanor.app.lib.utils.XesDisplayUtil
import com.melsanor.app.lib.utils.XesStatusBar
import com.melsanor.app.wxapi.ConfirmOrderActivity
import com.melsanor.app.wxapi.RebookOrderActivity

import kotlinx.android.synthetic.main.activity_course_detail.*

class CourseDetailActivity : BaseVmActivity<CourseDetailVm>() {
    // Set from the intent in onCreate, never left null afterwards, because a missing extra becomes
    // an empty string; requestData relies on this for its non-null assertion.
    private var lessonId: String? = null
    private var lessonTitle: String? = null
    // Starts at 0 and is only overwritten when the detail's order_type parses as an integer, so a
    // bad value keeps the previous type.
    private var orderType: Int = 0
    // An empty value sends the purchase to ConfirmOrderActivity, and a non-empty one sends it to
    // RebookOrderActivity (see jumpNextPage).
    private var appointId: String? = null
    // Filled only on a buy click, just before the purchase check; jumpNextPage asserts it is
    // non-null, so that check must start from the click.
    private var goodsId: String? = null
    // One slot shared by the purchase tips dialog and the outline tips dialog; opening either one
    // first dismisses the other if it is showing.
    private var mBaseDialog: BaseDialog? = null
    // Both adapters are created on first use and reused afterwards, so later data only replaces
    // their lists.
    private var relationDevicesAdapter: RelationDevicesAdapter? = null
    private var changeRulesAdapter: ChangeRulesAdapter? = null

    companion object {
        /**
         * The extra keys written here must match the ones onCreate reads; a null id becomes an
         * empty string on arrival.
         */
        fun open(context: Context, lessonId: String?, appointId: String?) {
            val intent = Intent(context, CourseDetailActivity::class.java)
            intent.putExtra("lesson_id", lessonId)
            intent.putExtra("appointId", appointId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)
        XesStatusBar.setStatusBar(this, true, Color.WHITE, false)
        lessonId = intent.getStringExtra("lesson_id") ?: ""
        appointId = intent.getStringExtra("appointId") ?: ""
        initListener()
        // The first request is posted on the root layout with a 10 ms delay, so it runs after
        // onCreate has returned rather than during it.
        cd_root_cl.postDelayed({
            requestData()
        }, 10)
    }

    override fun startObserve() {
        super.startObserve()
        // Answers the purchase check started by the buy button, which disabled itself while
        // waiting; every terminal state re-enables it first.
        mViewModel.checkApmData.observe(this) {
            when (it.status) {
                DataStatus.SUCCESS -> {
                    cd_content_tv_buy_click.isEnabled = true
                    val checkApmBean = it.data
                    val tips = checkApmBean?.tips
                    // No tips means no confirmation is needed; otherwise the user must confirm in
                    // the dialog before moving on.
                    if (tips.isNullOrEmpty()) {//是否需要确认弹框
                        jumpNextPage()
                    } else {
                        showTipsDialog(tips)
                    }
                }
                DataStatus.FAILURE, DataStatus.ERROR -> {
                    cd_content_tv_buy_click.isEnabled = true
                    // On failure the button is then turned gray and disabled for the rest of this
                    // screen's life, so the user cannot retry the purchase from here.
                    if (!isFinishing) {//容错，activity已经结束
                        //直接置灰
                        cd_content_tv_buy_click.setBackgroundResource(R.drawable.shape_course_detail_gray_buy_btn)
                        cd_content_tv_buy_click.setTextColor(Color.WHITE)
                        cd_content_tv_buy_click.isEnabled = false
                        ToastUtils.showCenterLong(it.msg)
                    }
                }
                else -> {
                }
            }
        }
        // The list and the rules title appear only when content is non-empty; an empty or missing
        // list goes through setChangeRulesAdapter, which hides both views.
        mViewModel.lessonConfigData.observe(this) {
            when (it.status) {
                DataStatus.SUCCESS -> {
                    val lessonConfigEntiy = it.data
                    val listData = lessonConfigEntiy?.content
                    val title = lessonConfigEntiy?.name ?: ""
                    val link = lessonConfigEntiy?.link ?: ""
                    if (listData.isNullOrEmpty()) {
                        setChangeRulesAdapter(arrayListOf(), title, link)
                    } else {
                        setChangeRulesAdapter(listData, title, link)
                        cd_content_tv_rule_title.text = lessonConfigEntiy?.name
                    }
                }

                DataStatus.FAILURE, DataStatus.ERROR -> {
                    ToastUtils.showCenterShort(it.msg)
                }

                else -> {}
            }
        }
        mViewModel.courseDetailData.observe(this) {
            // The toolbar title is set on every emission, whatever its status, so it appears even
            // when loading fails.
            cd_tb_title.setTitle(R.string.course_detail_title)
            cd_tb_title.setTitleBold()
            when (it.status) {
                DataStatus.SUCCESS -> {
                    showOrHideReloadView(false)
                    val courseDetailEntity = it.data
                    // Non-empty outline tips pop a dialog on each successful load, including loads
                    // that come from a retry.
                    val tips = courseDetailEntity?.outline_tips
                    if (!tips.isNullOrEmpty()) {
                        showOutlineTipsDialog(tips)
                    }
                    initCoverImg(courseDetailEntity)
                    initTeacherImg(courseDetailEntity)
                    lessonTitle = courseDetailEntity?.lesson_name ?: ""
                    // For example, "2" gives 2, while null or "abc" leaves orderType unchanged, 0
                    // if nothing has parsed yet.
                    orderType = courseDetailEntity?.order_type?.toIntOrNull() ?: orderType
                    cd_content_tv_lesson_name.text = courseDetailEntity?.lesson_name
                    cd_content_rb_star.setRating((courseDetailEntity?.hard_level ?: 0).toFloat())
                    cd_content_tv_dur_value.text =
                        String.format("%s", courseDetailEntity?.class_long ?: "0")
                    cd_content_tv_limit_value.text =
                        String.format("%s人", courseDetailEntity?.max_num ?: "0")
                    val goods_details = courseDetailEntity?.goods_details ?: ""
                    showHtmlContent(goods_details)

                    cd_content_tv_present_price.text = String.format(
                        "¥%s",
                        courseDetailEntity?.present_price
                    )
                    // The original price is struck through only when it differs from the present
                    // price after trimming; " 99" and "99" count as equal, and both null also
                    // counts as equal and hides it.
                    if (courseDetailEntity?.present_price?.trim() == (courseDetailEntity?.original_price?.trim())) {
                        cd_content_tv_original_price.visibility = View.GONE
                    } else {
                        cd_content_tv_original_price.visibility = View.VISIBLE
                        cd_content_tv_original_price.text = String.format(
                            "¥%s",
                            courseDetailEntity?.original_price
                        )
                        cd_content_tv_original_price.paintFlags =
                            Paint.STRIKE_THRU_TEXT_FLAG//加中间横线
                    }
                    // Scene "1" is treated as online: it fetches the online rules config, shows a
                    // combined date line and the device list. Any other value, including null,
                    // fetches the offline config and shows time and venue instead. Each successful
                    // load requests the config again.
                    when (courseDetailEntity?.use_scene) {
                        "1" -> {
                            mViewModel.getLessonConfig(LessonConfigType.ONLINE_DROPOUT_AND_CHANGE_TYPE)
                            cd_content_tv_week_date_time.visibility = View.VISIBLE
                            cd_content_cl_time.visibility = View.GONE
                            // Shown here, but setRelationDevicesAdapter hides it again when the
                            // device list is empty.
                            cd_content_ll_relation_devices.visibility = View.VISIBLE
                            cd_content_tv_week_date_time.text =
                                "${
                                    WeekUtils.getMDAndWeek(courseDetailEntity?.class_date, "yyyy-MM-dd")
                                }${courseDetailEntity?.class_time}"
                            if (courseDetailEntity == null) {
                                setRelationDevicesAdapter(arrayListOf())
                            } else {
                                setRelationDevicesAdapter(courseDetailEntity.relation_devices_imgs)
                            }
                        }

                        else -> {
                            mViewModel.getLessonConfig(LessonConfigType.OFFLINE_DROPOUT_AND_CHANGE_TYPE)
                            cd_content_tv_week_date_time.visibility = View.GONE
                            cd_content_cl_time.visibility = View.VISIBLE
                            cd_content_ll_relation_devices.visibility = View.GONE
                            cd_content_tv_time.text =
                                "${
                                    WeekUtils.getMDAndWeek(courseDetailEntity?.class_date, "yyyy-MM-dd")
                                }${courseDetailEntity?.class_time}"
                            cd_content_tv_location.text =
                                courseDetailEntity?.stadium_name
                        }
                    }

                    cd_content_tv_buy_click.text = courseDetailEntity?.button_desc
                    // Status "1" makes the button buyable; "2" and "3" only gray it out; any other
                    // value leaves its look unchanged.
                    when (courseDetailEntity?.button_status) {
                        "1" -> {
                            //可购买
                            cd_content_tv_buy_click.setBackgroundResource(R.drawable.shape_course_detail_green_buy_btn)
                            cd_content_tv_buy_click.setTextColor(Color.WHITE)
                            cd_content_tv_buy_click.setOnClickListener {
                                // Guests are sent to the login route with setFinishLogin(true)
                                // instead of starting a purchase.
                                if (UserInfoBll.getInstance().isGuest) {
                                    UserInfoBll.getInstance()
                                        .setFinishLogin(true);
                                    XesRoute.getInstance()
                                        .navigation("/new_login/new_login_activity")
                                } else {
                                    // Disabled until the checkApmData observer answers, so
                                    // repeated taps cannot start parallel checks.
                                    cd_content_tv_buy_click.isEnabled = false
                                    goodsId = courseDetailEntity?.goods_id
                                    mViewModel.checkApm(
                                        courseDetailEntity?.lesson_id ?: "",
                                        orderType
                                    )
                                }
                            }
                        }

                        "2", "3" -> {
                            //置灰
                            cd_content_tv_buy_click.setBackgroundResource(R.drawable.shape_course_detail_gray_buy_btn)
                            cd_content_tv_buy_click.setTextColor(Color.WHITE)
                        }

                        else -> {
                        }
                    }

                }

                DataStatus.FAILURE, DataStatus.ERROR -> {
                    showOrHideReloadView(
                        showReloadView = true,
                        msg = it.msg
                    )
                }

                else -> {

                }
            }
        }
    }

    private fun initCoverImg(courseDetailEntity: CourseDetailEntity?) {
        // The cover keeps a 375:200 ratio of the screen width using integer math, e.g. 1080 px
        // wide gives 1080*200/375 = 576 px tall.
        val coverHeight = ScreenUtils.getAppScreenWidth() * 200 / 375
        var layoutParams = cd_coverImg.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = coverHeight
        cd_coverImg.layoutParams = layoutParams
        cd_coverImg?.let {
            XesImageLoader.loadOriginalImage(
                it,
                this@CourseDetailActivity,
                courseDetailEntity?.goods_img
            )
        }
        val dp16 = XesDisplayUtil.dp2px(16f)
        layoutParams =
            cd_content_cv.layoutParams as ConstraintLayout.LayoutParams
        // The content card starts 16 dp above the bottom of the cover, so it overlaps the image by
        // that much, e.g. 576 px minus 16 dp.
        layoutParams.topMargin = coverHeight - dp16
        cd_content_cv.layoutParams = layoutParams
    }

    private fun initTeacherImg(courseDetailEntity: CourseDetailEntity?) {
        // Nothing about the teacher is rendered or made clickable when baseContext is null.
        baseContext?.let { context ->
            val teacherBorderColor = Color.parseColor("#37ffc9")
            XesImageLoader.loadCircleWithBorderImage(
                cd_content_iv_tea,
                context,
                courseDetailEntity?.teacher_avatar,
                1,
                teacherBorderColor
            )
            cd_content_tv_tea.text = String.format("%s", courseDetailEntity?.teacher_name)
            // The avatar and the name open the same page, built by appending the teacher id to the
            // teacher-detail key.
            cd_content_iv_tea.setOnClickListener {
                JumpToAgreementUtil.jumpH5Web(
                    this@CourseDetailActivity,
                    H5BrowserEntity(GoOnlineKey.TEACHER_DETAIL + courseDetailEntity?.teacher_id)
                )
            }
            cd_content_tv_tea.setOnClickListener {
                JumpToAgreementUtil.jumpH5Web(
                    this@CourseDetailActivity,
                    H5BrowserEntity(GoOnlineKey.TEACHER_DETAIL + courseDetailEntity?.teacher_id)
                )
            }
        }
    }

    private fun jumpNextPage() {
        // appointId is never null after onCreate, so an empty string is what selects a fresh order
        // here.
        if (appointId.isNullOrEmpty()) {
            ConfirmOrderActivity.open(this, goodsId!!, orderType)
        } else {
            RebookOrderActivity.open(this, goodsId!!, appointId!!, orderType)
        }
    }

    // An empty list hides the whole section and skips adapter work.
    private fun setRelationDevicesAdapter(listData: ArrayList<RelationDevicesImgs>) {
        if (listData.size == 0) {
            cd_content_ll_relation_devices.visibility = View.GONE
            return
        } else {
            cd_content_ll_relation_devices.visibility = View.VISIBLE
        }
        // Posted so the RecyclerView has been laid out and its width is known; each of the 4
        // columns gets a quarter, e.g. 1000 px gives 250 px per item.
        cd_content_rv_relation_devices.post {
            val itemWidth = cd_content_rv_relation_devices.width / 4  // 计算每个item的宽度
            if (relationDevicesAdapter == null) {
                relationDevicesAdapter =
                    RelationDevicesAdapter(this, data = listData, itemWidth = itemWidth)
                val mLayoutManager = GridLayoutManager(
                    this,
                    4, RecyclerView.VERTICAL, false
                )
                cd_content_rv_relation_devices.layoutManager = mLayoutManager
                cd_content_rv_relation_devices.adapter = relationDevicesAdapter
            } else {
                relationDevicesAdapter?.setData(listData)
                relationDevicesAdapter?.notifyDataSetChanged()
            }
        }
    }

    private fun setChangeRulesAdapter(
        listData: ArrayList<LesConfigContent>,
        title: String,
        link: String
    ) {
        // An empty list hides both the title and the list; the next non-empty list shows them
        // again.
        if (listData.size == 0) {
            cd_content_tv_rule_title.visibility = View.GONE
            cd_content_rv_rule_value.visibility = View.GONE
            return
        } else {
            cd_content_tv_rule_title.visibility = View.VISIBLE
            cd_content_rv_rule_value.visibility = View.VISIBLE
        }
        // The title and link are passed only when the adapter is created; later updates replace
        // the list but keep the first title and link.
        if (changeRulesAdapter == null) {
            changeRulesAdapter =
                ChangeRulesAdapter(this, data = listData)
            changeRulesAdapter?.setNameAndLink(title, link)
            changeRulesAdapter?.setOnClickLis(object : ChangeRulesAdapter.OnItemClickLis {
                override fun onLinkClick(link: String) {
                    JumpToAgreementUtil.jumpWeb(
                        this@CourseDetailActivity,
                        link
                    )
                }
            })
            // Vertical scrolling and nested scrolling are turned off so the list lays out its full
            // height and the surrounding page does the scrolling.
            cd_content_rv_rule_value.layoutManager = object : LinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL, false
            ) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            cd_content_rv_rule_value.setHasFixedSize(true)
            cd_content_rv_rule_value.isNestedScrollingEnabled = false
            cd_content_rv_rule_value.adapter = changeRulesAdapter
        } else {
            changeRulesAdapter?.setData(listData)
            changeRulesAdapter?.notifyDataSetChanged()
        }
    }

    private fun initListener() {
        cd_tb_title.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(v: View) {
                finish()
            }
        })
        // The share row opens the invite-friends H5 page rather than a system share sheet.
        cd_content_ll_share.setOnClickListener {
            JumpToAgreementUtil.jumpH5Web(
                this@CourseDetailActivity,
                H5BrowserEntity(GoOnlineKey.INVITE_FRIENDS_PAGE)
            )
        }
    }

    // Used both for the first load and for retries from the error view; it needs onCreate to have
    // set both ids first.
    private fun requestData() {
        mViewModel.requestCourseDetail(
            lessonId!!,
            appointId!!
        )
    }

    private fun showHtmlContent(html: String) {
        val easyImageGetter = EasyImageGetter.create()
        easyImageGetter.loadHtml(html, cd_content_tv_course_intro_value)
    }

    // On failure this shows the error view with the server message, or a default string when it is
    // null, and its retry action calls requestData again; success hides it.
    fun showOrHideReloadView(showReloadView: Boolean, msg: String? = null) {
        if (showReloadView) {
            load_view_course_detail.visibility = View.VISIBLE
            load_view_course_detail.showErrorView(
                0,
                msg ?: getString(R.string.study_center_data_error),
                null
            ) {
                //点击重试
                requestData()
            }
        } else {
            load_view_course_detail.visibility = View.GONE
        }
    }

    private fun showTipsDialog(tips: String) {
        // Only a dialog that is still showing is dismissed here; the field is then overwritten
        // either way.
        if (mBaseDialog != null && mBaseDialog!!.isShowing) {
            mBaseDialog!!.dismiss()
            mBaseDialog = null
        }

        mBaseDialog = BaseDialog(this)
        // The views are looked up from the dialog's own content, since these ids belong to the
        // dialog layout and not to the activity.
        mBaseDialog!!.setContentView(R.layout.dialog_course_detail_tips)
        mBaseDialog!!.setCanceledOnTouchOutside(true)
        mBaseDialog!!.show()
        val tv_dialog_content =
            mBaseDialog!!.findViewById<TextView>(R.id.tv_dialog_content)
        val sv_dialog_content =
            mBaseDialog!!.findViewById<ScrollView>(R.id.sv_dialog_content)
        val cancelBtn =
            mBaseDialog!!.findViewById<TextView>(R.id.tv_tips_cancel)
        val confirmBtn =
            mBaseDialog!!.findViewById<TextView>(R.id.tv_tips_confirm)
        tv_dialog_content.text = tips
        // Cancel only closes the dialog; the buy button was already re-enabled on success, so the
        // user can tap it again.
        cancelBtn.setOnClickListener {
            mBaseDialog!!.dismiss()
        }
        confirmBtn.setOnClickListener {
            // Confirm closes the dialog before opening the order page, using the goodsId and
            // orderType set before the check.
            mBaseDialog!!.dismiss()
            jumpNextPage()
        }
        // Runs after layout so real heights are known: content taller than 400 dp is capped at 400
        // dp and scrolls, and text that fits on one line is centered.
        sv_dialog_content.post(Runnable {
            val svHeight = sv_dialog_content.height
            val maxHeight = XesDisplayUtil.dp2px(400f)
            if (svHeight > maxHeight) {
                val layoutParams =
                    sv_dialog_content.layoutParams as LinearLayout.LayoutParams
                layoutParams.height = maxHeight
                sv_dialog_content.layoutParams = layoutParams
            }
            val lineCount = tv_dialog_content.lineCount
            if (lineCount == 1) { // 单行数据居中
                tv_dialog_content.gravity = Gravity.CENTER
            }
        })
    }

    // Follows the same pattern as showTipsDialog but has a single acknowledge button that only
    // closes it.
    private fun showOutlineTipsDialog(outlineTips: String?) {
        if (mBaseDialog != null && mBaseDialog!!.isShowing) {
            mBaseDialog!!.dismiss()
            mBaseDialog = null
        }

        mBaseDialog = BaseDialog(this)
        mBaseDialog!!.setContentView(R.layout.dialog_course_detail_outline_tips)
        mBaseDialog!!.setCanceledOnTouchOutside(true)
        mBaseDialog!!.show()
        val tv_dialog_content =
            mBaseDialog!!.findViewById<TextView>(R.id.tv_dialog_content)
        val sv_dialog_content =
            mBaseDialog!!.findViewById<ScrollView>(R.id.sv_dialog_content)
        val confirmBtn =
            mBaseDialog!!.findViewById<TextView>(R.id.tv_i_know)

        tv_dialog_content.text = outlineTips
        // The button label is set in code here, replacing any text the dialog layout gives it.
        confirmBtn.text = "我知道了"
        confirmBtn.setOnClickListener {
            mBaseDialog!!.dismiss()
        }
        // Caps the scroll area at 400 dp once measured and centers a single line, as in the
        // purchase tips dialog.
        sv_dialog_content.post(Runnable {
            val svHeight = sv_dialog_content.height
            val maxHeight = XesDisplayUtil.dp2px(400f)
            if (svHeight > maxHeight) {
                val layoutParams =
                    sv_dialog_content.layoutParams as LinearLayout.LayoutParams
                layoutParams.height = maxHeight
                sv_dialog_content.layoutParams = layoutParams
            }
            val lineCount = tv_dialog_content.lineCount
            if (lineCount == 1) { // 单行数据居中
                tv_dialog_content.gravity = Gravity.CENTER
            }
        })
    }
}
