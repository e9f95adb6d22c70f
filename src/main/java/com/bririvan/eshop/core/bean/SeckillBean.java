/*
 * Goods of a seckill list: each entry has a picture, the minPriceGoods summary with its
 * spike_price and book_times, and the child goods. Each child goods has its own price and a
 * selected flag, read both as the field and through isSelected and setSelected. AttrBean belongs
 * to the list entry, so the summary and every child goods share one attribute type. No field has
 * an initializer, so unset fields stay null, or false for selected.
 */
package com.bririvan.eshop.core.bean;

import java.util.List;

/** Java, because the child goods' flag is used both as selected and as isSelected. */
public class SeckillBean {
    public List<ListBean> list;

    public static class ListBean {
        public String goods_pic;
        public MinPriceGoodsBean minPriceGoods;
        public List<ChildGoodsListBean> childGoodsList;

        public static class MinPriceGoodsBean {
            public String goods_name;
            public String spike_price;
            public String shoppe;
            public String book_times;
            public List<AttrBean> attr;
        }

        public static class ChildGoodsListBean {
            public String goods_id;
            public String goods_name;
            public String spike_price;
            public String book_times;
            public boolean selected;
            public List<AttrBean> attr;

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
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
