package com.zenlelix.rocket.social.model

/**
 * Every callback receives this value, so one listener can tell which platform answered.
 */
enum class PlatformType {
    WECHAT,             //微信好友
    WECHAT_CIRCLE,      //微信朋友圈
    QQ,                 //QQ好友
    QQ_ZONE,            //QQ空间
    SINA_WEIBO,         //新浪微博
}
