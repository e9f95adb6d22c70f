package com.bririvan.eshop.bean

/** A province of assets/citys.json with its cities and areas. */
data class CitysBean(var provinceid: String, var province: String, var city: List<CityBean>) {

    data class CityBean(var cityid: String, var city: String, var area: List<AreaBean>?)

    data class AreaBean(var areaid: String, var area: String)
}
