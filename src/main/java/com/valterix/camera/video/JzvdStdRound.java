/*
 * Rounds the corners of a standard Jzvd player by clipping every child draw to a rounded path, and
 * picks the fullscreen orientation from the video's shape. onVideoSizeChanged sets that
 * orientation, gotoFullscreen moves this view from its parent into the activity's decor view and
 * applies it, and reset restores the defaults. The radius setters invalidate the view so that
 * dispatchDraw rebuilds the clip.
 */
package com.valterix.camera.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.valterix.camera.R;
import com.valterix.log.L;

public class JzvdStdRound extends JzvdStd {
    // 圆角半径
    private int radius, leftTopRadius, rightTopRadius, rightBottomRadius, leftBottomRadius;

    public JzvdStdRound(Context context) {
        super(context);
    }

    public JzvdStdRound(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    // 获取属性值
    void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JzvdStdRound);
        radius = ta.getDimensionPixelSize(R.styleable.JzvdStdRound_radius, 0);
        leftTopRadius = ta.getDimensionPixelSize(R.styleable.JzvdStdRound_leftTopRadius, 0);
        rightTopRadius = ta.getDimensionPixelSize(R.styleable.JzvdStdRound_rightTopRadius, 0);
        rightBottomRadius = ta.getDimensionPixelSize(R.styleable.JzvdStdRound_rightBottomRadius, 0);
        leftBottomRadius = ta.getDimensionPixelSize(R.styleable.JzvdStdRound_leftBottomRadius, 0);
        ta.recycle();

    }

    // 四个角等效半径
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    // 分别设置四个角角半径
    public void setLeftTopRadius(int leftTopRadius) {
        this.leftTopRadius = leftTopRadius;
        invalidate();
    }

    public void setRightTopRadius(int rightTopRadius) {
        this.rightTopRadius = rightTopRadius;
        invalidate();
    }

    public void setRightBottomRadius(int rightBottomRadius) {
        this.rightBottomRadius = rightBottomRadius;
        invalidate();
    }

    public void setLeftBottomRadius(int leftBottomRadius) {
        this.leftBottomRadius = leftBottomRadius;
        invalidate();
    }

    // 绘制圆角
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        // Example: radius 16 rounds every corner by 16 px, while radius 0 with only leftTopRadius
        // 16 rounds just the top-left corner.
        if (radius > 0) {
            RectF rectF = new RectF(0, 0, getMeasuredWidth(),
                    getMeasuredHeight());
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        } else {
            RectF rectF = new RectF(0, 0, getMeasuredWidth(),
                    getMeasuredHeight());
            //四个圆角（对应左上 右上 右下 左下）
            float[] radiusAll = new float[]{leftTopRadius, leftTopRadius,
                    rightTopRadius, rightTopRadius, rightBottomRadius,
                    rightBottomRadius, leftBottomRadius, leftBottomRadius};
            // The eight values are an x and y radius per corner, clockwise from top-left, so each
            // corner gets a circular arc.
            path.addRoundRect(rectF, radiusAll, Path.Direction.CW);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
        // Clipping before super.dispatchDraw keeps the video surface and the controls inside the
        // rounded outline.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }

    @Override
    public void gotoFullscreen() {
        gotoFullscreenTime = System.currentTimeMillis();
        // Parent, layout params, index and size are read before removeView, because afterwards the
        // view has no parent to read them from.
        ViewGroup vg = ((ViewGroup) getParent());
        jzvdContext = vg.getContext();
        blockLayoutParams = this.getLayoutParams();
        blockIndex = vg.indexOfChild(this);
        blockWidth = this.getWidth();
        blockHeight = this.getHeight();

        vg.removeView(this);

        cloneAJzvd(vg);
        CONTAINER_LIST.add(vg);

        // The view then fills the activity's whole decor view, while the old parent stays recorded
        // in CONTAINER_LIST.
        vg = (ViewGroup) JZUtils.scanForActivity(jzvdContext).getWindow().getDecorView();
        vg.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        setScreenFullscreen();

        L.v("gotoFullscreen2, FULLSCREEN_ORIENTATION="+FULLSCREEN_ORIENTATION);
        JZUtils.hideStatusBar(jzvdContext);
        JZUtils.setRequestedOrientation(jzvdContext, FULLSCREEN_ORIENTATION);

        JZUtils.hideSystemUI(jzvdContext);
    }

    @Override
    public void gotoNormalScreen() {

        super.gotoNormalScreen();
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);

        L.v("onVideoSizeChanged "+width+" "+height);

        // Non-positive sizes leave the orientation unchanged. Example: 1080x1920 gives portrait,
        // 1920x1080 gives landscape, and 1080x1080 also gives landscape, since height must
        // strictly exceed width.
        if(width > 0 && height > 0) {
            if (height > width) {
                FULLSCREEN_ORIENTATION =ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Restores sensor landscape for fullscreen and portrait for normal mode, so one portrait
        // video's choice does not carry into the next.
        FULLSCREEN_ORIENTATION =ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        Jzvd.NORMAL_ORIENTATION=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

}
