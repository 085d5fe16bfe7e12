package com.zenlelix.rocket.social.model

/**
 * Selects the kind of request an OperationBean describes.
 */
enum class OperationType {
    PAY,    //支付
    AUTH,   //授权
    SHARE,  //分享
}
