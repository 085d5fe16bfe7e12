/*
 * Scale and crop modes for a request; CenterCrop unless circleCrop() is called.
 */
package com.zenlelix.rocket.base.image

/**
 * 图片缩放类型
 */
enum class ImageScaleType {
    CenterCrop,
    FitCenter,
    CenterInside,
    CircleCrop,
    NoScaleType,
}
