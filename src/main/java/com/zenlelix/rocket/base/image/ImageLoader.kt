/*
 * Forwards each load request unchanged to the strategy given at construction.
 */
package com.zenlelix.rocket.base.image

/**
 * 图片加载器
 * <p>使用ImageRequestOptions构建图片加载配置</p>
 */
class ImageLoader(private var strategy: ImageLoadStrategy) {

    fun load(config: ImageRequestOptions) {
        strategy.load(config)
    }
}
