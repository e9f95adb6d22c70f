/*
 * Shows each entry, a map cast from Any, as a key-value row. Each map entry rewrites the same two
 * views, so the last entry stays.
 */
package com.bririvan.eshop.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.bririvan.eshop.R

class UserInfoAdapter(data:List<Any>):BaseQuickAdapter<Any,BaseViewHolder>(R.layout.item_userinfo,data){
    public override fun convert(holder: BaseViewHolder, item: Any) {
        convert(holder,item as Map<String, String>)
    }

    protected fun convert(helper: BaseViewHolder, item: Map<String,String>) {
        for((key,value) in item){
            helper.setText(R.id.key,key);
            // The fourth row holds a gender code: "1" reads 男, "2" reads 女, and anything else
            // reads 未知.
            if(helper.layoutPosition==3){
                helper.setText(R.id.value,if(value== "1") "男" else if(value=="2")"女" else "未知");
            }else
                helper.setText(R.id.value,value)
        }
    }

}
