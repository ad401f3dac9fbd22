/*
 * Draws a theme-coloured overlay with a circular hole of 96 dp radius in the centre, ringed by
 * four faint white circles. The fill and the XOR-cleared circle share an offscreen layer, and the
 * rings are drawn after that layer is composited, straight onto the canvas.
 */
package com.valterix.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.valterix.camera.R;
import com.valterix.log.L;
import com.valterix.tools.DensityUtil;

public class CircleView_old extends View {

    private final Context context;
    private final Paint paint;
    private int color,radius,strokeWidth,interval;
    private PorterDuffXfermode porterDuffXfermode;

    public CircleView_old(Context context) {
        this(context, null);
    }

    public CircleView_old(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        color = ContextCompat.getColor(context, R.color.t_mian_color);
        radius = DensityUtil.dip2px(context, 96);
        strokeWidth = DensityUtil.dip2px(context,1 );
        interval = DensityUtil.dip2px(context, 24);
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

        //第二次操作，以XOR模式绘制一个圆形，在背景图层进行挖空，露出底下的内容。
        paint.setXfermode(porterDuffXfermode);
        // XOR over the opaque fill makes the circle fully transparent, so whatever lies beneath
        // the view shows through.
        canvas.drawCircle(getWidth() / 2, getHeight()/2, radius, paint);

        //第三次操作，将图层绘制到画板上，再绘制外围的透明圆环。
        canvas.restoreToCount(layerId);
        paint.setXfermode(null);
        // setColor resets alpha to opaque, so each ring's alpha is set after it; the alphas fall
        // from 60 to 20 out of 255 moving outward.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(60);//透明度
        // With interval 24 dp the four ring radii are radius plus 12, 32, 60 and 92 dp, that is
        // 108, 128, 156 and 188 dp.
        canvas.drawCircle(getWidth()/2,getHeight()/2,radius+interval/2f,paint);

        paint.setAlpha(40);//透明度
        canvas.drawCircle(getWidth()/2,getHeight()/2,radius+interval+interval/3,paint);

        paint.setAlpha(30);//透明度
        canvas.drawCircle(getWidth()/2,getHeight()/2,radius+interval+interval+interval/2,paint);

        paint.setAlpha(20);//透明度
        canvas.drawCircle(getWidth()/2,getHeight()/2,radius+interval+interval+interval+interval/1.2f,paint);

        paint.reset();
    }
}
