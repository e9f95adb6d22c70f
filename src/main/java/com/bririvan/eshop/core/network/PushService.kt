package com.bririvan.eshop.core.network

import cn.jpush.android.service.JCommonService

/**
 * @ClassName: PushService
 * @PackageName: com.bririvan.eshop.core.network
 * @Description: 推送服务
 */
class PushService : JCommonService() {
}
