/*
 * Blurs Android bitmaps and turns drawables grey. blurImage copies the bitmap into an int array
 * and runs boxBlur three times, first over rows into a scratch buffer and then over columns back
 * into the array. boxBlur keeps running channel sums and reads positions past the edge through
 * clampIndex. drawableToGrayscaleDrawable does not depend on the blur code.
 */
package com.garlatra.helpers.utility;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

public class ImageUtility {

    /**
     * Returns a blurred copy of the bitmap; the source is left as it is. Three box blur passes of
     * the given radius (in pixels) in each direction approximate a Gaussian blur.
     */
    public static Bitmap blurImage(Bitmap source, int radius) {
        // The copy is made before any checks, so a radius below 1 or an empty bitmap still returns
        // a new mutable bitmap.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 1 || w == 0 || h == 0) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each round writes the row pass into buffer and the column pass back into pixels, so the
        // final result is always in pixels for setPixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One pass of a sliding-window mean over rows (horizontal) or columns; edge pixels repeat.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // A radius of 2 gives a window of 5 pixels, and each sum is divided by 5.
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int step = horizontal ? 1 : w;
            // The sums are longs, so adding up to window values of at most 255 per channel cannot
            // overflow.
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clampIndex(i, length) * step];
                // Alpha is read with an unsigned shift, so an opaque alpha of 255 does not turn
                // negative.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            // The mean is written first, then the pixel leaving the window is dropped and the one
            // entering is added. With radius 1 and the row x,y,z, the first sum is x+x+y. After
            // output 0 it drops index -1, clamped to x, and adds index 2, z, so output 1 is the
            // mean of x+y+z. Division truncates, so 8/3 gives 2.
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (a / window) << 24 | (int) (r / window) << 16
                        | (int) (g / window) << 8 | (int) (b / window);
                int pOut = in[start + clampIndex(i - radius, length) * step];
                int pIn = in[start + clampIndex(i + radius + 1, length) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    /**
     * Repeats the edge pixel: with length 5, index -2 gives 0 and index 6 gives 4.
     */
    private static int clampIndex(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /**
     * Returns the drawable, mutated so the change stays local, drawn without colour saturation.
     */
    public static Drawable drawableToGrayscaleDrawable(Drawable drawable) {
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 builds a matrix that maps each colour to a grey of matching luminance.
        matrix.setSaturation(0);
        Drawable grayscale = drawable.mutate();
        grayscale.setColorFilter(new ColorMatrixColorFilter(matrix));
        return grayscale;
    }
}
