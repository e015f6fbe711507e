/*
 * fastblur copies the source pixels into an int array. boxBlur then averages them along rows into
 * a scratch array and along columns back into the first array, and this runs twice. The result is
 * written into a new ARGB_8888 bitmap, so the source is never changed.
 */
package com.belravel.nba.mobile.home;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs headline photos: a box blur of the given radius, run twice across and down (close to a
 * gaussian). Returns a new bitmap; a radius under 1 returns the source.
 */
public class Blur
{
    public static Bitmap fastblur(Context context, Bitmap source, int radius)
    {
        if (radius < 1)
            return source;
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // Scratch buffer: each pass blurs rows from pixels into tmp, then columns from tmp back
        // into pixels, so pixels always holds the latest result.
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 2; pass++)
        {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean across)
    {
        int lines = across ? h : w, len = across ? w : h;
        for (int line = 0; line < lines; line++)
        {
            for (int i = 0; i < len; i++)
            {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only the pixels summed. For r =
                // 2 at i = 0, k runs 0..2 and n = 3, so edge pixels are not darkened by missing
                // neighbours.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++)
                {
                    // Rows are read at line * w + k and columns at k * w + line; the same walk
                    // serves both directions.
                    int p = in[across ? line * w + k : k * w + line];
                    // The unsigned shift keeps alpha in 0..255 even when the top bit is set.
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    n++;
                }
                out[across ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
