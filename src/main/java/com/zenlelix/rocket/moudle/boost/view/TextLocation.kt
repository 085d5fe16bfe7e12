package com.zenlelix.rocket.moudle.boost.view

import android.graphics.PointF

//自定义Text配置存储数据
data class TextLocation constructor(
    val titlePointF: PointF,
    var leftDescPointF: PointF? = null,
    var rightDescPointF: PointF? = null,
    var needWrap: Boolean = false //是否需要换行
)
