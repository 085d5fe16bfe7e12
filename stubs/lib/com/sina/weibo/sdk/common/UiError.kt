// Stand-in for the Weibo SDK (com.sina.weibo.sdk.common): an error the Weibo app answers with.
package com.sina.weibo.sdk.common

class UiError(@JvmField val errorCode: Int, @JvmField val errorMessage: String?, @JvmField val errorDetail: String?)
