package com.zenlelix.rocket.base.net.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequests extends com.bumptech.glide.RequestManager {
    public GlideRequests(@NonNull com.bumptech.glide.Glide glide,
                         @NonNull com.bumptech.glide.manager.Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode requestTracker,
                         @NonNull Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> b() {
        return (GlideRequest<Drawable>) super.b();
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        // Builds this package's GlideRequest directly. The casts in b() and a() hold only if super
        // creates its builders through here.
        return new GlideRequest<>(a, this, resourceClass, b);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> a() {
        return (GlideRequest<Bitmap>) super.a();
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadDrawable(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.a(drawable);
    }

    @Override
    protected void a(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
        // Options already of this type pass through. Others are applied onto a fresh
        // GlideRequestOptions first, so the stored options always have this type.
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().a(requestOptions));
        }
    }
}
