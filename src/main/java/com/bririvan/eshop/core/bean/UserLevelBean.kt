package com.bririvan.eshop.core.bean

/** Member/getUserLevelInfo: no field is read. */
class UserLevelBean
