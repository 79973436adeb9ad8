/*
 * Paints the source through a bitmap shader onto a new same-size ARGB bitmap as a rounded
 * rectangle, so the corner areas stay transparent.
 */
package com.android.app.tikenik.CustomViews;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: rounds the corners of the image (radius a tenth of its shorter side).
 */
public class RoundedCornersTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Float division keeps fractions: a 95x55 image gets radius 5.5.
        float radius = Math.min(width, height) / 10f;

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // Picasso requires the input to be recycled when a new bitmap is returned, so the source
        // must not be used afterwards.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // The key can be constant because the radius depends only on each image's size.
        return "rounded_corners";
    }
}
