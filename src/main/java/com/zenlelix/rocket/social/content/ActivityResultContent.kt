package com.zenlelix.rocket.social.content

import android.content.Intent

/**
 * activity生命周期回调内容
 * @param requestCode requestCode：请求码，即调用startActivityForResult()传递过去的值
 * @param resultCode resultCode: 结果码，结果码用于标识返回数据来自哪个新Activity
 * @param data Data 可以携带数据
 */
data class ActivityResultContent(val requestCode: Int, val resultCode: Int, val data: Intent?) : ShareContent
