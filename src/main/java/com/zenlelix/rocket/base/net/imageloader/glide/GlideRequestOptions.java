/*
 * Extends Glide's RequestOptions so the setters overridden here return GlideRequestOptions, mostly
 * by casting what the superclass returns. GlideRequests.setRequestOptions turns any other
 * RequestOptions into this type through apply, so options handed to the manager arrive as this
 * class. Setters that are not overridden keep the superclass return type, which ends a typed
 * chain.
 */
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
     * Unlike the other overrides, this one ignores what super.lock() returns and always hands back
     * this instance.
     */
    @NonNull
    @Override
    public GlideRequestOptions lock() {
        // Called for its effect on this object's state. Only the returned value is dropped.
        super.lock();
        return this;
    }

    /**
     * The casts in this and the following overrides hold only if the superclass returns this
     * object or another object of the same class.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions optionalCenterCrop() {
        return (GlideRequestOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions) super.optionalFitCenter();
    }

    /**
     * The cast requires super.clone() to yield an instance of this class, so a copied options
     * object keeps the chaining type.
     */
    @CheckResult
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions onlyRetrieveFromCache(boolean value) {
        return (GlideRequestOptions) super.onlyRetrieveFromCache(value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions error(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.error(resourceId);
    }

    @NonNull
    @Override
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions) super.autoClone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions placeholder(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions skipMemoryCache(boolean flag) {
        return (GlideRequestOptions) super.skipMemoryCache(flag);
    }

    /**
     * Width and height reach the superclass as given, and this class checks no bound.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions override(int width, int height) {
        return (GlideRequestOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (GlideRequestOptions) super.signature(signature);
    }

    /**
     * Y links value to the option's type, so the compiler rejects a value of another type.
     */
    @CheckResult
    @NonNull
    @Override
    public <Y> GlideRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> option,
                                                     @NonNull Y value) {
        return (GlideRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions decode(@NonNull Class<?> decodeClass) {
        return (GlideRequestOptions) super.decode(decodeClass);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.downsample(strategy);
    }

    /**
     * Only the single Bitmap transformation form is overridden. Other transform overloads return
     * the superclass type.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequestOptions) super.transform(transformation);
    }

    /**
     * GlideRequests calls this on a fresh instance to copy a plain RequestOptions, and the cast
     * gives the merged result this type.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
        return (GlideRequestOptions) super.apply(o);
    }

}
