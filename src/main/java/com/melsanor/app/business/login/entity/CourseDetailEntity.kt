package com.melsanor.app.business.login.entity

/** 详情 */
data class CourseDetailEntity(
    val goods_id: String,
    val lesson_id: String,//课程id
    val lesson_name: String,// 课程名称
    val use_scene: String,// 课程使用场景
    val use_scene_name: String,// 课程使用场景名称
    val lesson_date: String,//开课日期
    val week_day: String,// 周
    val class_date: String,//开课时间
    val class_time: String,
    val class_end_time: String,//上课结束时间
    val class_start_time: String,//上课开始时间
    val now_time: String,//当前时间
    val max_num: String,//最大预约人数
    val appointment_num: String,//预约人数
    val remarks: String,//备注 口号
    val stadium_id: String,//场馆id
    val stadium_name: String,//场馆名字
    val stadium_area_code: String,//地址code
    val stadium_area_name: String,//地址名字
    val stadium_area_detail: String,//详细地址
    val room_name: String,//教室名称
    val teacher_id: String,//教练id
    val teacher_name: String,//教练名称
    val teacher_avatar: String,//教练头像
    val class_long: String,//上课时长
    val hard_level: Int,//难度
    val relation_devices_ids: String,//设备id
    val relation_devices_imgs: ArrayList<RelationDevicesImgs>,
    val goods_img: String,
    val goods_img_min: String,
    val goods_details: String,//商品详情
    val present_price: String,//商品现价
    val original_price: String,//商品原价
    val button_desc: String,//按钮文案
    val button_status: String,
    val is_login: String,//是否登录
    val outline_tips: String,//课程下线提示
    val order_type: String,//订单类型
    val tips: TipsBean
)
