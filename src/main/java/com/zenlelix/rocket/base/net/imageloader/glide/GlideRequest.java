/*
 * Extends Glide's RequestBuilder so each option call in a chain keeps the GlideRequest type,
 * either by casting what the superclass method returns or by calling it and returning this. All
 * option and model state lives in the superclass, and each method here only forwards to it. Some
 * methods give a superclass call another name, such as fitCenterOnly for fitCenter or loadString
 * for load(String).
 */
package com.zenlelix.rocket.base.net.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Glide request builder whose chained calls return this type.
 */
public class GlideRequest<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private. Builders are created by GlideRequests.as(Class) in this package.
     */
    GlideRequest(@NonNull com.bumptech.glide.Glide glide,
                                         @NonNull com.bumptech.glide.RequestManager requestManager,
                                         @NonNull Class<TranscodeType> transcodeClass,
                                         @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * withNoTransition() is typed to TranscodeType so that it fits transition's bound for whatever
     * resource type this builder loads.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> noTransition() {
        // These named methods forward to the superclass methods and cast the result, so chaining
        // keeps this type.
        return (GlideRequest<TranscodeType>) super.transition(GenericTransitionOptions.<TranscodeType>withNoTransition());
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> dontAnimate() {
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    /**
     * The inherited fitCenter() can still be called, but it returns the superclass's declared
     * type, so chaining past it loses GlideRequest. This name keeps that type.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> fitCenterOnly() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    /**
     * Follows the same pattern for centerCrop(), as circleCropOnly below does for circleCrop().
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> centerCropOnly() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> circleCropOnly() {
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }


    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean value) {
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(value);
    }

    /**
     * Only the drawable resource id form of error is overridden here. Other error overloads
     * inherited from the superclass return its declared type.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> error(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    /**
     * The cast relies on super.clone() producing an object of this runtime class, so a copied
     * builder keeps its chaining type.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> listener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        // Forwards to super.listener, while addListener below forwards to super.addListener. They
        // are different superclass methods with the same argument type.
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        // Uses super.thumbnail(float), not the super.sizeMultiplier(float) that sizeMultiplier uses,
        // and returns this instead of super's result.
        super.thumbnail(sizeMultiplier);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> priority(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int resourceId) {
        // As with error, only the resource id form of placeholder is overridden.
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(flag);
    }

    /**
     * Width and height pass to the superclass unchanged, and no bound is checked here.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> override(int width, int height) {
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (GlideRequest<TranscodeType>) super.signature(signature);
    }

    /**
     * The shared Y ties the value's type to the option's, so a mismatched option and value fail to
     * compile.
     */
    @NonNull
    @Override
    @CheckResult
    public <Y> GlideRequest<TranscodeType> set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> decode(@NonNull Class<?> decodeClass) {
        return (GlideRequest<TranscodeType>) super.decode(decodeClass);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    /**
     * Takes one Bitmap transformation. Transform overloads not overridden here keep the superclass
     * return type.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    /**
     * Accepts any BaseRequestOptions, including a GlideRequestOptions built in this package.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
        return (GlideRequest<TranscodeType>) super.apply(o);
    }

    /**
     * Returns this whatever super.transition returns. noTransition calls super.transition
     * directly, so it does not pass through this method.
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?,? super TranscodeType> transitionOptions) {
        super.transition(transitionOptions);
        return this;
    }

    /**
     * Returns this rather than casting what super.addListener returns.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> addListener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        super.addListener(listener);
        return this;
    }

    /**
     * An argument whose static type is Object reaches super.load(Object). The typed loaders below
     * pick narrower superclass overloads.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        super.load(model);
        return this;
    }

    /**
     * For an argument typed Drawable, Java picks this overload over load(Object), and the result
     * is cast rather than replaced by this.
     */
    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> load(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> loadString(@Nullable String string) {
        // The string and URI loaders both return this and ignore the builder that super.load returns.
        super.load(string);
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> loadUri(@Nullable Uri uri) {
        super.load(uri);
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> loadResourceId(@DrawableRes @RawRes @Nullable Integer resourceId) {
        // A boxed Integer selects super.load(Integer), never an int overload, because
        // Java picks an overload without unboxing first when one applies. A null id reaches super
        // as null.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }
}
