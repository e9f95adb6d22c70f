/*
 * Wraps each server call of the shop app in a method that builds its request fields, encrypts and
 * signs them, and posts them through MMClient.mmService. Most methods put controller, action, the
 * cached user's user_id and token, and call-specific fields into a TreeMap. encodeJson turns that
 * map into key-sorted JSON and 3DES-encrypts it, convert hashes the sorted field names into a
 * signature, and createBody packs both into a form with the fields param and sign. The cached
 * LoginBean in entity supplies the user fields, is tested by checkEntity before use, and changes
 * only through resetEntity. Results go through request, which checks connectivity, runs the call
 * on the IO scheduler and delivers it to the RequestCallBack on the Android main thread.
 */
package com.bririvan.eshop.core.network

import com.google.gson.Gson
import com.bririvan.eshop.core.bean.AddressListBean
import com.bririvan.eshop.core.bean.BankBean
import com.bririvan.eshop.core.bean.BannerBean
import com.bririvan.eshop.core.bean.CashDetailsBean
import com.bririvan.eshop.core.bean.CommentBean
import com.bririvan.eshop.core.bean.CouponsListBean
import com.bririvan.eshop.core.bean.FeedBackBean
import com.bririvan.eshop.core.bean.FindBean
import com.bririvan.eshop.core.bean.GetUserPayMomentBean
import com.bririvan.eshop.core.bean.OrderListBean
import com.bririvan.eshop.core.bean.ShopcarBean
import com.bririvan.eshop.core.bean.BalanceBean
import com.bririvan.eshop.core.bean.CreateOrderSuccessBean
import com.bririvan.eshop.core.bean.FiveOneBean
import com.bririvan.eshop.core.bean.FiveOneNumBean
import com.bririvan.eshop.core.bean.FristKindBean
import com.bririvan.eshop.core.bean.GiftHistoryBean
import com.bririvan.eshop.core.bean.GoodsDetailsBean
import com.bririvan.eshop.core.bean.HomeGoodsBean
import com.bririvan.eshop.core.bean.InviteRecordBean
import com.bririvan.eshop.core.bean.LoginBean
import com.bririvan.eshop.core.bean.LogisticsBean
import com.bririvan.eshop.core.bean.LogisticsCompanyBean
import com.bririvan.eshop.core.bean.MaterialBean
import com.bririvan.eshop.core.bean.MessageDetailsBean
import com.bririvan.eshop.core.bean.MessageKindBean
import com.bririvan.eshop.core.bean.OrderDetailsBean
import com.bririvan.eshop.core.bean.PreOrderBean
import com.bririvan.eshop.core.bean.QRcodeBean
import com.bririvan.eshop.core.bean.ReadStatusBean
import com.bririvan.eshop.core.bean.RefundDetailsBean
import com.bririvan.eshop.core.bean.SearchResultBean
import com.bririvan.eshop.core.bean.SeckillBean
import com.bririvan.eshop.core.bean.SeckillIdBean
import com.bririvan.eshop.core.bean.ShopAddSuccessBean
import com.bririvan.eshop.core.bean.ShopCountBean
import com.bririvan.eshop.core.bean.ShopGoodsBean
import com.bririvan.eshop.core.bean.SmartParseBean
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.bean.SpecialBean
import com.bririvan.eshop.core.bean.StartAdBean
import com.bririvan.eshop.core.bean.TempOrderBean
import com.bririvan.eshop.core.bean.UserLevelBean
import com.bririvan.eshop.core.tools.CacheDiskUtils
import com.bririvan.eshop.core.tools.DESTools
import com.bririvan.eshop.core.tools.MD5
import com.bririvan.eshop.core.tools.SPUtils
import com.bririvan.eshop.core.tools.Utils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.TreeMap
import kotlin.concurrent.thread
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

object MMApi {

    /**
     * Cached signed-in user, read once from the disk cache under user_entity when this object is
     * first used. Methods read user_id, token and other fields from it with !!, and they only
     * reach those reads after checkEntity has passed. A later write or clear of the cache entry is
     * not seen here until resetEntity runs, so login and logout flows that change the cache need
     * that call before any authenticated request.
     */
    private var entity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?

    private fun encodeJson(map:TreeMap<String, String>): String {
        // Gson writes TreeMap entries in key order, so the same fields always give the same JSON
        // text, e.g. getBanner yields {"action":"indexAd","controller":"GoodsPublic"}. That text
        // is then 3DES-encrypted by DESTools and becomes the param form field.
        var json = Gson().toJson(map)
        return DESTools.encrypt3DES(json)
    }

    /**
     * Builds the sign field from the parameter names only: the names are sorted, concatenated,
     * given a fixed suffix and MD5-hashed, so neither the argument order nor any parameter value
     * changes the result. For example convert("controller", "action") sorts to action, controller
     * and hashes "actioncontroller" plus the suffix, the same as convert("action", "controller").
     * The name list is passed separately from the map, so a field added to a map is not reflected
     * in the signature unless its name is also added to the matching convert call.
     */
    private fun convert(vararg args: String): String {
        val list = ArrayList<String>()
        args.forEach { list.add(it) }
        list.sort()
        val stringBuffer = StringBuffer()
        list.forEach { stringBuffer.append(it) }
        val s = stringBuffer.append("YOUR_SIGN_SALT").toString()
        return MD5.encode(s)
    }

    /**
     * Sends the JSON text itself as the body, labelled as form-urlencoded; nothing is encrypted or
     * signed on this path.
     */
    private fun createBody(jsonObject: JSONObject): RequestBody {
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), jsonObject.toString())
    }

    /**
     * Form body with two fields: param carries the encrypted text (from encodeJson, or from the
     * JSONObject in refundDispatched) and sign carries the hash from convert.
     */
    private fun createBody(param: String, sign: String): RequestBody {
        return FormBody.Builder().add("param", param).add("sign", sign).build()
    }

    /**
     * Phone-and-code login. It skips checkEntity because no user need be cached yet, and takes
     * controller and action from the caller. The returned LoginBean list goes only to the
     * callback; entity stays as it was until resetEntity re-reads the disk cache.
     */
    fun login(controller: String, action: String, cellphone: String, cellphone_code: String, callBack: RequestCallBack<in List<LoginBean>>) {
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["cellphone"] = cellphone
        map["cellphone_code"] = cellphone_code
        val s = encodeJson(map)
        // The names are written in any order; convert sorts them, so the signature equals that of
        // any other order of the same four names.
        val convert = convert("controller", "action", "cellphone", "cellphone_code")
        val request = MMClient.mmService.login(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends a new nickname for the cached user. If checkEntity fails, the method returns without
     * calling callBack, so the caller gets neither success nor error through it in that case.
     */
    fun changeUsername(nickname: String, callBack: RequestCallBack<in String>, controller: String = "Member", action: String = "updateNickName",
    ) {
        // checkEntity reports the missing user itself and returns true; this early return is what
        // keeps the entity!! reads below from running on a null user.
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        // user_id and token come from the entity loaded at the last resetEntity, so a token
        // refreshed elsewhere is not used until the cache is re-read.
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["nickname"] = nickname
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "nickname")
        val request = MMClient.mmService.changeUsername(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Same flow as changeUsername, carrying the sex value exactly as the caller passes it.
     */
    fun changeGender(sex: String, callBack: RequestCallBack<in String>, controller: String = "Member", action: String = "updateSex",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["sex"] = sex
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "sex")
        val request = MMClient.mmService.changeGender(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Same flow with the birth field; the date text is not checked or reformatted here.
     */
    fun changeBirthday(birth: String, callBack: RequestCallBack<in String>, controller: String = "Member", action: String = "updateBirth",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["birth"] = birth
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "birth")
        val request = MMClient.mmService.changeBirth(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Updates the address from three region ids plus free-text detail; all eight names, including
     * the region ids, go into the signature.
     */
    fun changeAddress(detail: String, province_id: String, city_id: String, area_id: String, callBack: RequestCallBack<in String>, controller: String = "Member", action: String = "updateAddress",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["detail"] = detail
        map["province_id"] = province_id
        map["city_id"] = city_id
        map["area_id"] = area_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "detail", "province_id", "city_id", "area_id")
        val request = MMClient.mmService.changeAddress(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Reports an uploaded photo under photo_info; type is fixed to jpg whatever extension fileName
     * has.
     */
    fun updateAvatar(fileName: String, callBack: RequestCallBack<in String>, controller: String = "Member", action: String = "updatePhoto",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["type"] = "jpg"
        map["photo_info"] = fileName
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "type", "photo_info")
        val request = MMClient.mmService.updateAvatar(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Pages through the user's addresses with address_type fixed to 2 and 10 entries per page;
     * page is sent as its decimal string, e.g. 3 becomes "3".
     */
    fun getAddressList(page: Int, callBack: RequestCallBack<in List<AddressListBean>>, controller: String = "Member", action: String = "getAddressList_A") {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["address_type"] = "2"
        map["page"] = page.toString()
        map["page_size"] = "10"
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "address_type", "page", "page_size")
        val request = MMClient.mmService.getAddressList(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Marks one address as default. address_id is put in before the user fields, which makes no
     * difference because both the TreeMap and convert sort by name.
     */
    fun setDefultAddress(address_id: String, callBack: RequestCallBack<in String>, controller: String = "Member", action: String = "setDefaultAddress",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["address_id"] = address_id
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "address_id")
        val request = MMClient.mmService.setDefultAddress(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Adds an address with consignee, phone, default flag and the cn_* identity fields, with
     * address_type fixed to 2 as in getAddressList. All seventeen map keys appear in the convert
     * list, including address_type, which is set last.
     */
    fun addAddress(detail: String, province_id: String, city_id: String,
                   area_id: String, consignee: String, cellphone: String, is_default: String, cn_id: String, cn_id_front: String, cn_id_bg: String, cn_name: String, cn_note: String, callBack: RequestCallBack<in String>, controller: String = "Member", action: String = "addAddress_A",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["detail"] = detail
        map["province_id"] = province_id
        map["city_id"] = city_id
        map["area_id"] = area_id
        map["cellphone"] = cellphone
        map["consignee"] = consignee
        map["is_default"] = is_default
        map["cn_id"] = cn_id
        map["cn_id_front"] = cn_id_front
        map["cn_id_bg"] = cn_id_bg
        map["cn_name"] = cn_name
        map["cn_note"] = cn_note
        map["address_type"] = "2"
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "detail", "province_id", "city_id", "area_id", "consignee", "is_default", "cellphone", "cn_id", "cn_id_front", "cn_id_bg", "cn_name", "cn_note", "address_type")
        val request = MMClient.mmService.addAddress(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Deletes the address with the given id for the cached user.
     */
    fun deleteAddress(address_id: String, callBack: RequestCallBack<in String>, controller: String = "Member", action: String = "deleteAddress",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["address_id"] = address_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "address_id")
        val request = MMClient.mmService.deleteAddress(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Submits title, content and contact as feedback for the cached user; empty strings are sent
     * and signed as they are.
     */
    fun commitFeedBack(title: String, content: String, contact: String, callback: RequestCallBack<in String>, controller: String = "Member", action: String = "addFeedBack") {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["title"] = title
        map["content"] = content
        map["contact"] = contact
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "title", "content", "contact")
        val request = MMClient.mmService.commitFeedBack(createBody(s, convert))
        request(request, callback)
    }

    /**
     * Lists feedback one page at a time. pageSize defaults to "10"; a caller can pass another size
     * without touching the convert list, because only the name page_size is signed, not its value.
     */
    fun queryFeedBack(page: Int, callBack: RequestCallBack<in MutableList<FeedBackBean>>, controller: String = "Member", action: String = "getFeedBackList", pageSize: String = "10",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["page"] = page.toString()
        map["page_size"] = pageSize
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "page", "page_size")
        val request = MMClient.mmService.queryFeedBack(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Chooses the coupon list by type: 1 selects getCouponListByUserId, 2 the Used variant, 3 the
     * Expire variant. Any other type sends an empty action string that is still signed under the
     * name action, e.g. type 0 puts "action":"" into the payload.
     */
    fun queryCoupons(type: Int, page: Int, callBack: RequestCallBack<in MutableList<CouponsListBean>>, controller: String = "Member", pageSize: String = "10",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = when(type){
            1 -> "getCouponListByUserId"
            2 ->"getCouponListByUserIdUsed"
            3 -> "getCouponListByUserIdExpire"
            else -> ""
        }
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["page"] = page.toString()
        map["page_size"] = pageSize
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "page", "page_size")
        val request = MMClient.mmService.queryCoupons(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Fetches the cart for the cached user with no paging fields, so only the four base names are
     * signed.
     */
    fun queryShopCar(callBack: RequestCallBack<in MutableList<ShopcarBean>>, controller: String = "Member", action: String = "getShoppingCardGoodsList",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token")
        val request = MMClient.mmService.queryShopCar(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Requests one page of bank entries with page fixed at 1 and size 20; entries past the first
     * 20 are never requested by this method.
     */
    fun queryBankList(callBack: RequestCallBack<in MutableList<BankBean>>, controller: String = "Member", action: String = "getBankList",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["page"] = "1"
        map["page_size"] = "20"
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "page", "page_size")
        val request = MMClient.mmService.queryBankList(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Pages cash records 10 at a time with status fixed to 1, posted through
     * mmService.queryCashDeatils.
     */
    fun queryCashDetails(page: Int, callBack: RequestCallBack<in MutableList<CashDetailsBean>>, controller: String = "Member", action: String = "getCashRecord",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["status"] = "1"
        map["page"] = page.toString()
        map["page_size"] = "10"
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "status", "page", "page_size")
        val request = MMClient.mmService.queryCashDeatils(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends controller, action and cellphone with no user fields, so it can run before any user is
     * cached and skips checkEntity.
     */
    fun sendCode(cellPhone: String, callBack: RequestCallBack<in String>, controller: String = "Member", action: String = "sendRegisterCellphoneCode",
    ) {
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["cellphone"] = cellPhone
        val s = encodeJson(map)
        val convert = convert("controller", "action", "cellphone")
        val request = MMClient.mmService.sendCode(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Registers with cellphone, cellphone_code and active_code; like login it hands a LoginBean
     * list to the callback and does not touch entity.
     */
    fun register(cellphone: String, cellphone_code: String, active_code: String, callBack: RequestCallBack<in List<LoginBean>>, controller: String = "Member", action: String = "cellphoneRegister",
    ) {
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["cellphone"] = cellphone
        map["cellphone_code"] = cellphone_code
        map["active_code"] = active_code
        val s = encodeJson(map)
        val convert = convert("controller", "action", "cellphone", "cellphone_code", "active_code")
        val request = MMClient.mmService.register(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Same three-field request as sendCode, differing in its default action and in posting through
     * mmService.loginCode.
     */
    fun getLoginCode(cellphone: String, callBack: RequestCallBack<in String>, controller: String = "Member", action: String = "sendCellphoneCode",
                     ) {
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["cellphone"] = cellphone
        val s = encodeJson(map)
        val convert = convert("controller", "action", "cellphone")
        val request = MMClient.mmService.loginCode(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Anonymous request signed over controller and action only; the callback receives an ArrayList
     * of BannerBean.
     */
    fun getBanner(callBack: RequestCallBack<in ArrayList<BannerBean>>, controller: String = "GoodsPublic",
                  action: String = "indexAd") {
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        val s = encodeJson(map)
        val convert = convert("controller", "action")
        val request = MMClient.mmService.getBanner(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Home goods page for a signed-in user, 15 per page; unlike getHomeGoods_1 it returns early
     * when no user is cached.
     */
    fun getHomeGoods(page: Int, callBack: RequestCallBack<in HomeGoodsBean>, controller: String = "GoodsPublic",
                     action: String = "indexPage") {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["page"] = page.toString()
        map["page_size"] = "15"
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "page", "page_size")
        val request = MMClient.mmService.getHomeGoods(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Anonymous variant with its own default action, posted through the same
     * mmService.getHomeGoods method and also 15 per page.
     */
    fun getHomeGoods_1(page: Int, callBack: RequestCallBack<in HomeGoodsBean>, controller: String = "GoodsPublic",
                       action: String = "indexMultipleAttrPage") {
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["page"] = page.toString()
        map["page_size"] = "15"
        val s = encodeJson(map)
        val convert = convert("controller", "action", "page", "page_size")
        val request = MMClient.mmService.getHomeGoods(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Lists goods of group_id with a caller-chosen page size; page and page_size are Ints turned
     * into decimal strings before encryption.
     */
    fun getForward(page: Int,
                   page_size: Int,
                   group_id: String,
                   callBack: RequestCallBack<in SpecialBean>, controller: String = "GoodsPublic",
                   action: String = "getOnSellGoodsListByGroupId") {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["page"] = page.toString()
        map["page_size"] = page_size.toString()
        map["group_id"] = group_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "page", "page_size", "group_id")
        val request = MMClient.mmService.getForward(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Serves both guests and signed-in users, chosen by the user_login preference flag. When the
     * flag is true the cached user must exist or the call returns without a callback; when false,
     * user_id and token are sent as empty strings.
     */
    fun getForward_1(page: Int,
                   page_size: Int,
                   group_id: String,
                     status :String,
                   callBack: RequestCallBack<in SpeciaBean>, controller: String = "GoodsPublic",
                   action: String = "getOnSellMultipleAttrGoodsListByGroupId_A") {
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        // Both branches put user_id and token into the map, so the key set and therefore the
        // convert list are the same for guests and users.
        if (SPUtils.getInstance().getBoolean("user_login")){
            if (checkEntity()) return
            map["user_id"] = entity!!.user_id
            map["token"] = entity!!.token
        }else{
            map["user_id"] = ""
            map["token"] = ""
        }
        map["status"] = status
        map["page"] = page.toString()
        map["page_size"] = page_size.toString()
        map["group_id"] = group_id
        val s = encodeJson(map)
        // status is written first here, but convert sorts to action, controller, group_id, page,
        // page_size, status, token, user_id, so the written order has no effect.
        val convert = convert("status","controller", "action", "user_id", "token", "page", "page_size", "group_id")
        val request = MMClient.mmService.getForward_1(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Keyword search with the same guest-or-user switch as getForward_1; key_word is passed
     * through as typed, and an empty keyword is still sent and signed.
     */
    fun search(key_word :String, page: Int, callBack: RequestCallBack<in SearchResultBean>, controller: String = "GoodsPublic", action: String = "searchGoodsMultipleAttr",
    ) {
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        if (SPUtils.getInstance().getBoolean("user_login")){
            if (checkEntity()) return
            map["user_id"] = entity!!.user_id
            map["token"] = entity!!.token
        }else{
            map["user_id"] = ""
            map["token"] = ""
        }
        map["page"] = page.toString()
        map["page_size"] = "10"
        map["key_word"] = key_word
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "page", "page_size", "key_word")
        val request = MMClient.mmService.search(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sets the cart quantity of goods_id to number; the value is not range-checked here, so 0 or a
     * negative number is sent as given.
     */
    fun updateShopNum(goods_id: String, number: Int, callBack: RequestCallBack<in String>, controller: String = "Member", action: String = "updateShoppingCardGoodsNumber",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["goods_id"] = goods_id
        map["number"] = number.toString()
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "goods_id", "number")
        val request = MMClient.mmService.updateShopNum(createBody(s, convert))
        request(request, callBack)

    }

    /**
     * Removes goods_id from the cached user's cart.
     */
    fun deleteShopcar(goods_id: String, callBack: RequestCallBack<in String>, controller: String = "Member", action: String = "deleteGoodsFromShoppingCard",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["goods_id"] = goods_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "goods_id")
        val request = MMClient.mmService.deleteShopcar(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Adds goods_number units of goods_id; unlike updateShopNum the count arrives as a string, and
     * the callback receives a ShopAddSuccessBean.
     */
    fun addShopcar(goods_id: String, goods_number: String, callBack: RequestCallBack<in ShopAddSuccessBean>, controller: String = "Member", action: String = "addGoodsToShoppingCard",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["goods_id"] = goods_id
        map["goods_number"] = goods_number
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "goods_id", "goods_number")
        val request = MMClient.mmService.addShopcar(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Builds the pre-order preview. The goods list is Gson-serialized first, so goods_json is a
     * JSON string stored inside the outer JSON and encrypted with it; coupon_id defaults to "-1".
     */
    fun createTempOrder(goods_json: List<TempOrderBean>, callBack: RequestCallBack<in PreOrderBean>, coupon_id: String = "-1", controller: String = "Member", action: String = "getPreOrderGoodsListFromDetail",
    ) {
        if (checkEntity()) return
        val jsonData = Gson().toJson(goods_json)
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["goods_json"] = jsonData
        map["coupon_id"] = coupon_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "goods_json", "coupon_id")
        val request = MMClient.mmService.createTempOrder(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Pages orders 10 at a time, with condition passed through unchanged as a filter field.
     */
    fun getOrderList(condition: String, page: Int, callBack: RequestCallBack<in MutableList<OrderListBean>>, controller: String = "Member", action: String = "getOrdersList",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["page"] = page.toString()
        map["page_size"] = "10"
        map["condition"] = condition
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "page", "page_size", "condition")
        val request = MMClient.mmService.getOrderList(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Places an order from a PreOrderBean. The optional fields activity_id, cn_id, cn_id_bg and
     * cd_id_front are added only when non-empty, and the signature list below is chosen to match
     * which of the last three are present. A non-empty activity_id routes the order to
     * mmService.seckillOrder through the lambda form of request; otherwise mmService.createOrder
     * goes through the normal Observable path.
     */
    fun createOrder(goods_info: PreOrderBean, address_id:String, coupon_id: String, cn_id: String, cn_id_bg: String,
                    cd_id_front: String, activity_id: String,
                    callBack: RequestCallBack<in CreateOrderSuccessBean>, controller: String = "Member",
                    action: String = "createOrder") {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        // Empty optional values are left out of the map entirely rather than sent as empty
        // strings, which is why the signature list has to vary with them.
        if (activity_id.isNotEmpty()) map["activity_id"] = activity_id
        if (cn_id.isNotEmpty()) map["cn_id"] = cn_id
        if (cn_id_bg.isNotEmpty()) map["cn_id_bg"] = cn_id_bg
        if (cd_id_front.isNotEmpty()) map["cd_id_front"] = cd_id_front
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["address_id"] = address_id
        map["coupon_id"] = coupon_id
        // account is fixed to "0" and note to a fixed text, and both names are signed in every
        // branch below.
        map["account"] = "0"
        map["note"] = "来自Android下单"
        // Each line item becomes an object with goods_id taken from the bean's auto_id,
        // goods_number, and attr Gson-encoded to a string, so attr is a JSON string inside the
        // object rather than a nested object.
        var array = JSONArray()
        goods_info.goods_list.forEach {bean ->
            var goods = JSONObject()
            goods.put("goods_id",bean.auto_id)
            goods.put("goods_number",bean.goods_number)
            val attrJson = Gson().toJson(bean.attr)
            goods.put("attr",attrJson)
            array.put(goods)
        }
        // The array text becomes goods_json and is encrypted together with the rest of the map, so
        // the item list is JSON nested as a string inside the outer JSON.
        val goods_json = array.toString()
        map["goods_json"] = goods_json
        // Encryption, signing and the request run on a new plain thread. request's network check
        // therefore also runs there: when offline, callBack.onError is called on this thread
        // instead of the main thread, while responses still arrive on the main thread through
        // observeOn.
        thread {
            val s = encodeJson(map)
           // Branches are tested top to bottom, so the three-field case must stay first. Example:
           // cn_id and cd_id_front set, cn_id_bg empty, fails the first test and matches the
           // second, signing cn_id and cd_id_front with the base names. There is one branch for
           // each of the eight combinations of the three fields.
           val convert = when{
               cn_id.isNotEmpty() && cn_id_bg.isNotEmpty() && cd_id_front.isNotEmpty() -> convert("controller", "action", "user_id", "token","account","address_id", "coupon_id", "cn_id", "cn_id_bg", "cd_id_front", "goods_json", "note")
               cn_id.isNotEmpty() && cd_id_front.isNotEmpty() ->  convert("controller", "action", "user_id", "token","account","address_id", "coupon_id", "cn_id", "cd_id_front", "goods_json","note")
               cn_id.isNotEmpty() && cn_id_bg.isNotEmpty() -> convert("controller", "action", "user_id", "token","account","address_id", "coupon_id", "cn_id", "cn_id_bg", "goods_json","note")
               cn_id_bg.isNotEmpty() && cd_id_front.isNotEmpty() -> convert("controller", "action", "user_id", "token","account","address_id", "coupon_id",  "cn_id_bg", "cd_id_front", "goods_json", "note")
               cn_id_bg.isNotEmpty() -> convert("controller", "action", "user_id", "token","account","address_id", "coupon_id",  "cn_id_bg", "goods_json", "note")
               cd_id_front.isNotEmpty() -> convert("controller", "action", "user_id", "token","account","address_id", "coupon_id",  "cd_id_front", "goods_json", "note")
               cn_id.isNotEmpty() -> convert("controller", "action", "user_id", "token","account","address_id", "coupon_id",  "cn_id", "goods_json", "note")
               else -> convert("controller", "action", "user_id", "token","account","address_id", "coupon_id", "goods_json", "note")

           }
            // A non-empty activity_id takes the lambda overload of request, which runs the block
            // inside fromCallable on the IO scheduler; the block's execute() call therefore blocks
            // that scheduler thread, not this one.
            if(activity_id.isNotEmpty()) request(callBack) {
                // Only the data field of the seckill reply is kept and wrapped as a one-item list
                // in CreateOrderSuccessBean. A failed execute() or a null body hitting !! throws
                // inside fromCallable and so becomes an Observable error rather than a crash on
                // the calling thread.
                CreateOrderSuccessBean(listOf(MMClient.mmService.seckillOrder(createBody(s, convert)).execute().body()!!.data))
            }else {
                val request = MMClient.mmService.createOrder(createBody(s, convert))
                request(request, callBack)
            }
        }

    }

    /**
     * Fetches one order; the parameter order_id is sent under the key orders_id.
     */
    fun getOrderDetails(order_id: String, callBack: RequestCallBack<in OrderDetailsBean>, controller: String = "Member", action: String = "getOrdersDetailById",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["orders_id"] = order_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "orders_id")
        val request = MMClient.mmService.orderDetails(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Files an order-level refund with free-text describes for orders_id.
     */
    fun refundNoDispatch(orders_id: String, describes: String, callBack: RequestCallBack<in String>, controller: String = "Member", action: String = "addReFundRecordForOrders",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["orders_id"] = orders_id
        map["describes"] = describes
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "orders_id", "describes")
        val request = MMClient.mmService.refundNoDispatch(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Files a goods refund with reason text and image references. It builds a JSONObject instead
     * of a TreeMap, so keys keep insertion order and image becomes a real JSON array of strings;
     * the text is encrypted directly with DESTools rather than through encodeJson.
     */
    fun refundDispatched(orders_id: String,describes: String,reason: String,image:List<String>,
                         callBack: RequestCallBack<in String>, controller: String = "Member",
                         action: String = "addReFundRecordForGoods") {
        if (checkEntity()) return
        val params = JSONObject()
        params.put("controller",controller)
        params.put("action",action)
        params.put("user_id",entity!!.user_id)
        params.put("token",entity!!.token)
        params.put("orders_id",orders_id)
        params.put("describes",describes)
        params.put("reason" ,reason)
        // An empty image list still yields the key image with the value [].
        val array = JSONArray()
        image.forEach {
            array.put(it)
        }
        params.put("image",array)
        thread {
            // Encryption and the request run on a new thread, so as in createOrder an offline
            // onError from request fires on that thread.
            val s = DESTools.encrypt3DES(params.toString())
            // Signing still uses sorted names only, so the insertion-ordered JSON and the
            // signature are independent of each other.
            val convert = convert("controller", "action", "user_id", "token", "orders_id", "describes", "reason", "image")
            val request = MMClient.mmService.refundDispatched(createBody(s, convert))
            request(request, callBack)
        }
    }

    /**
     * Fetches payment info for an existing order, parsed as CreateOrderSuccessBean, the same
     * result type createOrder delivers.
     */
    fun getRePayInfo(orders_id: String, callBack: RequestCallBack<in CreateOrderSuccessBean>, controller: String = "Member", action: String = "getRePayOrdersInfo",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["orders_id"] = orders_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "orders_id")
        val request = MMClient.mmService.getRePayInfo(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Fetches a LogisticsBean for orders_id of the cached user.
     */
    fun queryLogistics(orders_id: String, callBack: RequestCallBack<in LogisticsBean>, controller: String = "Member", action: String = "queryLogistics",
    ) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["orders_id"] = orders_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "orders_id")
        val request = MMClient.mmService.queryLogistics(createBody(s, convert))
        request(request, callBack)
    }


    /**
     * Pages the article list without user fields. The page field is named page_index here, and
     * key_word defaults to empty but is still sent and signed, so five names are signed either
     * way; the request goes through mmService.geiFindList.
     */
    fun getFindList(page_index: Int, callBack: RequestCallBack<in ArrayList<FindBean>>, key_word :String = "",controller: String = "Article", action: String = "getArticleList",
    ) {
        val map = TreeMap<String, String>()
        map["controller"] = controller
        map["action"] = action
        map["page_index"] = page_index.toString()
        map["page_size"] = "10"
        map["key_word"] = key_word
        val s = encodeJson(map)
        val convert = convert("controller", "key_word", "action", "page_index", "page_size")
        val request = MMClient.mmService.geiFindList(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends action addLookCount for id under a controller chosen by the caller, with no user
     * fields, so one method serves any controller passed in.
     */
    fun addLookCount(id: String, controll: String, callBack: RequestCallBack<in String>) {
        val map = TreeMap<String, String>()
        map["controller"] = controll
        map["action"] = "addLookCount"
        map["id"] = id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "id")
        val request = MMClient.mmService.findCount(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends makeSureOrders for orders_id with user_id but no token, posted through
     * mmService.findCount, the same service method addLookCount uses.
     */
    fun makesureOrder(orders_id: String, callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "makeSureOrders"
        map["user_id"] = entity!!.user_id
        map["orders_id"] = orders_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "orders_id")
        val request = MMClient.mmService.findCount(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Fetches a RefundDetailsBean for refund_id.
     */
    fun refundDetails(refund_id: String,callBack: RequestCallBack<in RefundDetailsBean>) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "getRefundDetail"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["refund_id"] = refund_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "refund_id")
        val request = MMClient.mmService.refundDetails(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends cancelRefund for refund_id and passes the String result to the callback.
     */
    fun cancelRefund(refund_id: String,callBack: RequestCallBack<in String>) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "cancelRefund"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["refund_id"] = refund_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "refund_id")
        val request = MMClient.mmService.cancelRefund(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends express and logistics values for refund_id through mmService.cancelRefund; its action
     * setRefundGoodsExpressId and the two extra signed names are what set it apart from
     * cancelRefund.
     */
    fun setLogistics(refund_id: String,express: String,logistics: String, callBack: RequestCallBack<in String>) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "setRefundGoodsExpressId"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["refund_id"] = refund_id
        map["express"] = express
        map["logistics"] = logistics
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token", "refund_id","express", "logistics")
        val request = MMClient.mmService.cancelRefund(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Posts controller, action, user fields and paging as plain form fields, 50 per page, with no
     * encryption and no sign field; it is the only method here that builds its FormBody directly.
     */
    fun getLogisticsCompany(page: Int,callBack: RequestCallBack<in List<LogisticsCompanyBean>>) {
        if (checkEntity()) return
        var body = FormBody.Builder()
            .add("controller", "Member")
            .add("action", "getLogisticsList")
            .add("user_id", entity!!.user_id)
            .add("token", entity!!.token)
            .add("page", page.toString())
            .add("page_size","50").build()
        val request = MMClient.mmService.getLogisticsCompany(body)
        request(request, callBack)
    }

    /**
     * Creates an upgrade order with new_level_id fixed to 2 and the caller's price, address and
     * goods; the reply is parsed as CreateOrderSuccessBean like an order creation.
     */
    fun joinVIP(price: String,address_id:String,goods_id : String,callBack: RequestCallBack<in CreateOrderSuccessBean> ){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "createUserUpgrade"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["price"] = price
        map["new_level_id"] = "2"
        map["address_id"] = address_id
        map["goods_id"] = goods_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token","price", "new_level_id", "goods_id", "address_id")
        val request = MMClient.mmService.getVIP(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Fetches the UserLevelBean for the cached user.
     */
    fun getUserVIPInfo(callBack: RequestCallBack<in UserLevelBean>) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "getUserLevelInfo"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token")
        val request = MMClient.mmService.getUserLevelInfo(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Requests a code for the phone number stored in the cached entity, not one passed in, so it
     * targets the number known at the last resetEntity.
     */
    fun getChangePhoneCode(callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "sendCellphoneCodeForChangeCellphone"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["cellphone"] = entity!!.cellphone
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token","cellphone")
        val request = MMClient.mmService.getChangePhoneCode(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends the new number and its code together with old_cellphone taken from the cached entity.
     * entity is not updated here, so later calls keep the old number until resetEntity runs.
     */
    fun changePhone(cellphone: String,code: String,callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "checkCellphoneCodeForNewCellphone"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["cellphone"] = cellphone
        map["cellphone_code"] = code
        map["old_cellphone"] = entity!!.cellphone
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token","cellphone","old_cellphone","cellphone_code")
        val request = MMClient.mmService.changePhone(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Checks a code against the cached entity's current number; it shares mmService.changePhone
     * with changePhone and differs only in action and fields.
     */
    fun checkOldPhone(code: String,callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "checkCellphoneCodeForChangeCellphone"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["cellphone"] = entity!!.cellphone
        map["cellphone_code"] = code
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token","cellphone","cellphone_code")
        val request = MMClient.mmService.changePhone(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Requests a code for a number supplied by the caller, through the same getChangePhoneCode
     * service method used for the current number.
     */
    fun getChangePhoneNewCode(cellphone: String,callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "sendCellphoneCodeForNewCellphone"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["cellphone"] = cellphone
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token","cellphone")
        val request = MMClient.mmService.getChangePhoneCode(createBody(s, convert))
        request(request, callBack)
    }

    //修改订单地址
    fun updateOrdersAddress(provice_id: String, city_id: String,
                            area_id: String, detail: String,address_id:String,
                            consignee: String,cellphone: String, is_default: String, cn_id: String,
                            cn_id_front: String, cn_id_bg: String, cn_name: String, cn_note: String,
                            callBack: RequestCallBack<in String>){
        // The parameter provice_id is sent as province_id, and the identity image fields are keyed
        // cn_front and cn_bg, unlike addAddress's cn_id_front and cn_id_bg. The request posts
        // through mmService.getChangePhoneCode, with address_type fixed to 2 and all eighteen keys
        // signed.
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "updateOrdersAddress_A"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["province_id"] = provice_id
        map["city_id"] = city_id
        map["area_id"] = area_id
        map["detail"] = detail
        map["address_id"] = address_id
        map["consignee"] = consignee
        map["cellphone"] = cellphone
        map["is_default"] = is_default
        map["cn_id"] = cn_id
        map["cn_front"] = cn_id_front
        map["cn_bg"] = cn_id_bg
        map["cn_name"] = cn_name
        map["cn_note"] = cn_note
        map["address_type"] = "2"

        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token","province_id","city_id",
            "area_id","detail", "address_id","consignee","cellphone","is_default","cn_id","cn_front","cn_bg","cn_name","cn_note","address_type")
        val request = MMClient.mmService.getChangePhoneCode(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends the cached user_id and token with action checkToken and passes the String result to
     * the callback.
     */
    fun checkToken(callBack: RequestCallBack<in String>) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "checkToken"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token")
        val request = MMClient.mmService.checkToken(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends only user_id, without a token; whatever comes back goes to the callback and is not
     * written into entity.
     */
    fun updateToken(callBack: RequestCallBack<in String>) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "updateToken"
        map["user_id"] = entity!!.user_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id")
        val request = MMClient.mmService.updateToken(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends action updateToken_A with only user_id through mmService.login, so the reply is parsed
     * as the same LoginBean list login returns; entity is not refreshed from it here.
     */
    fun getUserInfo(callBack: RequestCallBack<in List<LoginBean>>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "updateToken_A"
        map["user_id"] = entity!!.user_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id")
        val request = MMClient.mmService.login(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Password login without checkEntity; phone and password travel inside the encrypted param,
     * not as plain form fields.
     */
    fun loginPsw(phone:String,psw:String,callBack: RequestCallBack<in List<LoginBean>>){
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "passwordLogin"
        map["cellphone"] = phone
        map["password"] = psw
        val s = encodeJson(map)
        val convert = convert("controller", "action", "cellphone","password")
        val request = MMClient.mmService.loginPsw(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Password registration with nickname and recommendation_code, posted through
     * mmService.loginPsw and parsed as a LoginBean list; an empty recommendation_code is still
     * sent and signed.
     */
    fun registerPsw(cellphone_code: String,password:String,nickname:String,cellphone:String,
                    recommendation_code:String, callBack: RequestCallBack<in List<LoginBean>>){
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "passwordRegister"
        map["cellphone_code"] = cellphone_code
        map["password"] = password
        map["nickname"] = nickname
        map["cellphone"] = cellphone
        map["recommendation_code"] = recommendation_code
        val s = encodeJson(map)
        val convert = convert("controller", "action","cellphone_code","password","nickname","cellphone","recommendation_code")
        val request = MMClient.mmService.loginPsw(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Resets the password with phone and code; no cached user is needed, so it skips checkEntity
     * and sends no user fields.
     */
    fun resetPsw(cellphone: String, cellphone_code: String,new_password:String, callBack: RequestCallBack<in String>){
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "reSetPassword"
        map["cellphone_code"] = cellphone_code
        map["cellphone"] = cellphone
        map["new_password"] = new_password
        val s = encodeJson(map)
        val convert = convert("controller", "action", "cellphone_code","cellphone", "new_password")
        val request = MMClient.mmService.resetPsw(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends old and new passwords plus a phone code; it also skips checkEntity and sends no
     * user_id or token.
     */
    fun changePsw(cellphone: String, cellphone_code:String,new_password: String,old_password: String,callBack: RequestCallBack<in String>){
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "updatePasswordByPassword"
        map["cellphone_code"] = cellphone_code
        map["cellphone"] = cellphone
        map["new_password"] = new_password
        map["old_password"] = old_password
        val s = encodeJson(map)
        val convert = convert("controller", "action", "cellphone_code","cellphone","new_password","old_password")
        val request = MMClient.mmService.changePsw(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Anonymous paged MaterialBean list for goods_id, 10 per page.
     */
    fun getMaterial(goods_id: String,page: Int ,callBack: RequestCallBack<in List<MaterialBean>>){
        val map = TreeMap<String, String>()
        map["controller"] = "GoodsPublic"
        map["action"] = "getArticleListByGoodsId"
        map["goods_id"] = goods_id
        map["page"] = page.toString()
        map["page_size"] = "10"
        val s = encodeJson(map)
        val convert = convert("controller", "action","goods_id","page","page_size")
        val request = MMClient.mmService.getMaterial(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * token is put before user_id here, which does not affect the sorted payload or the signature.
     */
    fun getMessageKind(callBack: RequestCallBack<in MessageKindBean>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "getMessageCategoryList"
        map["token"] = entity!!.token
        map["user_id"] = entity!!.user_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token")
        val request = MMClient.mmService.getMessageKind(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Pages messages of one message_type, 10 per page, for the cached user.
     */
    fun getMessageByMessageType(message_type: String,page:Int,callBack: RequestCallBack<in List<MessageDetailsBean>>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "getMessageByMessageType"
        map["token"] = entity!!.token
        map["user_id"] = entity!!.user_id
        map["message_type"] = message_type
        map["page"] = page.toString()
        map["page_size"] = "10"
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token","message_type","page","page_size")
        val request = MMClient.mmService.getMessageByMessageType(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends money, bank_id, card_number and name as strings with action addCashRecord; none of
     * them is validated here.
     */
    fun getCash(money:String,bank_id:String,card_number:String,name:String,callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "addCashRecord"
        map["token"] = entity!!.token
        map["user_id"] = entity!!.user_id
        map["money"] = money
        map["bank_id"] = bank_id
        map["card_number"] = card_number
        map["name"] = name
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token","money","bank_id","card_number","name")
        val request = MMClient.mmService.getCash(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends only user_id, without a token, and returns a ReadStatusBean.
     */
    fun getReadStatus(callBack: RequestCallBack<in ReadStatusBean>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "getIsReadStatus"
        map["user_id"] = entity!!.user_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id")
        val request = MMClient.mmService.getReadStatus(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Pages by list_type, 10 per page; page arrives as a String here, unlike the Int page most
     * other list methods take.
     */
    fun getPayMomentsListByUserid(list_type: String,page: String,callBack: RequestCallBack<in MutableList<GetUserPayMomentBean>>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "getPayMomentsListByUserId"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["list_type"] = list_type
        map["page"] = page
        map["page_size"] = "10"
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id", "token","list_type","page","page_size")
        val request = MMClient.mmService.getPayMomentList(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends only user_id, with no token and no cellphone, for action
     * sendCellphoneCodeForUpdateDealPasswd.
     */
    fun sendSetDealPsw(callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "sendCellphoneCodeForUpdateDealPasswd"
        map["user_id"] = entity!!.user_id
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id")
        val request = MMClient.mmService.sendDealPsw(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends deal_passwd with the code; the password travels inside the encrypted param and is not
     * hashed here.
     */
    fun setDealPsw(deal_passwd: String,cellphone_code: String,callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "updateDealPasswd"
        map["user_id"] = entity!!.user_id
        map["deal_passwd"] = deal_passwd
        map["cellphone_code"] = cellphone_code
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id","deal_passwd", "cellphone_code")
        val request = MMClient.mmService.setDealPsw(createBody(s, convert))
        request(request, callBack)
    }

    //余额支付
    fun payUseBalance(sn: String, deal_passwd: String,callBack: RequestCallBack<in String>){
        // No checkEntity and no user fields: sn and deal_passwd are the only call-specific values,
        // posted through mmService.payUseBlance.
        val map = TreeMap<String, String>()
        map["controller"] = "Member"
        map["action"] = "balance_pay"
        map["sn"] = sn
        map["deal_passwd"] = deal_passwd
        val s = encodeJson(map)
        val convert = convert("controller", "action", "sn","deal_passwd")
        val request = MMClient.mmService.payUseBlance(createBody(s, convert))
        request(request, callBack)
    }



    //发表评论
    fun commitComment(category: String, id: String, content: String, callBack: RequestCallBack<in String>){
        // Posts content on the item identified by category and id as the cached user; user_id is
        // sent but no token.
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["controller"] = "Comment"
        map["action"] = "commentAdd"
        map["user_id"] = entity!!.user_id
        map["category"] = category
        map["id"] = id
        map["content"] = content
        val s = encodeJson(map)
        val convert = convert("controller", "action", "user_id","category", "id","content")
        val request = MMClient.mmService.commitComment(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Anonymous paged comment list for category and id, 10 per page, with page passed as a string.
     */
    fun getComment(id: String,category: String,page: String,callBack: RequestCallBack<in MutableList<CommentBean>>){
        val map = TreeMap<String, String>()
        map["controller"] = "Comment"
        map["action"] = "commentList"
        map["id"] = id
        map["category"] = category
        map["page"] = page
        map["page_size"] = "10"
        val s = encodeJson(map)
        val convert = convert("controller", "action", "id","category","page","page_size")
        val request = MMClient.mmService.getCommentList(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * action is put before controller, which makes no difference because the TreeMap sorts keys
     * before Gson writes them.
     */
    fun startAd(callBack: RequestCallBack<in List<StartAdBean>>){
        val map = TreeMap<String, String>()
        map["action"] = "startAd"
        map["controller"] = "GoodsPublic"
        val s = encodeJson(map)
        val convert = convert("controller", "action")
        val request = MMClient.mmService.startAd(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sends free text with action addressResolve and no user fields; the reply is parsed as
     * SmartParseBean.
     */
    fun smartParseAddress(text: String,callBack: RequestCallBack<in SmartParseBean>){
        val map = TreeMap<String, String>()
        map["action"] = "addressResolve"
        map["controller"] = "Member"
        map["text"] = text
        val s = encodeJson(map)
        val convert = convert("controller", "action", "text")
        val request = MMClient.mmService.smartParseAddress(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Guest-or-user switch like getForward_1, but only user_id is added, never token; with
     * user_login false, user_id is an empty string.
     */
    fun getSeckillId(type:String,callBack: RequestCallBack<in List<SeckillIdBean>>){
        val map = TreeMap<String, String>()
        map["action"] = "spikeActivityInfo"
        map["controller"] = "Activity"
        map["type"] = type
        if (SPUtils.getInstance().getBoolean("user_login")){
            if (checkEntity()) return
            map["user_id"] = entity!!.user_id
        }else{
            map["user_id"] = ""
        }
        val s = encodeJson(map)
        val convert = convert("action", "controller", "type", "user_id")
        val request = MMClient.mmService.getSeckillId(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Anonymous paged SeckillBean list for pid, 10 per page.
     */
    fun getSeckillGoods(page: String,pid:String,callBack: RequestCallBack<in SeckillBean>){
        val map = TreeMap<String, String>()
        map["action"] = "spikeActivityGoodsList"
        map["controller"] = "Activity"
        map["pid"] = pid
        map["page"] = page
        map["page_size"] = "10"
        val s = encodeJson(map)
        val convert = convert("action", "controller", "pid", "page", "page_size")
        val request = MMClient.mmService.getSeckillGoods(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * The action comes from the caller, so one method covers any action passed in; activity_id and
     * user_id are signed with it.
     */
    fun setSeckillRemind(activity_id: String,action:String,callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["action"] = action
        map["controller"] = "Activity"
        map["user_id"] = entity!!.user_id
        map["activity_id"] = activity_id
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id", "activity_id")
        val request = MMClient.mmService.setSeckillRemind(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Builds a PreOrderBean for one goods within an activity; createOrder takes a PreOrderBean,
     * and a non-empty activity_id there sends the order through seckillOrder.
     */
    fun getPreOrderActivitygoodsForDetail(goods_id:String,activity_id:String,callBack: RequestCallBack<in PreOrderBean>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["action"] = "getPreOrderActivitygoodsFromDetail"
        map["controller"] = "Member"
        map["user_id"] = entity!!.user_id
        map["goods_id"] = goods_id
        map["activity_id"] = activity_id
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id", "activity_id", "goods_id")
        val request = MMClient.mmService.preSeckillOrder(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Fetches the BalanceBean for the cached user.
     */
    fun getBalance(callBack: RequestCallBack<in BalanceBean>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["action"] = "getBalance"
        map["controller"] = "Member"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id", "token")
        val request = MMClient.mmService.getBalance(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * user_id comes from the argument, not from entity, while token is the cached user's;
     * checkEntity still requires a cached user before the call goes out.
     */
    fun getInviteRecord(user_id: String,page: Int,callBack: RequestCallBack<in InviteRecordBean>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["action"] = "getInviteRecord"
        map["controller"] = "Member"
        map["user_id"] = user_id
        map["token"] = entity!!.token
        map["page"] = page.toString()
        map["page_size"] = "10"
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id", "token", "page", "page_size")
        val request = MMClient.mmService.getInviteRecord(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Adds goods_id for the cached user with only user_id, no token.
     */
    fun addShop(goods_id: String,callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["action"] = "add"
        map["controller"] = "Shop"
        map["user_id"] = entity!!.user_id
        map["goods_id"] = goods_id
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id", "goods_id")
        val request = MMClient.mmService.addShop(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Pages the user's shop items, 10 per page; key_word defaults to empty and is still sent and
     * signed.
     */
    fun getShopList(page: Int,callBack: RequestCallBack<in ShopGoodsBean>,key_word: String = ""){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["action"] = "getList"
        map["controller"] = "Shop"
        map["key_word"] = key_word
        map["user_id"] = entity!!.user_id
        map["page"] = page.toString()
        map["page_size"] = "10"
        val s = encodeJson(map)
        val convert = convert("action", "controller","key_word", "user_id", "page", "page_size")
        val request = MMClient.mmService.getShopList(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Sets state for item id; state is passed as given without checking.
     */
    fun updateGoods(id: String,state: String,callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["action"] = "updateGoods"
        map["controller"] = "Shop"
        map["user_id"] = entity!!.user_id
        map["id"] = id
        map["state"] = state
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id", "id", "state")
        val request = MMClient.mmService.updateGoods(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Fetches a ShopCountBean for the cached user with only user_id.
     */
    fun getShopCount(callBack: RequestCallBack<in ShopCountBean>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["action"] = "getUserShopCount"
        map["controller"] = "Shop"
        map["user_id"] = entity!!.user_id
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id")
        val request = MMClient.mmService.shopCount(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Guest-or-user switch sending only user_id; a guest gets user_id as an empty string, so the
     * same four names are signed in both cases.
     */
    fun getGoodsDetails(goods_id: String,callBack: RequestCallBack<in GoodsDetailsBean>){
        val map = TreeMap<String, String>()
        map["action"] = "getGoodsDetail"
        map["controller"] = "GoodsPublic"
        map["goods_id"] = goods_id
        if (SPUtils.getInstance().getBoolean("user_login")){
            if (checkEntity()) return
            map["user_id"] = entity!!.user_id
        }else{
            map["user_id"] = ""
        }
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id", "goods_id")
        val request = MMClient.mmService.getGoodsDetails(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Requests a QRcodeBean for the given type and id under the cached user_id.
     */
    fun getQrcode(type:String,id: String,callBack: RequestCallBack<in QRcodeBean>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["action"] = "getQrCode"
        map["controller"] = "Shop"
        map["type"] = type
        map["id"] = id
        map["user_id"] = entity!!.user_id
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id","type","id")
        val request = MMClient.mmService.getQrcode(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Anonymous request for the full category list, signed over action and controller only.
     */
    fun getAllCategoryList(callBack: RequestCallBack<in List<FristKindBean>>){
        val map = TreeMap<String, String>()
        map["action"] = "getAllCategoryList"
        map["controller"] = "GoodsPublic"
        val s = encodeJson(map)
        val convert = convert("action", "controller")
        val request = MMClient.mmService.getAllCategoryList(createBody(s, convert))
        request(request, callBack)
    }
    /**
     * Guest-or-user switch with both user_id and token; the convert list names them in any order,
     * and sorting makes the signature match either branch.
     */
    fun getOnSellGoodsListByCategoryId(category_id: String,
                                       page: Int,
                                       status : String,
                                       callBack: RequestCallBack<in SpeciaBean>){
        val map = TreeMap<String, String>()
        map["action"] = "getOnSellGoodsListByCategoryId_A"
        map["controller"] = "GoodsPublic"
        if (SPUtils.getInstance().getBoolean("user_login")){
            if (checkEntity()) return
            map["user_id"] = entity!!.user_id
            map["token"] = entity!!.token
        }else{
            map["user_id"] = ""
            map["token"] = ""
        }
        map["page"] = page.toString()
        map["page_size"] = "10"
        map["status"] = status
        map["category_id"] = category_id
        val s = encodeJson(map)
        val convert = convert("action", "status", "controller", "user_id", "page", "page_size", "token", "category_id")
        val request = MMClient.mmService.getOnSellGoodsListByCategoryId(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Re-sends birth, nickname, sex and photo from the cached entity with the new address. Those
     * values are the ones loaded at the last resetEntity, not any set since through
     * changeUsername, changeGender or changeBirthday.
     */
    fun updateUserInfo(address: String,callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["action"] = "updateUserInfo"
        map["controller"] = "Member"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["birth"] = entity!!.birth
        map["nickname"] = entity!!.nickname
        map["sex"] = entity!!.sex
        map["address"] = address
        map["photo"] = entity!!.photo
        // address_type is 1 here, whereas the address-book methods send 2.
        map["address_type"] = "1"
        map["file_type"] = "jpg"
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id", "token","birth","nickname","sex","address","photo","file_type","address_type")
        val request = MMClient.mmService.updateUserInfo(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Asks for page 1 with page_size 1, so at most one record is requested.
     */
    fun getUserUpgradeOrderInfo(callBack: RequestCallBack<in List<GiftHistoryBean>>){
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["action"] = "getUserUpgradeOrderInfo"
        map["controller"] = "Member"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["page"] = "1"
        map["page_size"] = "1"
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id", "token", "page", "page_size")
        val request = MMClient.mmService.getUserUpgradeOrderInfo(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Anonymous request for a Qiniu upload token from the Common controller; the token arrives as
     * a String.
     */
    fun getQiniuToken(callBack: RequestCallBack<in String>){
       val map = TreeMap<String,String>()
        map["action"] = "get_qiniu_token"
        map["controller"] = "Common"
        val s = encodeJson(map)
        val convert = convert("action", "controller")
        val requset = MMClient.mmService.getQiniuyunToken(createBody(s,convert))
        request(requset,callBack)
    }

    /**
     * Anonymous paged FiveOneBean list, 10 per page.
     */
    fun getGroupList(page: Int,callBack: RequestCallBack<in List<FiveOneBean>>){
        val map = TreeMap<String,String>()
        map["action"] = "getGroupList"
        map["page"] = page.toString()
        map["page_size"] = "10"
        map["controller"] = "Activity"
        val s = encodeJson(map)
        val convert = convert("action", "controller", "page", "page_size")
        val requset = MMClient.mmService.getGroupList(createBody(s,convert))
        request(requset,callBack)
    }

    /**
     * Guest-or-user switch sending only user_id, with an empty string for guests.
     */
    fun getInviteNum(callBack: RequestCallBack<in FiveOneNumBean>){
        val map = TreeMap<String,String>()
        map["action"] = "activityInviteNum"
        map["controller"] = "Activity"
        if (SPUtils.getInstance().getBoolean("user_login")){
            if (checkEntity()) return
            map["user_id"] = entity!!.user_id
        }else{
            map["user_id"] = ""
        }
        val s = encodeJson(map)
        val convert = convert("action", "controller","user_id")
        val requset = MMClient.mmService.getInviteNum(createBody(s,convert))
        request(requset,callBack)
    }

    /**
     * Creates an activity order with address_id and goods_id for the cached user, with user_id and
     * token both signed.
     */
    fun getGift(address_id:String,goods_id:String,callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String,String>()
        map["action"] = "createActivityOrder"
        map["controller"] = "Activity"
        map["user_id"] = entity!!.user_id
        map["address_id"] = address_id
        map["goods_id"] = goods_id
        map["token"] = entity!!.token
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id", "address_id", "goods_id", "token")
        val requset = MMClient.mmService.getGift(createBody(s,convert))
        request(requset,callBack)

    }

    /**
     * The parameter aritcle_name is sent as article_name. The request posts through
     * mmService.getGift; the action and controller fields are what set it apart from getGift.
     */
    fun createFind(article_content:String,aritcle_name:String,pic_url:String, goods_id: String,callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String,String>()
        map["action"] = "addArticle"
        map["controller"] = "UserArticle"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["article_content"] = article_content
        map["article_name"] = aritcle_name
        map["pic_url"] = pic_url
        map["goods_id"] = goods_id
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id", "token", "article_content", "goods_id", "article_name", "pic_url")
        val requset = MMClient.mmService.getGift(createBody(s,convert))
        request(requset,callBack)
    }

    /**
     * Sends delArticle for id through the same mmService.getGift method.
     */
    fun deleteFind(id:String,callBack: RequestCallBack<in String>){
        if (checkEntity()) return
        val map = TreeMap<String,String>()
        map["action"] = "delArticle"
        map["controller"] = "UserArticle"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["id"] = id
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id", "token", "id")
        val requset = MMClient.mmService.getGift(createBody(s,convert))
        request(requset,callBack)
    }

    /**
     * Pages the cached user's own articles, 10 per page, through mmService.geiFindList like the
     * public list.
     */
    fun getUserFindList(page: String, callBack: RequestCallBack<in ArrayList<FindBean>>) {
        if (checkEntity()) return
        val map = TreeMap<String, String>()
        map["action"] = "getArticleList"
        map["controller"] = "UserArticle"
        map["user_id"] = entity!!.user_id
        map["token"] = entity!!.token
        map["page"] = page
        map["page_size"] = "10"
        val s = encodeJson(map)
        val convert = convert("action", "controller", "user_id", "token", "page", "page_size")
        val request = MMClient.mmService.geiFindList(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Anonymous paged list with action getMainArticleList; an empty key_word is still sent and
     * signed.
     */
    fun getUserHotFindList(page: Int, callBack: RequestCallBack<in ArrayList<FindBean>>, key_word :String = "") {
        val map = TreeMap<String, String>()
        map["action"] = "getMainArticleList"
        map["controller"] = "UserArticle"
        map["key_word"] = key_word
        map["page"] = page.toString()
        map["page_size"] = "10"
        val s = encodeJson(map)
        val convert = convert("action", "key_word", "controller", "page", "page_size")
        val request = MMClient.mmService.geiFindList(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Same pattern as getOnSellGoodsListByCategoryId with brand_id, posted through the same
     * mmService.getOnSellGoodsListByCategoryId method.
     */
    fun getOnSellGoodsListByBrandId(brand_id: String,
                                       page: Int,
                                       status : String,
                                       callBack: RequestCallBack<in SpeciaBean>){
        val map = TreeMap<String, String>()
        map["action"] = "getOnSellGoodsListByBrandId_A"
        map["controller"] = "GoodsPublic"
        if (SPUtils.getInstance().getBoolean("user_login")){
            if (checkEntity()) return
            map["user_id"] = entity!!.user_id
            map["token"] = entity!!.token
        }else{
            map["user_id"] = ""
            map["token"] = ""
        }
        map["page"] = page.toString()
        map["status"] = status
        map["page_size"] = "10"
        map["brand_id"] = brand_id
        val s = encodeJson(map)
        val convert = convert("status","action", "controller", "user_id", "page", "page_size", "token", "brand_id")
        val request = MMClient.mmService.getOnSellGoodsListByCategoryId(createBody(s, convert))
        request(request, callBack)
    }

    /**
     * Returns true when the call must be abandoned: no cached entity, or an empty user_id.
     */
    private fun checkEntity(): Boolean {
        try {
            // The MsgException with code 301 is thrown and caught at once, so the missing-user
            // error goes through handleThrowable with the application context; callers return on
            // true, and their callbacks are never invoked for a missing user.
            if (entity == null || entity!!.user_id.isNullOrEmpty()) throw MsgException("301", "entity is null")
        } catch (e: Exception) {
            e.handleThrowable(Utils.getApp())
            return true
        }
        return false
    }




    /**
     * Adapts a blocking block to the Observable path: fromCallable runs block on subscription,
     * which happens on the IO scheduler, and wraps its value in a ResponseBean with code 200 and
     * empty text fields, giving it the same envelope as a server reply. An exception from block
     * becomes an Observable error.
     */
    private fun <T> request(callback: RequestCallBack<in T>, block: () -> T) =
            request(Observable.fromCallable { ResponseBean(block(), "", "200", "") }, callback)

    /**
     * With no network, calls callback.onError with code 500 on the calling thread and never
     * subscribes. Otherwise the Observable is subscribed on the IO scheduler and observed on the
     * main thread, with results handed to an MMRequestObserver that wraps callback.
     */
    private fun <T> request(ob: Observable<ResponseBean<T>>, callback: RequestCallBack<in T>) {
        val app = Utils.getApp()
        // The check happens before subscription, so when offline the retrofit call built by the
        // caller is never executed.
        if(!hasNetwork(app)){
            return callback.onError(MsgException("500","当前网络不可用，请检查网络设置！"))
        }
        // subscribeOn moves the network work off the caller's thread, and observeOn makes
        // MMRequestObserver, and so the callback, run on the Android main thread.
        ob.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MMRequestObserver(callback))

    }

    /**
     * Re-reads the cached user from disk. It has to be called after the user_entity entry is
     * written or cleared, because entity is otherwise read only once; if the lookup yields null,
     * authenticated calls stop at checkEntity.
     */
    fun resetEntity() {
        entity = CacheDiskUtils.getInstance().getSerializable("user_entity") as LoginBean?
    }
}
