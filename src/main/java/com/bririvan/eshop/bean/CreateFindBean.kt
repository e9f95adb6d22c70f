package com.bririvan.eshop.bean

/** A picture slot of the post editor: itemType 1 = picture at path, 2 = the "add" slot. */
data class CreateFindBean(var itemType: Int, var path: String)
