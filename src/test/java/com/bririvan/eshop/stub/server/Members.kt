package com.bririvan.eshop.stub.server

/** Users the server replacement holds as invited by [inviterPhone], as a registration with their invite code would make them. */
fun ShopServer.member(phone: String, nickname: String, inviterPhone: String) = synchronized(shop) {
    // Locks shop so the insert does not interleave with requests the server is answering; the
    // inviter is found by phone, and the new id is returned.
    shop.newUser(phone, "123456", nickname, Shop.find(shop.users, "cellphone", inviterPhone).s("id")).s("id")
}

/** Lists every goods of the members' shops a second time, as if each had been added twice. */
fun ShopServer.shopGoodsTwice() = synchronized(shop) { shop.shopGoods.addAll(shop.shopGoods.toList()) }
