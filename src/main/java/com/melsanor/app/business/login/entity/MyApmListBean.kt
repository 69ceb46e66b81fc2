package com.melsanor.app.business.login.entity

//预约

data class MyApmListBean(
    var waiting_id:String,// 排课id
    var appointment_id:String,
    var status:String,//01 待上课 02已上课 03缺席 04取消
    var lesson_id : String,//课程id
    var book_num: String,//预约id
    var goods_type:String,//商品类型  11常规 12定制 13体验课
    var lesson_name: String,//课程名称
    var teacher_name : String,//教练名称
    var class_time : String,//上课时间 yyyy-MM-dd HH:mm:ss
    var class_day : String,//上课日期
    var use_scene : String,//使用场景 11常规 12个人 13双人约课（该字段已废弃使用） 14活动
    var goods_img : String,//背景图url

    var can_cancel:Int,//是否可以取消爽约 1 是 0 否
    var can_rebook:Int,//是否可以重新预约 1 是 0 否
    var noMore:Boolean,//是否没有更多数据
    var stadium_info :  StadiumInfoBean?

    ) {
    companion object {
        fun toEntity(): MyApmListBean {
            // Placeholder with every string empty, can_cancel and can_rebook 0 (no), noMore true
            // and no stadium_info; each call builds a new mutable instance.
            return MyApmListBean("","","","","","","","","","","","",0,0,true,null)
        }
    }
}
