/*
 * Serializable data holder for an edited title, content and path list, plus a chosen item's title,
 * image and id.
 */
package com.bririvan.eshop.bean

import java.io.Serializable
import java.util.ArrayList

data class EditSavedBean(var title:String,var content:String,val path:ArrayList<String>,var chooseTitle:String,var chooseImg:String,var chooseId:String):Serializable {
}
