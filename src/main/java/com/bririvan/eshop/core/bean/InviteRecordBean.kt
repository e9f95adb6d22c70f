package com.bririvan.eshop.core.bean

data class InviteRecordBean(
        var fid_user: FidUserBean,
        var level_info: LevelInfoBean,
        var child_user: List<ChildUserBean>
) {
    data class FidUserBean(var nickname: String, var cellphone: String, var photo: String?, var level: String)

    data class LevelInfoBean(
            var all_dic_people: Float,
            var all_yc_people: Float,
            var all_team_money: Float,
            var all_team_people: String,
            var upgrade_condition: UpgradeConditionBean
    )

    data class UpgradeConditionBean(var team_dic: String, var team_people: String, var team_sell: String)

    data class ChildUserBean(
            var auto_id: String,
            var nickname: String,
            var cellphone: String,
            var photo: String?,
            var level: String,
            var all_team_people: String
    )
}
