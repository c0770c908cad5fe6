/*
 * Paints a layout's background and border straight onto a canvas. The background is painted first,
 * so the border strips are drawn over it.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import cn.nr19.mbrowser.fun.qz.mou.ev.layout.layout.EvLayout;

public class EvDrawUtil {

    public static void draw(Canvas canvas,EvLayout layout){
        if(layout.backColor!=0)
            drawBack(canvas,layout);
        if(layout.frame_size>0)
            drawFrame(canvas,layout);
    }

    /**
     * Draws four strips frame_size thick along the left, top, right and bottom edges, with overlap
     * at the corners; on a 100 by 50 canvas with frame_size 2, the right strip covers x 98 to 100.
     */
    public static void drawFrame(Canvas canvas,EvLayout layout){
        Paint paint = new Paint();
        paint.setColor(layout.frame_color);

        canvas.drawRect(0,0,
                layout.frame_size,
                canvas.getHeight(),
                 paint);
        canvas.drawRect(0,0,
                canvas.getWidth(),
                layout.frame_size,
                paint);
        canvas.drawRect(canvas.getWidth()-layout.frame_size,0,
                canvas.getWidth(),
                canvas.getHeight(),
                paint);
        canvas.drawRect(0,canvas.getHeight()-layout.frame_size,
                canvas.getWidth(),
                canvas.getHeight(),
                paint);
    }

    public static void drawBack(Canvas canvas,EvLayout layout){
        if(layout.backColor!=0){
            canvas.drawColor(layout.backColor);
        }
        if(layout.backImg!=null){
            // The bitmap is drawn unscaled from the top-left corner.
            canvas.drawBitmap(layout.backImg,0,0,new Paint());
        }
    }

}
