package com.zenlelix.rocket.base.di

import com.zenlelix.rocket.base.image.ImageLoadStrategy
import com.zenlelix.rocket.base.image.ImageLoader
import com.zenlelix.rocket.base.net.imageloader.glide.GlideImageLoader
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

val repositoryModule = Kodein.Module("kodein_module_repository") {
    // Every image request goes through Glide.
    bind<ImageLoadStrategy>() with singleton {
        GlideImageLoader()
    }
    bind<ImageLoader>() with singleton {
        ImageLoader(instance())
    }
}
