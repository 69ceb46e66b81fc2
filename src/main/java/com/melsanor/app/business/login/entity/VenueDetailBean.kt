package com.melsanor.app.business.login.entity

//场馆详情
data class VenueDetailBean (
    /*场馆id*/
    var stadium_id: String,  //场馆id
    var name:String,   //场馆名
    var address_detail:String,  //场馆地址
    var location:String, //场馆经纬度
    var business_hour:String, //营业时间
    var store_manager:String, //店长姓名
    var store_manager_phone:String, //店长电话
    var receptionist:String, //接待人姓名
    var receptionist_phone:String, //接待人电话
    var stadium_img:String,//场馆主图
    var stadium_img_min:String,//场馆主图尺寸小
    var stadium_detail:String,//场馆详情
    var status:String
)
