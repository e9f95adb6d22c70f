/*
 * Details of one goods item: its name, album and detail pictures, the minPriceGoods prices and the
 * child goods list. No field has an initializer, so an unset field stays null, or false for
 * selected. Each child goods keeps a selected flag that can be reached both as the field and
 * through isSelected and setSelected. Its attr list names each attribute along with its values.
 */
package com.bririvan.eshop.core.bean;

import java.util.List;

/** Java, because the child goods' flag is used both as selected and as isSelected. */
public class GoodsDetailsBean {
    public String goods_name;
    public List<String> album;
    public List<String> app_detail;
    public MinPriceGoodsBean minPriceGoods;
    public List<ChildGoodsListBean> childGoodsList;

    public static class MinPriceGoodsBean {
        public String market_price;
        public String shoppe;
        public String earn_money;
    }

    public static class ChildGoodsListBean {
        public String auto_id;
        public String goods_name;
        public String user_price;
        public String shoppe;
        public String mail_type_name;
        public String total_store;
        public boolean selected;
        public List<AttrBean> attr;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public static class AttrBean {
            public String attrname;
            public List<ValueBean> value;

            public static class ValueBean {
                public String content;
            }
        }
    }
}
