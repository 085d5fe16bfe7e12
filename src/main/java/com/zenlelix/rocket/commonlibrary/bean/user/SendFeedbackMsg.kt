/*
 * Carries one feedback submission as a serializable value. Its defaults are empty strings and an
 * empty image list, and it compares, hashes and prints by all four fields.
 */
package com.zenlelix.rocket.commonlibrary.bean.user

import kotlinx.serialization.Serializable

@Serializable
class SendFeedbackMsg(
    val type: String = "",
    val des: String = "",
    val contact: String = "",
    val image: ArrayList<String> = ArrayList(),
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is SendFeedbackMsg) return false
        return type == other.type &&
                des == other.des &&
                contact == other.contact &&
                image == other.image
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + des.hashCode()
        result = 31 * result + contact.hashCode()
        // ArrayList equality and hash follow element order, so the same images in a different
        // order give an unequal message.
        result = 31 * result + image.hashCode()
        return result
    }

    override fun toString(): String {
        return "SendFeedbackMsg(type=$type, des=$des, contact=$contact, image=$image)"
    }
}
