/*
 * Carries one node's area, place, ping and speed labels, and crosses Android parcels as one JSON
 * string. writeToParcel turns the whole bean into JSON with GsonUtils. The Parcel constructor
 * reads that string back and hands it to the String constructor, which parses it and copies each
 * field into a default-built instance. equals and hashCode use the same ten fields.
 */
package com.zenlelix.rocket.commonlibrary.bean.node

import android.os.Parcel
import android.os.Parcelable
import com.blankj.utilcode.util.GsonUtils
import kotlinx.serialization.Serializable

/**
    * 节点Bean 即线路Bean
    * @param area 区域id
    * @param country 国家代码
    * @param city 城市代码
    * @param location 国家城市位置
    * @param ping ping值
    * @param blackHouse 黑暗黑
    * @param highSpeed 高速
    * @param download 下载
    */
@Serializable
class NodeBean(
    private var nodeId: Long= 0,
    private var area:String= "",
    private var country:String= "",
    private var city: String ="" ,
    private var location: NodeLocation?= null,
    private var ping: String= "",
    private var blackHouse: String = "",
    private var highSpeed: String = "",
    private var download: String = "",
    @Transient
    private var delay :Int?=null
) : Parcelable {

    /**
     * Parses the argument as the JSON of a whole NodeBean; a null argument keeps every default.
     */
    constructor(areaId: String?) : this() {
        if (areaId != null) {
            // A constructor cannot return the parsed instance, so its fields are copied one by
            // one, and a new field must be copied here too.
            val nodeBean=GsonUtils.fromJson(areaId, NodeBean::class.java)
            nodeId= nodeBean.nodeId
            area= nodeBean.area
            country=nodeBean.country
            city=nodeBean.city
            location=nodeBean.location
            ping=nodeBean.ping
            blackHouse=nodeBean.blackHouse
            highSpeed=nodeBean.highSpeed
            download=nodeBean.download
            delay=nodeBean.delay
        }
    }

    /**
     * Mirrors writeToParcel, which writes exactly one string; a null read gives a default bean.
     */
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(GsonUtils.toJson(this))
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it as this class's Parcelable creator.
     */
    companion object CREATOR : Parcelable.Creator<NodeBean> {
        override fun createFromParcel(parcel: Parcel): NodeBean {
            return NodeBean(parcel)
        }

        override fun newArray(size: Int): Array<NodeBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Every field is compared, delay included, so beans that differ only in delay are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NodeBean) return false

        if (nodeId != other.nodeId) return false
        if (area != other.area) return false
        if (country != other.country) return false
        if (city != other.city) return false
        if (location != other.location) return false
        if (ping != other.ping) return false
        if (blackHouse != other.blackHouse) return false
        if (highSpeed != other.highSpeed) return false
        if (download != other.download) return false
        if (delay != other.delay) return false

        return true
    }

    /**
     * Mixes the same fields as equals, in the same order, with the 31 multiplier; a null location
     * or delay counts as 0.
     */
    override fun hashCode(): Int {
        var result = nodeId.hashCode()
        result = 31 * result + area.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + ping.hashCode()
        result = 31 * result + blackHouse.hashCode()
        result = 31 * result + highSpeed.hashCode()
        result = 31 * result + download.hashCode()
        result = 31 * result + (delay?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NodeBean(nodeId=$nodeId, area=$area, country=$country, city=$city, location=$location, ping=$ping, blackHouse=$blackHouse, highSpeed=$highSpeed, download=$download, delay=$delay)"
    }


}
