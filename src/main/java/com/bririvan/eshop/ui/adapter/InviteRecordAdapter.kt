/*
 * Fills one row per invited user with nickname, phone number, team size and a level badge, then
 * loads the avatar through loadHead. Items may be null, so each field is read through a safe call.
 */
package com.bririvan.eshop.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R
import com.bririvan.eshop.core.bean.InviteRecordBean
import com.bririvan.eshop.core.tools.loadHead

class InviteRecordAdapter : BaseQuickAdapter<InviteRecordBean.ChildUserBean, BaseViewHolder>(R.layout.item_invite_record) {

    override fun convert(helper: BaseViewHolder, item: InviteRecordBean.ChildUserBean?) {
        helper.setText(R.id.name, item?.nickname)
                .setText(R.id.user_level, item?.cellphone)
                .setText(R.id.description, "团队总人数:" + item?.all_team_people)
        // A level outside "1" to "4", or null, sets no image and leaves the badge view as it was.
        when (item?.level) {
            "1" -> helper.setImageResource(R.id.level, R.drawable.team_level1)
            "2" -> helper.setImageResource(R.id.level, R.drawable.team_level2)
            "3" -> helper.setImageResource(R.id.level, R.drawable.team_level3)
            "4" -> helper.setImageResource(R.id.level, R.drawable.team_level4)
        }
        // A null photo becomes the text "null" through toString() before it reaches loadHead.
        loadHead(helper.getView<ImageView>(R.id.head), item?.photo.toString(),false,"")
    }
}
