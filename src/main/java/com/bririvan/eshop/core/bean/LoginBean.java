/*
 * The logged-in user as the server sends it: identity and token, profile, level, balance and order
 * counts, the recommendation code, a nested user_info and two addresses. All fields are public and
 * start null, so callers must null-check any field they read. LoginBean, AddressBean, UserInfoBean
 * and UserInfoBeanX all implement Serializable, so the whole object graph can be written out
 * together. AddressBean has an empty constructor and one that fills the id, address text, region
 * names, consignee and phone, leaving the province, city and areas codes null. The recommendation
 * code appears both at the top level and inside the user_info list.
 */
package com.bririvan.eshop.core.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user, cached as "user_entity". Java with public fields, because callers both
 * null-check and dereference the same fields and also call getLevel().
 */
public class LoginBean implements Serializable {
    public String user_id;
    public String token;
    public String cellphone;
    public String nickname;
    public String photo;
    public String sex;
    public String birth;
    public String level;
    public String level_name;
    public String giftrecord;
    public String isset_dealpasswd;
    public String balance;
    public String total_price;
    public String today_orders_number;
    public String recommendation_code;
    public UserInfoBean user_info;
    public AddressBean address;
    public AddressBean address_consignee;

    public String getLevel() {
        return level;
    }

    public static class AddressBean implements Serializable {
        public String auto_id;
        public String addr;
        public String province;
        public String province_name;
        public String city;
        public String city_name;
        public String areas;
        public String areas_name;
        public String consignee;
        public String cellphone;

        public AddressBean() {
        }

        public AddressBean(String auto_id, String addr, String province_name, String city_name,
                           String areas_name, String consignee, String cellphone) {
            this.auto_id = auto_id;
            this.addr = addr;
            this.province_name = province_name;
            this.city_name = city_name;
            this.areas_name = areas_name;
            this.consignee = consignee;
            this.cellphone = cellphone;
        }
    }

    public static class UserInfoBean implements Serializable {
        public String balance;
        public String uplevel;
        public List<UserInfoBeanX> user_info;
    }

    public static class UserInfoBeanX implements Serializable {
        public String recommendation_code;
    }
}
