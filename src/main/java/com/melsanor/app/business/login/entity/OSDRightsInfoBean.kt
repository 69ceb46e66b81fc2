/*
 * Holds one right's details as text: id, name, type code, usage and remaining figures, expiry
 * date, days left, and a display title and tips.
 */
package com.melsanor.app.business.login.entity

/**
 * All nine properties are required, mutable Strings, so numbers such as rights_rest_days arrive as
 * text and must be parsed before any arithmetic.
 */
data class OSDRightsInfoBean(
    /****     * 权益id     */
    var rights_id: String,
    /****     * 权益名称     */
    var rights_name: String,
    /****     * 权益类型：1 时效限定，2 次数限定     */
    var rights_type: String,
    /****     * 权益时效展示：总次数：使用次数/总次数     */
    var rights_use_number: String,
    /****     * 权益时效展示：7天时效权益、到期时效权益展示     */
    var rights_rest_number: String,
    /****     * 权益到期时间：2021-12-31     */
    var end_time: String,
    /****     * 权益截止期剩余天数per：您的x权益即将到期，请续费，不超 0-10 天     */
    var rights_rest_days: String,
    /****     * 权益标题：您已有以下权益：     */
    var title: String,
    /****     * 权益标签/备注     */
    var tips: String
)
