/*
 * Draws square corner marks, clips bitmaps to rounded corners, and decodes image files downsampled
 * and center-cropped to an exact size. loadBitmap sits in front of decodeSampledBitmap and checks
 * a process-wide map of soft references keyed by path before decoding. Decoding or drawing
 * failures come back as null, and loadBitmap does not cache a null result, so it retries the
 * decode on the next call.
 */
package com.galtevik.scanner.function.encode.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class BitmapUtils
{
    /**
     * Shared by all callers; the garbage collector may clear a soft-referenced bitmap under memory
     * pressure, after which loadBitmap decodes the file again and replaces the entry.
     */
    public static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();

    /**
     * Each corner helper fills a borderSize square at one corner of a width by height area with
     * the caller's paint; this top-left one does not need width or height.
     */
    public static void drawTopLeftCorner(Canvas canvas, Paint paint, int borderSize, int width, int height)
    {
        Rect stroke = new Rect(0, 0, borderSize, borderSize);
        canvas.drawRect(stroke, paint);
    }

    public static void drawTopRightCorner(Canvas canvas, Paint paint, int borderSize, int width, int height)
    {
        Rect stroke = new Rect(width - borderSize, 0, width, borderSize);
        canvas.drawRect(stroke, paint);
    }

    public static void drawBottomLeftCorner(Canvas canvas, Paint paint, int borderSize, int width, int height)
    {
        Rect stroke = new Rect(0, height - borderSize, borderSize, height);
        canvas.drawRect(stroke, paint);
    }

    public static void drawBottomRightCorner(Canvas canvas, Paint paint, int borderSize, int width, int height)
    {
        Rect stroke = new Rect(width - borderSize, height - borderSize, width, height);
        canvas.drawRect(stroke, paint);
    }

    public static Bitmap createRoundedBitmap(Bitmap source, float cornerRadius)
    {
        try
        {
            // ARGB_8888 keeps an alpha channel, which lets the area outside the rounded rectangle
            // stay transparent.
            Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
            final RectF rectF = new RectF(rect);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            // SRC_IN keeps source pixels only where the rounded rectangle was already painted, so
            // the corners of the copied bitmap are cut away.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, rect, rect, paint);
            return target;
        } catch (Exception e)
        {
            // Any failure, such as a null source, yields null instead of an exception.
            return null;
        }
    }

    public static Bitmap decodeSampledBitmap(String path, int width, int height)
    {
        if (path == null)
        {
            return null;
        }

        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The first pass reads only the image size without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            if (outWidth > width || outHeight > height)
            {
                int halfWidth = outWidth / 2;
                int halfHeight = outHeight / 2;
                // The sample size doubles while both halved dimensions still reach the target. For
                // a 4000x3000 file and a 500x500 target, the halves are 2000x1500; at 2 they give
                // 1000x750 and at 4 they give 500x375, which fails the height test, so the loop
                // stops at 4 and decodes a 1000x750 image.
                while ((halfWidth / options.inSampleSize) >= width && (halfHeight / options.inSampleSize) >= height)
                {
                    options.inSampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            Bitmap sourceImage = BitmapFactory.decodeFile(path, options);
            // RGB_565 has no alpha and uses two bytes per pixel.
            Bitmap targetImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(targetImage);
            Rect targetBounds = new Rect(0, 0, width, height);
            // These offsets center the crop: with a 1000x750 decode and a 500x500 target, dx is
            // 250 and dy is 125, so the source rectangle runs from (250,125) to (750,625).
            int dx = (sourceImage.getWidth() - width) / 2;
            int dy = (sourceImage.getHeight() - height) / 2;
            Rect sourceBounds = new Rect(dx, dy, width + dx, height + dy);
            canvas.drawBitmap(sourceImage, sourceBounds, targetBounds, new Paint());
            return targetImage;
        } catch (Exception e)
        {
            // A failed decode returns a null sourceImage, which throws on getWidth and ends up
            // here as null.
            return null;
        }
    }

    public static Bitmap loadBitmap(String url, int width, int height)
    {
        SoftReference<Bitmap> softReference = bitmapCache.get(url);
        if (softReference != null)
        {
            Bitmap bitmap = softReference.get();
            if (bitmap != null)
            {
                return bitmap;
            }
        }
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(url, width, height);
        if (bitmap != null)
        {
            bitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
        }
        return bitmap;
    }


}
