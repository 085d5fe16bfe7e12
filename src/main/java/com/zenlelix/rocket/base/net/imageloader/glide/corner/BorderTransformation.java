package com.zenlelix.rocket.base.net.imageloader.glide.corner;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zenlelix.rocket.base.image.CornerType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Rounds the corners that the corner type names, with the given radius, inside a margin.
 */
public class BorderTransformation extends BitmapTransformation {
    private static final int TL = 1, TR = 2, BL = 4, BR = 8;

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public BorderTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    private int roundedCorners() {
        switch (cornerType) {
            case TOP_LEFT: return TL;
            case TOP_RIGHT: return TR;
            case BOTTOM_LEFT: return BL;
            case BOTTOM_RIGHT: return BR;
            case TOP: return TL | TR;
            case BOTTOM: return BL | BR;
            case LEFT: return TL | BL;
            case RIGHT: return TR | BR;
            case OTHER_TOP_LEFT: return TR | BL | BR;
            case OTHER_TOP_RIGHT: return TL | BL | BR;
            case OTHER_BOTTOM_LEFT: return TL | TR | BR;
            case OTHER_BOTTOM_RIGHT: return TL | TR | BL;
            case DIAGONAL_FROM_TOP_LEFT: return TL | BR;
            case DIAGONAL_FROM_TOP_RIGHT: return TR | BL;
            default: return TL | TR | BL | BR;
        }
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float left = margin, top = margin, right = width - margin, bottom = height - margin;
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
        // The corners that stay square are drawn over with plain squares.
        int rounded = roundedCorners();
        if ((rounded & TL) == 0) canvas.drawRect(left, top, left + radius, top + radius, paint);
        if ((rounded & TR) == 0) canvas.drawRect(right - radius, top, right, top + radius, paint);
        if ((rounded & BL) == 0) canvas.drawRect(left, bottom - radius, left + radius, bottom, paint);
        if ((rounded & BR) == 0) canvas.drawRect(right - radius, bottom - radius, right, bottom, paint);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("BorderTransformation" + radius + "," + margin + "," + cornerType).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BorderTransformation && ((BorderTransformation) o).radius == radius
                && ((BorderTransformation) o).margin == margin && ((BorderTransformation) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return ("BorderTransformation" + radius + "," + margin + "," + cornerType).hashCode();
    }
}
