package com.taptap.installer

object StringUtils {
    fun contains(text: String?, part: String): Boolean = text?.contains(part, ignoreCase = true) ?: false
}
