/*
 * Draws a solid frame in the theme colour with a rounded-rectangle window cut out of it and a gray
 * border around that window. onDraw paints the fill on an offscreen layer, XOR-draws the window to
 * clear it, strokes the border, then composites the layer back.
 */
package com.valterix.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.valterix.camera.R;
import com.valterix.log.L;
import com.valterix.tools.DensityUtil;

public class CircleView extends View {

    private final Context context;
    private final Paint paint;
    private int color,radius,strokeWidth,interval,interval2;
    private PorterDuffXfermode porterDuffXfermode;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        color = ContextCompat.getColor(context,R.color.t_mian_color);
        radius = DensityUtil.dip2px(context, 10);
        strokeWidth = DensityUtil.dip2px(context,3 );
        interval = DensityUtil.dip2px(context, 12);
        interval2 = DensityUtil.dip2px(context, 11);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //新建一个图层。
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);

        //第一次操作，在空白图层绘制背景色。
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        Rect rect = new Rect();
        canvas.getClipBounds(rect);
        canvas.drawRect(rect, paint);
        L.v("颜色值：" + color + "   " + rect.bottom + "   " + rect.right);

        //第二次操作，以XOR模式绘制圆角矩形，在背景图层进行挖空，露出底下的内容，再绘制圆角矩形边框。
        paint.setXfermode(porterDuffXfermode);
        // The float-coordinate drawRoundRect needs API 21; on older devices only the solid fill is
        // drawn, with no window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(strokeWidth);
            // The style is still FILL here: where this rectangle overlaps the opaque fill, XOR
            // leaves both transparent, opening a window inset 12 dp with 10 dp corners.
            canvas.drawRoundRect(interval, interval, getWidth()-interval, getHeight()-interval, radius, radius, paint);


            paint.setStyle(Paint.Style.STROKE);
            paint.setXfermode(null);
            paint.setStrokeWidth(strokeWidth);
            // Example at density 2: the 6 px stroke centred 22 px in spans 19 to 25 px, so it
            // overlaps the 24 px window edge by 1 px.
            canvas.drawRoundRect(interval2, interval2, getWidth()-interval2, getHeight()-interval2, radius, radius, paint);
        }

        //第三次操作，将图层绘制到画板上。
        canvas.restoreToCount(layerId);
        paint.setXfermode(null);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // reset returns the paint to its defaults, which is why each draw turns anti-aliasing back
        // on before filling.
        paint.reset();
    }
}
