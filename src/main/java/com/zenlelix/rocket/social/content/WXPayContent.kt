/*
 * Payment payload that implements PayableContent rather than extending BaseShareContent. It holds
 * eleven fields: seven have public getters with private setters, and four are fully private.
 * equals and hashCode both cover all eleven in matching order, so two instances are equal only
 * when every field, including the private ones, agrees.
 */
package com.zenlelix.rocket.social.content

class WXPayContent : PayableContent {

    var appid: String? = null
        private set

    /**
     * params, outTradeNo and orderNumber have no accessors, yet they still take part in equals,
     * hashCode and toString.
     */
    private var params: String? = null
    private var outTradeNo: String? = null
    var nonceStr: String? = null
        private set
    var packageValue: String? = null
        private set
    var partnerId: String? = null
        private set
    var prepayId: String? = null
        private set
    var timestamp: String? = null
        private set
    private var orderNumber: String? = null
    var sign: String? = null
        private set
    /**
     * submitPayType defaults to 0 and, being an Int, is added to the hash directly without a null
     * check.
     */
    private var submitPayType: Int = 0

    /**
     * Other types, including other PayableContent implementations, fall to the inherited identity
     * check and so compare unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is WXPayContent) {
            return super.equals(other)
        }

        return (this.params == other.params) && this.appid == other.appid && this.outTradeNo == other.outTradeNo && this.nonceStr == other.nonceStr && this.packageValue == other.packageValue && this.partnerId == other.partnerId && this.prepayId == other.prepayId && this.timestamp == other.timestamp && this.orderNumber == other.orderNumber && this.sign == other.sign && this.submitPayType == other.submitPayType
    }

    override fun hashCode(): Int {
        var result = this.params?.hashCode() ?: 0
        result = 31 * result + (this.appid?.hashCode() ?: 0)
        result = 31 * result + (this.outTradeNo?.hashCode() ?: 0)
        result = 31 * result + (this.nonceStr?.hashCode() ?: 0)
        result = 31 * result + (this.packageValue?.hashCode() ?: 0)
        result = 31 * result + (this.partnerId?.hashCode() ?: 0)
        result = 31 * result + (this.prepayId?.hashCode() ?: 0)
        result = 31 * result + (this.timestamp?.hashCode() ?: 0)
        result = 31 * result + (this.orderNumber?.hashCode() ?: 0)
        result = 31 * result + (this.sign?.hashCode() ?: 0)
        result = 31 * result + this.submitPayType
        return result
    }

    /**
     * Some labels differ from the property names: outTradeNo prints as out_trade_no, nonceStr as
     * noncestr, packageValue as packageX, partnerId as partnerid and prepayId as prepayid.
     */
    override fun toString(): String {
        return "WXPayContent(params=" + this.params + ", appid=" + this.appid + ", out_trade_no=" + this.outTradeNo + ", noncestr=" + this.nonceStr + ", packageX=" + this.packageValue + ", partnerid=" + this.partnerId + ", prepayid=" + this.prepayId + ", timestamp=" + this.timestamp + ", orderNumber=" + this.orderNumber + ", sign=" + this.sign + ", submitPayType=" + this.submitPayType + ")"
    }
}
