package com.zenlelix.rocket.base.net.imageloader.glide;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Glide request options whose chained calls return this type.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable{
    /**
     * Unlike the other overrides, this one ignores what super.H() returns and always hands back
     * this instance.
     */
    @NonNull
    @Override
    public GlideRequestOptions H() {
        super.H();
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions I() {
        // Each override below only narrows the return type by casting super's result. A result of
        // any other type throws ClassCastException.
        return (GlideRequestOptions) super.I();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions J() {
        return (GlideRequestOptions) super.J();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions K() {
        return (GlideRequestOptions) super.K();
    }

    @CheckResult
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions b(boolean value) {
        return (GlideRequestOptions) super.b(value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions b(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.b(resourceId);
    }

    @NonNull
    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The 0.0 to 1.0 range is only an annotation checked by lint. Nothing here rejects other
        // values at runtime.
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull com.zenlelix.rocket.base.image.DiskCacheStrategy strategy) {
        // The strategy type is com.zenlelix.rocket.base.image.DiskCacheStrategy, not Glide's own
        // class of that name.
        return (GlideRequestOptions) super.a(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull com.bumptech.glide.load.g_2 signature) {
        return (GlideRequestOptions) super.a(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideRequestOptions a(@NonNull com.bumptech.glide.load.Option<Y> option,
                                                     @NonNull Y value) {
        // Y ties the value's type to the option's type, so a mismatched value fails at compile
        // time.
        return (GlideRequestOptions) super.a(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull Class<?> decodeClass) {
        return (GlideRequestOptions) super.a(decodeClass);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions a(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
        // GlideRequests passes plain RequestOptions through here on a new instance, so the options
        // it stores are of this type.
        return (GlideRequestOptions) super.a(o);
    }

}
