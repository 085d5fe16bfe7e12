/*
 * Extends Glide's RequestManager so the builders it creates are GlideRequest and its default
 * options are GlideRequestOptions. Builders are made in as(), and setRequestOptions converts any
 * other RequestOptions by applying it to a new GlideRequestOptions.
 */
package com.zenlelix.rocket.base.net.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequests extends com.bumptech.glide.RequestManager {
    /**
     * The arguments go straight to RequestManager, whose glide and context fields are what as()
     * later passes to each new builder.
     */
    public GlideRequests(@NonNull com.bumptech.glide.Glide glide,
                         @NonNull com.bumptech.glide.manager.Lifecycle lifecycle,
                         @NonNull RequestManagerTreeNode requestTracker,
                         @NonNull Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Builds this package's GlideRequest directly. The casts in asDrawable() and asBitmap() hold
        // only if super creates its builders through here.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * Forwards to super.load(Drawable) under another name and casts its result to this package's
     * builder type.
     */
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> loadDrawable(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @Override
    protected void setRequestOptions(@NonNull com.bumptech.glide.request.RequestOptions requestOptions) {
        // Options that already belong to this package's class are passed on unchanged. Any other
        // kind is copied into a new GlideRequestOptions, so super receives this type either way.
        if (requestOptions instanceof GlideRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideRequestOptions().apply(requestOptions));
        }
    }
}
