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

import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Glide request builder whose chained calls return this type.
 */
public class GlideRequest<TranscodeType> extends com.bumptech.glide.RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private. Builders are created by GlideRequests.a(Class) in this package.
     */
    GlideRequest(@NonNull com.bumptech.glide.Glide glide,
                                         @NonNull com.bumptech.glide.RequestManager requestManager,
                                         @NonNull Class<TranscodeType> transcodeClass,
                                         @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> noTransition() {
        // These named methods forward to single-letter superclass methods and cast the result, so
        // chaining keeps this type.
        return (GlideRequest<TranscodeType>) super.c();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> dontAnimate() {
        return (GlideRequest<TranscodeType>) super.d();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> fitCenterOnly() {
        return (GlideRequest<TranscodeType>) super.e();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> centerCropOnly() {
        return (GlideRequest<TranscodeType>) super.f();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> circleCropOnly() {
        return (GlideRequest<TranscodeType>) super.g();
    }


    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> I() {
        // The cast holds only while super returns this builder or another GlideRequest. Otherwise
        // it throws ClassCastException.
        return (GlideRequest<TranscodeType>) super.I();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> J() {
        return (GlideRequest<TranscodeType>) super.J();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> K() {
        return (GlideRequest<TranscodeType>) super.K();
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> b(boolean value) {
        return (GlideRequest<TranscodeType>) super.b(value);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> b(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.b(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> listener(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        // Forwards to super.b, while a(RequestListener) below forwards to super.a. They are
        // different superclass methods with the same argument type.
        return (GlideRequest<TranscodeType>) super.b(listener);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        // Uses super.b(float), not the super.a(float) that a(float) uses, and returns this instead
        // of super's result.
        super.b(sizeMultiplier);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The 0.0 to 1.0 range is enforced only by lint, not at runtime.
        return (GlideRequest<TranscodeType>) super.a(sizeMultiplier);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull com.zenlelix.rocket.base.image.DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.a(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideRequest<TranscodeType>) super.a(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(@DrawableRes int resourceId) {
        return (GlideRequest<TranscodeType>) super.a(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(boolean flag) {
        return (GlideRequest<TranscodeType>) super.a(flag);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(int width, int height) {
        return (GlideRequest<TranscodeType>) super.a(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull com.bumptech.glide.load.g_2 signature) {
        return (GlideRequest<TranscodeType>) super.a(signature);
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> GlideRequest<TranscodeType> a(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        // Y binds the value type to the option at compile time.
        return (GlideRequest<TranscodeType>) super.a(option, value);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull Class<?> decodeClass) {
        return (GlideRequest<TranscodeType>) super.a(decodeClass);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.a(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.a(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> o) {
        // Any BaseRequestOptions subtype is accepted, and the result is cast back to this builder.
        return (GlideRequest<TranscodeType>) super.a(o);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?,? super TranscodeType> transitionOptions) {
        // Returns this rather than super's result, so no cast is needed.
        super.a(transitionOptions);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        super.a(listener);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable Object model) {
        // A null model is passed on to super unchanged.
        super.a(model);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.a(drawable);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> loadString(@Nullable String string) {
        // The string and URI loaders both return this and ignore the builder that super.a returns.
        super.a(string);
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> loadUri(@Nullable Uri uri) {
        super.a(uri);
        return this;
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> loadResourceId(@DrawableRes @RawRes @Nullable Integer resourceId) {
        // A boxed Integer selects a reference-typed overload of super.a, never a(int), because
        // Java picks an overload without unboxing first when one applies. A null id reaches super
        // as null.
        return (GlideRequest<TranscodeType>) super.a(resourceId);
    }
}
