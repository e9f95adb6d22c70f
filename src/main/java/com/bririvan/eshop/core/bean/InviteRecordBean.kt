/*
 * One invite record: the fid_user, the level_info team totals with the upgrade_condition
 * thresholds, and each child user with their team size. The totals in level_info are Float, while
 * all_team_people and the thresholds stay String, as sent.
 */
package com.bririvan.eshop.core.bean

data class InviteRecordBean(
        val fid_user: FidUserBean,
        val level_info: LevelInfoBean,
        val child_user: List<ChildUserBean>
) {
    data class FidUserBean(val nickname: String, val cellphone: String, val photo: String?, val level: String)

    data class LevelInfoBean(
            val all_dic_people: Float,
            val all_yc_people: Float,
            val all_team_money: Float,
            val all_team_people: String,
            val upgrade_condition: UpgradeConditionBean
    )

    data class UpgradeConditionBean(val team_dic: String, val team_people: String, val team_sell: String)

    data class ChildUserBean(
            val auto_id: String,
            val nickname: String,
            val cellphone: String,
            val photo: String?,
            val level: String,
            val all_team_people: String
    )
}
