package com.bririvan.eshop.core.bean;

import java.util.List;

/** Java, because the check state is read as checked and written as isChecked. */
public class ShopcarBean {
    public String goods_id;
    public String goods_name;
    public String main_pic;
    public String goods_number;
    public String user_price;
    /**
     * Defaults to false. The field and both accessors read and write the same value.
     */
    public boolean checked;
    public List<AttrBean> attr;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public static class AttrBean {
        public String attr_name;
        public String value;
    }
}
