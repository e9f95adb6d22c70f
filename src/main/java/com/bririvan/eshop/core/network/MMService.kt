/*
 * Declares the shop's backend calls as Retrofit methods. Each one posts a caller-built RequestBody
 * to the same relative path "api.php" under the client's base URL, so the path alone never tells
 * the calls apart. A RequestBody parameter is sent as-is, without a converter. Every method except
 * seckillOrder returns an Observable of ResponseBean whose data type varies per call.
 * MMClient.mmService supplies the implementation and MMRequestObserver checks status before using
 * data. The adapter is created without a scheduler, so each request runs on the subscribing thread
 * and is sent again on every subscription.
 */
package com.bririvan.eshop.core.network

import com.bririvan.eshop.core.bean.AddressListBean
import com.bririvan.eshop.core.bean.BalanceBean
import com.bririvan.eshop.core.bean.BankBean
import com.bririvan.eshop.core.bean.BannerBean
import com.bririvan.eshop.core.bean.CashDetailsBean
import com.bririvan.eshop.core.bean.CommentBean
import com.bririvan.eshop.core.bean.CouponsListBean
import com.bririvan.eshop.core.bean.CreateOrderSuccessBean
import com.bririvan.eshop.core.bean.FeedBackBean
import com.bririvan.eshop.core.bean.FindBean
import com.bririvan.eshop.core.bean.FiveOneBean
import com.bririvan.eshop.core.bean.FiveOneNumBean
import com.bririvan.eshop.core.bean.FristKindBean
import com.bririvan.eshop.core.bean.GetUserPayMomentBean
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
import com.bririvan.eshop.core.bean.OrderListBean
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
import com.bririvan.eshop.core.bean.ShopcarBean
import com.bririvan.eshop.core.bean.SmartParseBean
import com.bririvan.eshop.core.bean.SpeciaBean
import com.bririvan.eshop.core.bean.SpecialBean
import com.bririvan.eshop.core.bean.StartAdBean
import com.bririvan.eshop.core.bean.UserLevelBean
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface MMService {
    /**
     * Data is a read-only List, so callers that need to edit the categories must copy it first.
     */
    @POST("api.php")
    fun getAllCategoryList(@Body body: RequestBody): Observable<ResponseBean<List<FristKindBean>>>

    /**
     * Data is a list of StartAdBean, and taking its first entry without checking the size would
     * throw on an empty list.
     */
    @POST("api.php")
    fun startAd(@Body body: RequestBody): Observable<ResponseBean<List<StartAdBean>>>

    /**
     * checkToken and updateToken share the bare String data shape. Success or failure is decided
     * by status in MMRequestObserver, not by the string itself.
     */
    @POST("api.php")
    fun checkToken(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun updateToken(@Body body: RequestBody): Observable<ResponseBean<String>>

    /**
     * sendCode and loginCode also return bare String data, so a caller gets the server text and
     * message rather than a typed object.
     */
    @POST("api.php")
    fun sendCode(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun loginCode(@Body body: RequestBody): Observable<ResponseBean<String>>

    /**
     * register and loginPsw wrap LoginBean in a List. A caller reading one user takes an element
     * and must handle an empty list.
     */
    @POST("api.php")
    fun register(@Body body: RequestBody): Observable<ResponseBean<List<LoginBean>>>

    @POST("api.php")
    fun loginPsw(@Body body: RequestBody): Observable<ResponseBean<List<LoginBean>>>

    @POST("api.php")
    fun resetPsw(@Body body: RequestBody): Observable<ResponseBean<String>>

    /**
     * search yields one SearchResultBean object rather than a list.
     */
    @POST("api.php")
    fun search(@Body body: RequestBody): Observable<ResponseBean<SearchResultBean>>

    /**
     * The two seckill reads differ in shape: getSeckillId yields a list of SeckillIdBean, while
     * getSeckillGoods yields a single SeckillBean.
     */
    @POST("api.php")
    fun getSeckillId(@Body body: RequestBody): Observable<ResponseBean<List<SeckillIdBean>>>

    @POST("api.php")
    fun getSeckillGoods(@Body body: RequestBody): Observable<ResponseBean<SeckillBean>>

    @POST("api.php")
    fun getHomeGoods(@Body body: RequestBody): Observable<ResponseBean<HomeGoodsBean>>

    /**
     * The data is declared as a concrete ArrayList, as in geiFindList, so the result can be passed
     * to code that requires that class.
     */
    @POST("api.php")
    fun getBanner(@Body body: RequestBody): Observable<ResponseBean<ArrayList<BannerBean>>>

    @POST("api.php")
    fun setSeckillRemind(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun getGoodsDetails(@Body body: RequestBody): Observable<ResponseBean<GoodsDetailsBean>>

    @POST("api.php")
    fun updateGoods(@Body body: RequestBody): Observable<ResponseBean<String>>

    /**
     * Among the cart calls, only addShopcar returns a typed object. deleteShopcar and
     * updateShopNum return bare String data.
     */
    @POST("api.php")
    fun addShopcar(@Body body: RequestBody): Observable<ResponseBean<ShopAddSuccessBean>>

    /**
     * Declared as a MutableList, so the caller can add to or remove from the returned cart list in
     * place.
     */
    @POST("api.php")
    fun queryShopCar(@Body body: RequestBody): Observable<ResponseBean<MutableList<ShopcarBean>>>

    @POST("api.php")
    fun deleteShopcar(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun updateShopNum(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun getMessageKind(@Body body: RequestBody): Observable<ResponseBean<MessageKindBean>>

    /**
     * Messages of one type arrive as a MutableList of MessageDetailsBean, while getMessageKind
     * returns a single MessageKindBean.
     */
    @POST("api.php")
    fun getMessageByMessageType(@Body body: RequestBody): Observable<ResponseBean<MutableList<MessageDetailsBean>>>

    @POST("api.php")
    fun getUserLevelInfo(@Body body: RequestBody): Observable<ResponseBean<UserLevelBean>>

    @POST("api.php")
    fun getUserUpgradeOrderInfo(@Body body: RequestBody): Observable<ResponseBean<MutableList<GiftHistoryBean>>>

    @POST("api.php")
    fun getGift(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun getReadStatus(@Body body: RequestBody): Observable<ResponseBean<ReadStatusBean>>

    @POST("api.php")
    fun getInviteNum(@Body body: RequestBody): Observable<ResponseBean<FiveOneNumBean>>

    @POST("api.php")
    fun getInviteRecord(@Body body: RequestBody): Observable<ResponseBean<InviteRecordBean>>

    @POST("api.php")
    fun getGroupList(@Body body: RequestBody): Observable<ResponseBean<MutableList<FiveOneBean>>>

    @POST("api.php")
    fun shopCount(@Body body: RequestBody): Observable<ResponseBean<ShopCountBean>>

    /**
     * The refund calls split by shape. refundNoDispatch, setLogistics, refundDispatched and
     * cancelRefund return String data, while queryLogistics and refundDetails return typed beans.
     */
    @POST("api.php")
    fun refundNoDispatch(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun queryLogistics(@Body body: RequestBody): Observable<ResponseBean<LogisticsBean>>

    @POST("api.php")
    fun setLogistics(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun refundDispatched(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun refundDetails(@Body body: RequestBody): Observable<ResponseBean<RefundDetailsBean>>

    @POST("api.php")
    fun cancelRefund(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun getCommentList(@Body body: RequestBody): Observable<ResponseBean<MutableList<CommentBean>>>

    @POST("api.php")
    fun commitComment(@Body body: RequestBody): Observable<ResponseBean<String>>


    @POST("api.php")
    fun getLogisticsCompany(@Body body: RequestBody): Observable<ResponseBean<MutableList<LogisticsCompanyBean>>>

    @POST("api.php")
    fun commitFeedBack(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun queryFeedBack(@Body body: RequestBody): Observable<ResponseBean<MutableList<FeedBackBean>>>


    /**
     * getOrderList returns a MutableList of OrderListBean, and orderDetails returns one
     * OrderDetailsBean.
     */
    @POST("api.php")
    fun getOrderList(@Body body: RequestBody): Observable<ResponseBean<MutableList<OrderListBean>>>

    @POST("api.php")
    fun orderDetails(@Body body: RequestBody): Observable<ResponseBean<OrderDetailsBean>>


    /**
     * getForward yields SpecialBean, while getForward_1 yields SpeciaBean. These are two distinct
     * imported types, so their results are not interchangeable.
     */
    @POST("api.php")
    fun getForward(@Body body: RequestBody): Observable<ResponseBean<SpecialBean>>

    @POST("api.php")
    fun getBalance(@Body body: RequestBody): Observable<ResponseBean<BalanceBean>>

    @POST("api.php")
    fun getPayMomentList(@Body body: RequestBody): Observable<ResponseBean<MutableList<GetUserPayMomentBean>>>

    @POST("api.php")
    fun queryCashDeatils(@Body body: RequestBody): Observable<ResponseBean<MutableList<CashDetailsBean>>>

    @POST("api.php")
    fun queryCoupons(@Body body: RequestBody): Observable<ResponseBean<MutableList<CouponsListBean>>>

    @POST("api.php")
    fun getCash(@Body body: RequestBody): Observable<ResponseBean<String>>

    /**
     * The token for that upload service comes back as bare String data, like the other
     * String-typed calls.
     */
    @POST("api.php")
    fun getQiniuyunToken(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun findCount(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun geiFindList(@Body body: RequestBody): Observable<ResponseBean<ArrayList<FindBean>>>

    @POST("api.php")
    fun getQrcode(@Body body: RequestBody): Observable<ResponseBean<QRcodeBean>>

    @POST("api.php")
    fun smartParseAddress(@Body body: RequestBody): Observable<ResponseBean<SmartParseBean>>

    @POST("api.php")
    fun queryBankList(@Body body: RequestBody): Observable<ResponseBean<MutableList<BankBean>>>


    /**
     * Shares SpeciaBean with getForward_1, so one result handler can serve both calls.
     */
    @POST("api.php")
    fun getOnSellGoodsListByCategoryId(@Body body: RequestBody): Observable<ResponseBean<SpeciaBean>>

    @POST("api.php")
    fun getForward_1(@Body body: RequestBody): Observable<ResponseBean<SpeciaBean>>

    @POST("api.php")
    fun getMaterial(@Body body: RequestBody): Observable<ResponseBean<MutableList<MaterialBean>>>

    @POST("api.php")
    fun makesureOrder(@Body body: RequestBody): Observable<ResponseBean<String>>

    /**
     * createTempOrder and preSeckillOrder both return PreOrderBean, so one pre-order handler can
     * serve either path.
     */
    @POST("api.php")
    fun createTempOrder(@Body body: RequestBody): Observable<ResponseBean<PreOrderBean>>

    @POST("api.php")
    fun getAddressList(@Body body: RequestBody): Observable<ResponseBean<MutableList<AddressListBean>>>

    /**
     * createOrder, getVIP and getRePayInfo all return CreateOrderSuccessBean, whose nested
     * UnifiedBean is the data type of seckillOrder.
     */
    @POST("api.php")
    fun createOrder(@Body body: RequestBody): Observable<ResponseBean<CreateOrderSuccessBean>>

    /**
     * The only method returning a Call, so the RxJava adapter is not involved and
     * MMRequestObserver cannot consume it. The request is sent only on execute() or enqueue(), one
     * Call instance runs once (clone it to retry), and the caller must check status itself.
     */
    @POST("api.php")
    fun seckillOrder(@Body body: RequestBody): Call<ResponseBean<CreateOrderSuccessBean.UnifiedBean>>

    @POST("api.php")
    fun getShopList(@Body body: RequestBody): Observable<ResponseBean<ShopGoodsBean>>

    @POST("api.php")
    fun getVIP(@Body body: RequestBody): Observable<ResponseBean<CreateOrderSuccessBean>>

    @POST("api.php")
    fun preSeckillOrder(@Body body: RequestBody): Observable<ResponseBean<PreOrderBean>>

    @POST("api.php")
    fun getRePayInfo(@Body body: RequestBody): Observable<ResponseBean<CreateOrderSuccessBean>>

    /**
     * Paying from balance returns only String data. The outcome is carried by status and message.
     */
    @POST("api.php")
    fun payUseBlance(@Body body: RequestBody): Observable<ResponseBean<String>>


    /**
     * The phone, password and profile updates through changePsw all return bare String data.
     */
    @POST("api.php")
    fun changePhone(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun getChangePhoneCode(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun setDealPsw(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun sendDealPsw(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun updateAvatar(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun updateUserInfo(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun changePsw(@Body body: RequestBody): Observable<ResponseBean<String>>


    /**
     * Address writes return String data, while the address list itself comes from getAddressList
     * as a MutableList.
     */
    @POST("api.php")
    fun addAddress(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun setDefultAddress(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun deleteAddress(@Body body: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun changeAddress(@Body requestBody: RequestBody): Observable<ResponseBean<String>>


    @POST("api.php")
    fun changeUsername(@Body requestBody: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun changeGender(@Body requestBody: RequestBody): Observable<ResponseBean<String>>

    @POST("api.php")
    fun changeBirth(@Body requestBody: RequestBody): Observable<ResponseBean<String>>

    /**
     * Same LoginBean payload as register and loginPsw, but typed as MutableList. A MutableList is
     * also a List, so code written for those results accepts it.
     */
    @POST("api.php")
    fun login( @Body requestBody: RequestBody): Observable<ResponseBean<MutableList<LoginBean>>>


    /**
     * addShop returns String data, unlike addShopcar, which returns ShopAddSuccessBean.
     */
    @POST("api.php")
    fun addShop(@Body body: RequestBody): Observable<ResponseBean<String>>


}
