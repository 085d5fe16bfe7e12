package com.zenlelix.rocket.base.net.imageloader.glide;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Utility methods for using Glide.
 */
public final class GlideUtils {

    /**
     * @param context any context
     * @return the app's GlideRequests for the given context
     */
    @NonNull
    public static GlideRequests getRequestManager(@NonNull Context context) {
        // The cast throws ClassCastException if the returned manager is not a GlideRequests.
        return (GlideRequests) com.bumptech.glide.Glide.with(context);
    }


}
