// Stand-in for XUpdate's parser interface (see com/xuexiang/xupdate/XUpdate.kt).
package com.xuexiang.xupdate.proxy

import com.xuexiang.xupdate.entity.UpdateEntity

interface IUpdateParser {
    fun parseJson(json: String?): UpdateEntity
}
