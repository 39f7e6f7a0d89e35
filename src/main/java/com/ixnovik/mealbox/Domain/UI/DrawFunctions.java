/*
 * Draws bitmaps scaled about a center point, including a horizontal squeeze between two bitmaps
 * that swaps images halfway.
 */
package com.ixnovik.mealbox.Domain.UI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DrawFunctions {

    public static Rect rectFromf(float left, float top, float width, float height){
        return new Rect((int)left, (int)top, (int)(left+width), (int)(top+height));
    }

    /**
     * For progress from 0 to 1, the width scale falls from scl to 0 at 0.5 while bm1 shows, then
     * rises back to scl with bm2; 0.25 gives half of scl.
     */
    public static void drawImageCentered(Paint paint, Canvas canvas, Bitmap bm1, Bitmap bm2, float progress, float scl, float x, float y){
        Bitmap bitmap = (progress < 0.5f) ? bm1 : bm2;
        float sx = scl * Math.abs(0.5f - progress) * 2;
        drawImageCentered(paint, canvas, bitmap, sx, scl, x, y);
    }

    public static void drawImageCentered(Paint paint, Canvas canvas, Bitmap bm, float scl, float x, float y){
        drawImageCentered(paint, canvas, bm, scl, scl, x, y);
    }

    public static void drawImageCentered(Paint paint, Canvas canvas, Bitmap bm, float sclx, float scly, float x, float y){
        Rect src = rectFromf(0, 0, bm.getWidth(), bm.getHeight());
        float w = bm.getWidth() * sclx;
        float h = bm.getHeight() * scly;
        // Offsets by half the scaled size so that (x, y) is the center.
        Rect dst = rectFromf(x - 0.5f*w, y - 0.5f*h, w, h);
        canvas.drawBitmap(bm, src, dst, paint);
    }
}
