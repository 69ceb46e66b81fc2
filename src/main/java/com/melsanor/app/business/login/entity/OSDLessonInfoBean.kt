/*
 * Holds one lesson's details as plain text: its id and name, date, weekday and time range, scene
 * code and label, coach, venue and address fields, and a display title and tips.
 */
package com.melsanor.app.business.login.entity

/**
 * All sixteen properties are required, mutable Strings, so each must be given at construction;
 * equality, hashing and copy use every one, and codes such as use_scene must be compared as text.
 */
data class OSDLessonInfoBean(
    /**     * 课程id     */
    var lesson_id: String,
    /**     * 课程名称     */
    var lesson_name: String,
    /**     * 上课日期：2021-07-12     */
    var lesson_date: String,
    /**     * 周x：2     */
    var week_day: String,
    /**     * 上课时间：08:00-09:00     */
    var class_day: String,
    /**     * 课程时间：上课时间：2021-07-12 08:00-09:00     */
    var class_time: String,
    /**     * 上课场景：1 一节课，2 一天课     */
    var use_scene: String,
    /**     * 上课场景：一天课（3节）     */
    var use_scene_name: String,
    /**     * 授课教练     */
    var teacher_name: String,
    /**     * 场馆地址：长寿场馆长寿场馆长寿场馆长寿场馆长寿场馆长寿场馆长寿场馆     */
    var stadium_name: String,
    /**     * 片区code     */
    var stadium_area_code: String,
    /**     * 场馆地址:场馆地址：重庆长寿   打开导航     */
    var stadium_area_name: String,
    /**     * 场馆详细地址：场馆详细地址     */
    var stadium_area_detail: String,
    /**     * 地址：场馆地址：重庆长寿     */
    var address_detail: String,
    /**     * 课程内容标题     */
    var title: String,
    /**     * 课程标签/备注     */
    var tips: String
)
