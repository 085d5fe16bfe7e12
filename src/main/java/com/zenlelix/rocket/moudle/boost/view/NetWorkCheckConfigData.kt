package com.zenlelix.rocket.moudle.boost.view

import com.blankj.utilcode.util.ColorUtils
import com.zenlelix.rocket.moudle.boost.R

/**
 * 一些关于[NetworkCheckEditor]的变量（颜色、半径、位置信息等等）
 */
data class NetWorkCheckConfigData(
    /**
     * [NetworkCheckEditor]的真实画布背景色，由于[NetworkCheckEditor]有阴影，所以下面两个属性不是同一个颜色
     */
    val editorBgColor: Int = ColorUtils.getColor(R.color.GB_Extension_ShadowBackground_White_2),

    /**
     * [NetworkCheckEditor]的view的背景色，由于[NetworkCheckEditor]有阴影，所以下面两个属性不是同一个颜色
     */
    val viewBgColor: Int = ColorUtils.getColor(R.color.GB_Extension_ShadowBackground_White_2),

    /**
     * 三条线可用时候的颜色
     */
    val defaultAvailableLineColor: Int = ColorUtils.getColor(R.color.GB_Gray_06),

    /**
     * 三条线不可用时候的颜色
     */
    val defaultUnAvailableLineColor: Int = ColorUtils.getColor(R.color.GB_Popup),

    /**
     * 三条线错误时候的颜色
     */
    val errorLineColor: Int = ColorUtils.getColor(R.color.GB_Primary_Red),

    /**
     * 顶部蓝色小球的最新颜色
     */
    var topMovePointColor: Int = ColorUtils.getColor(R.color.GB_Primary_TapBlue),

    /**
     * 底部蓝色小球的最新颜色
     */
    var bottomMovePointColor: Int = ColorUtils.getColor(R.color.GB_Blue_Highlight),

    /**
     * 顶部蓝色小球静止时候的淡色
     */
    var topMovePointBGColor: Int = ColorUtils.getColor(R.color.GB_Primary_TapBlue_20),

    /**
     * 底部蓝色小球静止时候的淡色
     */
    var bottomMovePointBGColor: Int = ColorUtils.getColor(R.color.GB_Blue_Highlight_20),

    /**
     * 是否显示顶部小球的拖尾效果
     */
    var isShowTopAnimation: Boolean = true,

    /**
     * 是否显示底部小球的拖尾效果
     */
    var isShowBottomAnimation: Boolean = true,

    /**
     * CoordinatorLayout behavior的偏移数值
     */
    val frame: Float = 24f,

    /**
     * 两个小球的移动总时间
     */
    val pointMoveDuration: Long = 1500,

    /**
     * 线条上暗示图标初始小动画缩放的最大数值
     */
    val iconMaxScale: Float = 1.05f,

    /**
     * 线条上暗示图标初始小动画缩放的最小数值
     */
    val iconMinScale: Float = 0.95f,

    /**
     * 顶部和底部小球拖尾效果的最小距离，dp
     */
    val pointMinScale: Float = 0f,

    /**
     * 顶部和底部小球拖尾效果的最大的距离，dp
     */
    val pointMaxScale: Float = 1.5f,

    /**
     * 顶部和底部小球的最大透明度
     */
    val pointMaxAlpha: Int = 255,

    /**
     * 三条线的粗细，dp
     */
    val strokeWidth: Int = 2,

    /**
     * 顶部和底部小球的半径
     */
    val radius: Int = 5,

    /**
     * 延迟值的竖线的顶部和底部连线的距离
     */
    val horizontalLineYOffset: Int = 4,

    /**
     * 顶部和底部小球到最大或者最小会有一个小动画，这里是动画时间
     */
    val animatorDuration: Long = 100,

    /**
     * 暂时没用
     */
    var horizontalPadding: Float = com.zenlelix.rocket.commonlibrary.booster.SystemUtils.dpToPx(5),

    /**
     * 暂时没用
     */
    var verticalPadding: Float = com.zenlelix.rocket.commonlibrary.booster.SystemUtils.dpToPx(5),

    /**
     * 暂时没用
     */
    val horizontalIconLineDistance: Int = 4,

    /**
     * 暂时没用
     */
    val verticalIconLineDistance: Int = 4,

    /**
     * 根据接口获取的路由器延迟值
     */
    var wifiRouterDelay: Int = 0,

    /**
     * 根据接口获取的WiFi到公网延迟值
     */
    var wifiRouter2ServerDelay: Int = 0,

    /**
     * 根据接口获取的基站延迟值
     */
    var cellularStationDelay: Int = 0,

    /**
     * 根据接口获取的基站到公网延迟值
     */
    var cellularStation2ServerDelay: Int = 0,

    /**
     * 判断延迟波动红色的值
     */
    val delayThreshold: Int = 100,

    /**
     * 暂时没用
     */
    val delayBorderHeight: Float = com.zenlelix.rocket.commonlibrary.booster.SystemUtils.dpToPx(18),

    /**
     * 暂时没用
     */
    val delayBorderInnerPadding: Float = com.zenlelix.rocket.commonlibrary.booster.SystemUtils.dpToPx(6),

    /**
     * 延迟值的竖线的顶部和底部连线的最佳位置
     */
    val textOffsetLineY: Float = com.zenlelix.rocket.commonlibrary.booster.SystemUtils.dpToPx(4),

    /**
     * 判断三个线条都是红色的极限值
     */
    val totalDelayThreshold: Double = 460.0,

    /**
     * 配置感叹号，动态换图标的延迟值
     */
    var animationDelay: Long = 300
)
