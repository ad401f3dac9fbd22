/*
 * Draws a horizontal track with two draggable thumb bitmaps marking a low and a high value between
 * smallValue and bigValue, and maps those values linearly onto the span startAT..endAT, shown as
 * clock times under each thumb. The constructor reads XML attributes, then init scales the thumbs
 * and grows the padding for text. The first width measurement fixes the track ends, and onDraw
 * lays everything out around a track line derived from the view height. Touches move a thumb by
 * dragging or by tapping the track outside it, and updateRange turns pixel positions into values,
 * keeps a minimum gap and reports to the listener.
 */
package com.valterix.camera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.valterix.camera.R;
import com.valterix.log.L;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DoubleSlideSeekBar extends View {
    protected Canvas mCanvas;
    /**
     * Replaced the first time the width is measured by the measured width minus both paddings and
     * one thumb width.
     */
    private int lineLength = 400;//线条长度
    private int inColor = Color.BLUE;
    private int outColor = Color.BLUE;
    private int ruleColor = Color.BLUE;
    private int ruleTextColor = Color.BLUE;
    private Paint linePaint;
    private Paint bitmapPaint;
    private Paint paintRule;
    private Paint textPaint;
    private Bitmap bitmapLow;
    private Bitmap bitmapBig;
    /**
     * Optional track image, rescaled to the track length and lineWidth on every draw; it can be
     * assigned from outside and then shown with setNetBitmapLine.
     */
    public  Bitmap bitmapLine;
    public String bitmapLineUrl;

    /**
     * Upper end of the value scale; together with smallValue it converts thumb pixels to values
     * and values to times.
     */
    public int bigValue = 100;
    /**
     * Used as epoch milliseconds through new Date; startAT is the time at smallValue and endAT the
     * time at bigValue.
     */
    public long startAT=0;

    private int smallValue = 1;
    public long endAT=0;
    private int bitmapWidth;
    private int bitmapHeight;

    private int lineWidth;
    private int imageWidth;
    private int imageHeight;
    private String unit=" ";

    private int textColor;
    private int equal=20;
    private String ruleUnit=" ";
    private int ruleTextSize=20;
    private int ruleLineHeight=20;
    /**
     * Makes the track geometry come from the first width measurement only, so later measure passes
     * do not move the thumbs back to the ends.
     */
    boolean measureInit = false;

    private int textSize;
    private boolean hasRule;
    private boolean isLowerMoving;
    private boolean isUpperMoving;
    private int paddingLeft = 20;
    private int paddingRight = 20;
    private int paddingTop = 20;
    private int paddingBottom = 20+50;
    /**
     * These are placeholders that hold only until the first measurement recomputes them with half
     * a thumb width added.
     */
    private int lineStart = 0 + paddingLeft;
    private int lineEnd = lineLength + paddingLeft;
    /**
     * Pixel x of each thumb centre; drags and taps keep them between lineStart and lineEnd.
     */
    private int slideLowX;
    private int slideBigX;
    private int lineY;
    private int textHeight;
    private int bottomTextHeight;
    /**
     * Current values under the low and high thumb, kept as floats so the displayed value and the
     * derived time follow the thumb smoothly.
     */
    private float smallRange;
    private float bigRange;
    private onRangeListener onRangeListener;

    public DoubleSlideSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSlideSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleSlideSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.DoubleSlideSeekBar, defStyleAttr, 0);
        int indexCount = a.getIndexCount();
        // Only attributes present in the XML or style are visited, so any field whose attribute is
        // absent keeps its initializer.
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            // indices into R.styleable.DoubleSlideSeekBar
            switch (attr) {
                case R.styleable.DoubleSlideSeekBar_imageLow:
                    bitmapLow = BitmapFactory.decodeResource(getResources(), a.getResourceId(attr, 0));
                    break;
                case R.styleable.DoubleSlideSeekBar_imageBig:
                    bitmapBig = BitmapFactory.decodeResource(getResources(), a.getResourceId(attr, 0));
                    break;
                case R.styleable.DoubleSlideSeekBar_imageLine:
                    bitmapLine = BitmapFactory.decodeResource(getResources(), a.getResourceId(attr, 0));
                    break;
                case R.styleable.DoubleSlideSeekBar_inColor:
                    inColor = a.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.DoubleSlideSeekBar_outColor:
                    outColor = a.getColor(attr, Color.YELLOW);
                    break;
                case R.styleable.DoubleSlideSeekBar_lineWidth:
                    lineWidth = (int) a.getDimension(attr, dip2px(getContext(), 10));
                    break;
                case R.styleable.DoubleSlideSeekBar_imagewidth:
                    imageWidth = (int) a.getDimension(attr, dip2px(getContext(), 20));
                    break;
                case R.styleable.DoubleSlideSeekBar_imageheight:
                    imageHeight =(int) a.getDimension(attr, dip2px(getContext(), 20));
                    break;
                case R.styleable.DoubleSlideSeekBar_bigValue:
                    bigValue = a.getInteger(attr, 100);
                    break;
                case R.styleable.DoubleSlideSeekBar_smallValue:
                    smallValue = a.getInteger(attr, 100);
                    break;
                case R.styleable.DoubleSlideSeekBar_unit:
                        unit=a.getString(attr);
                    break;
                case R.styleable.DoubleSlideSeekBar_textSize:
                    textSize = a.getDimensionPixelSize(attr, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                    break;
                case R.styleable.DoubleSlideSeekBar_textColor:
                    textColor = a.getColor(attr, Color.BLUE);
                    break;
                case R.styleable.DoubleSlideSeekBar_hasRule:
                    hasRule = a.getBoolean(attr, false);
                    break;
                case R.styleable.DoubleSlideSeekBar_ruleColor:
                    ruleColor = a.getColor(attr, Color.BLUE);
                    break;
                case R.styleable.DoubleSlideSeekBar_ruleTextColor:
                    ruleTextColor = a.getColor(attr, Color.BLUE);
                    break;
                case R.styleable.DoubleSlideSeekBar_ruleLineHeight:
                    ruleLineHeight = (int) a.getDimension(attr, dip2px(getContext(), 10));
                    break;
                case R.styleable.DoubleSlideSeekBar_ruleTextSize:
                    ruleTextSize = a.getDimensionPixelSize(attr, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));

                    break;
                case R.styleable.DoubleSlideSeekBar_equal:
                    equal = a.getInt(attr, 10);
                    break;

                case R.styleable.DoubleSlideSeekBar_ruleUnit:
                    ruleUnit=a.getString(attr);
                    break;
            }
        }
        // Recycled before init, which only uses the fields already copied out of the array.
        a.recycle();
        init();
    }

    /**
     * Falls back to the launcher icon for a missing thumb, then scales both thumbs with factors
     * from the low image's size; a 96x96 source with imageWidth and imageHeight of 48 gives scale
     * 0.5 and a 48x48 thumb.
     */
    private void init() {
        if (bitmapLow == null) {
            bitmapLow = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        if (bitmapBig == null) {
            bitmapBig = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        bitmapHeight = bitmapLow.getHeight();
        bitmapWidth = bitmapLow.getWidth();

        int width = bitmapWidth;
        int newWidth = imageWidth;
        int height = bitmapHeight;
        int newHeight = imageHeight;
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
       bitmapLow= Bitmap.createBitmap(bitmapLow, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
       bitmapBig= Bitmap.createBitmap(bitmapBig, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

        // Re-read after scaling because measuring, drawing and hit testing all use the scaled
        // thumb size.
        bitmapHeight = bitmapLow.getHeight();
        bitmapWidth = bitmapLow.getWidth();

        slideLowX = lineStart;
        slideBigX = lineEnd;
        L.v("slideLowX init:"+slideLowX);

        // Both thumbs start at the track ends, so the initial range is the full scale.
        smallRange = smallValue;
        bigRange = bigValue;
        // With a ruler, the top padding must fit the taller of the value text and a tick plus its
        // label; without one, the top and the bottom each grow by one text size.
        if (hasRule) {
            paddingTop += Math.max(textSize, ruleLineHeight + ruleTextSize);
        } else {
            paddingTop += textSize;
            paddingBottom += textSize;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getMyMeasureWidth(widthMeasureSpec);
        int height = getMyMeasureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);

    }
    /**
     * The minimum height is both paddings plus one thumb height plus 10; for example top 36,
     * bottom 86 and a 48 pixel thumb need 180.
     */
    private int getMyMeasureHeight(int heightMeasureSpec) {
        int result = 0;
        int mode = View.MeasureSpec.getMode(heightMeasureSpec);
        int size = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            //match_parent  精确值 100dp. ----> 控件就100dp
            result = size;
            // Even an exact size is raised to the content minimum, so the view can end up taller
            // than its parent asked.
            result =  Math.max(size, paddingTop + paddingBottom + bitmapHeight + 10);
        } else {
            //wrap_content --> 有多大 -->
            result = paddingTop + paddingBottom + bitmapHeight + 10;
            // wrap_content is clamped to the space offered, while UNSPECIFIED keeps the full
            // minimum.
            if (mode == View.MeasureSpec.AT_MOST)
                result = Math.min(size, result);
        }
        return result;
    }
    /**
     * The minimum width is both paddings plus two thumb widths, enough for the thumbs to sit side
     * by side.
     */
    private int getMyMeasureWidth(int widthMeasureSpec) {
        int result = 0;
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            result = size;
            result = Math.max(size,  paddingLeft + paddingRight + bitmapWidth * 2);
        } else {
             result = paddingLeft + paddingRight + bitmapWidth * 2 ;
             if (mode == View.MeasureSpec.AT_MOST)
                 result = Math.min(size, result);
        }
        // With a width of 1080, 20 pixel paddings and a 48 pixel thumb, lineLength is 992,
        // lineStart is 44 and lineEnd is 1036, leaving half a thumb of room at each end.
        if (!measureInit){
            lineLength = result - paddingLeft - paddingRight - bitmapWidth;
            lineEnd = lineLength + paddingLeft + bitmapWidth /2;
            lineStart = paddingLeft + bitmapWidth /2;
            slideBigX = lineEnd;
            slideLowX = lineStart;
            L.v("slideLowX init2:"+slideLowX);
            measureInit = true;

        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        // The track centre sits half a thumb above the bottom padding; the value text goes 10
        // pixels above the thumbs and the times one thumb height below the line.
        lineY = getHeight() - paddingBottom - bitmapHeight / 2;
        textHeight = lineY - bitmapHeight / 2 - 10;
        bottomTextHeight = lineY + bitmapHeight;
        if (hasRule) {
            drawRule(canvas);
        }
        if (linePaint == null) {
            linePaint = new Paint();
        }
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(inColor);
        L.v("开始画线:"+slideLowX);
        // The part between the thumbs uses inColor and the two outer parts use outColor.
        canvas.drawLine(slideLowX, lineY, slideBigX, lineY, linePaint);
        linePaint.setColor(outColor);
        L.v("画外部线 "+lineStart+" "+lineY+" "+slideLowX+" "+lineY+", "+slideBigX+" "+lineEnd);
        canvas.drawLine(lineStart, lineY, slideLowX, lineY, linePaint);
        canvas.drawLine(slideBigX, lineY, lineEnd, lineY, linePaint);


        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
        }
        if(bitmapLine!=null) {
            // The image covers the lines just drawn, then the outer parts are drawn again at alpha
            // 178 over it so the unselected image is tinted; the alpha is reset because the paint
            // is reused on the next draw.
            bitmapLine=Bitmap.createScaledBitmap(bitmapLine,lineEnd-lineStart,lineWidth,true);
            canvas.drawBitmap(bitmapLine, lineStart, lineY - lineWidth / 2, bitmapPaint);
            linePaint.setAlpha(178);
            canvas.drawLine(lineStart, lineY, slideLowX, lineY, linePaint);
            canvas.drawLine(slideBigX, lineY, lineEnd, lineY, linePaint);
            linePaint.setAlpha(255);
        }


        // Each thumb is centred horizontally on its x, with its top half a line width above the
        // line centre, so it hangs below the track.
        canvas.drawBitmap(bitmapLow, slideLowX - bitmapWidth / 2, lineY - lineWidth / 2, bitmapPaint);
        canvas.drawBitmap(bitmapBig, slideBigX - bitmapWidth / 2, lineY - lineWidth / 2, bitmapPaint);

        if (textPaint == null) {
            textPaint = new Paint();
        }
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        // Values are rounded to whole numbers, and the unit is appended to the format pattern
        // itself.
        canvas.drawText(String.format("%.0f"+unit, smallRange), slideLowX - bitmapWidth / 2+10, textHeight, textPaint);
        canvas.drawText(String.format("%.0f"+unit, bigRange), slideBigX - bitmapWidth / 2+10, textHeight, textPaint);

        // Value to time. For example, values 1..100, startAT 0, endAT 99000 and smallRange 50.5
        // give 49.5 * 99000 / 99 = 49500. If bigValue equals smallValue, the division yields
        // infinity or NaN, and the long cast turns that into Long.MAX_VALUE or 0.
        long nowStartAt= (long) ((double) (smallRange-smallValue)*(endAT-startAT)/(bigValue-smallValue)+startAT);
        long nowEndAt= (long) ((double) (bigRange-smallValue)*(endAT-startAT)/(bigValue-smallValue)+startAT);

        // Times and dates are formatted in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        String nowStartA = simpleDateFormat.format(new Date(nowStartAt));
        String nowEndA = simpleDateFormat.format(new Date(nowEndAt));
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        String nowStartA2 = simpleDateFormat2.format(new Date(nowStartAt));
        String nowEndA2 = simpleDateFormat2.format(new Date(nowEndAt));

        L.v("测试:"+smallRange+" "+smallValue+" "+startAT+" "+endAT+" "+nowStartAt+" "+nowEndAt+" "+bigValue+" "+smallValue);

        L.v("smallRange - smallValue="+(smallRange - smallValue));
        L.v("endAT - startAT="+(endAT - startAT));
        L.v("bigValue - smallValue="+(bigValue - smallValue));
        L.v("startAT="+startAT);

        L.v("((endAT - startAT) /(bigValue - smallValue))="+(endAT - startAT) /(bigValue - smallValue));


        L.v("(smallRange - smallValue) * ((endAT - startAT) /(bigValue - smallValue))="+(smallRange - smallValue)*(endAT - startAT) /(bigValue - smallValue));

        L.v("nowStartAt="+ ((double)startAT + 0.0));




        canvas.drawText(String.format(nowStartA), slideLowX - bitmapWidth / 2-6, bottomTextHeight, textPaint);
        canvas.drawText(String.format(nowEndA), slideBigX - bitmapWidth / 2-6, bottomTextHeight, textPaint);
        // show the dates only when the whole range spans more than one day
        if (!simpleDateFormat2.format(new Date(startAT)).equals(simpleDateFormat2.format(new Date(endAT)))) {
            canvas.drawText(String.format(nowStartA2), slideLowX - bitmapWidth / 2-16, bottomTextHeight+30, textPaint);
            canvas.drawText(String.format(nowEndA2), slideBigX - bitmapWidth / 2-16, bottomTextHeight+30, textPaint);
        }


    }

    /**
     * Always returns true, so the view keeps receiving the rest of a gesture it was handed.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float nowX = event.getX();
        float nowY = event.getY();
        L.v("nowX:"+nowX);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press counts if it is within two thumb heights of the line and within half a
                // thumb width of a thumb centre; with a 48 pixel thumb, a press 20 pixels right of
                // the low thumb grabs it.
                boolean heightRange = Math.abs(nowY - lineY) < bitmapHeight * 2;
                boolean lowSlide = Math.abs(nowX - slideLowX) < bitmapWidth / 2;
                L.v("lowSlide "+lowSlide+" "+(nowX - slideLowX)+" "+(bitmapWidth / 2));
                boolean upSlide = Math.abs(nowX - slideBigX) < bitmapWidth / 2;

                // The low thumb is tested first, so it wins when both thumbs overlap under the
                // finger.
                if (heightRange && lowSlide) {
                    isLowerMoving = true;
                } else if (heightRange && upSlide) {
                    isUpperMoving = true;
                } else if (nowX >= lineStart && nowX <= slideLowX - bitmapWidth / 2 && heightRange) {
                    slideLowX = (int) nowX;
                    L.v("slideLowX change:"+slideLowX);
                    updateRange();
                    postInvalidate();
                } else if (nowX <= lineEnd && nowX >= slideBigX + bitmapWidth / 2 && heightRange) {
                    slideBigX = (int) nowX;
                    updateRange();
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isLowerMoving) {
                    // A move is applied only while the low thumb stays at least 10 pixels left of
                    // the high thumb and not more than half a thumb left of lineStart; moves
                    // outside that are ignored, leaving the thumb where it was.
                    if (nowX <= slideBigX - 10 && nowX >= lineStart - bitmapWidth / 2) {
                        slideLowX = (int) nowX;
                        L.v("slideLowX change:"+slideLowX);
                        if (slideLowX<lineStart) {
                            slideLowX = lineStart;
                            L.v("slideLowX change:"+slideLowX);
                        }
                        updateRange();
                        postInvalidate();
                    }
                } else if (isUpperMoving) {
                    // Mirrors the low thumb's limits: at least 10 pixels right of the low thumb,
                    // clamped to lineEnd.
                    if (nowX >= slideLowX + 10 && nowX <= lineEnd + bitmapWidth / 2) {
                        slideBigX = (int) nowX;
                        if (slideBigX>lineEnd)
                            slideBigX = lineEnd;
                        updateRange();
                        postInvalidate();
                    }
                }

                break;
            // Ending the gesture only clears the drag flags; the thumbs keep their positions.
            case MotionEvent.ACTION_CANCEL:
                isLowerMoving = false;
                isUpperMoving = false;
                break;
            case MotionEvent.ACTION_UP:
                isLowerMoving = false;
                isUpperMoving = false;

                break;
            default:
                break;
        }
        return true;
    }

    /**
     * When a dragged thumb gets closer than 8 values to the other, it is pushed back to a gap of 7
     * and its pixel position recomputed; with bigRange 50 and a drag to 45, smallRange becomes 43.
     * Taps set no drag flag, so they skip this adjustment.
     */
    public void updateRange() {
        smallRange = computRange(slideLowX);
        bigRange = computRange(slideBigX);
        if (bigRange - smallRange < 8) {
            if (isLowerMoving) {
                smallRange = bigRange - 8 + 1;
                slideLowX = Math.round(rangeComput(smallRange));
                L.v("slideLowX update:"+slideLowX);
            }
            if (isUpperMoving) {
                bigRange = smallRange + 8 - 1;
                slideBigX = Math.round(rangeComput(bigRange));
            }
        }

        if (onRangeListener != null) {
            onRangeListener.onRange(smallRange, bigRange);
        }
    }

    /**
     * Linear pixel to value map; with lineStart 44, lineLength 992 and values 1..100, x 540 gives
     * 496 * 99 / 992 + 1 = 50.5.
     */
    private float computRange(float nowX) {
        float mlineStart = nowX - lineStart;
        return mlineStart * (bigValue - smallValue) / lineLength + smallValue;
    }

    /**
     * Inverse of computRange; value 50.5 on the same scale gives 49.5 / 99 * 992 + 44 = 540.
     */
    private float rangeComput(float nowCount) {
        return (nowCount - smallValue) / (bigValue - smallValue) * lineLength + lineStart;
    }

    /**
     * 根据手机的分辨率 dip 的单位 转成为 px
     */
    public int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel; 10 dp at density 2.75 gives 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    protected void drawRule(Canvas canvas) {
        if (paintRule == null) {
            paintRule = new Paint();
        }
        paintRule.setStrokeWidth(1);
        paintRule.setTextSize(ruleTextSize);
        paintRule.setTextAlign(Paint.Align.CENTER);
        paintRule.setAntiAlias(true);
        // The step is an integer division, so 1..100 with equal 20 steps by 4 and draws ticks at
        // 1, 5 and so on up to 97.
        for (int i = smallValue; i <= bigValue; i += (bigValue - smallValue) / equal) {
            // The product and division are integer arithmetic, so tick positions are truncated to
            // whole pixels before the float conversion.
            float mRunStartSpace2 = lineStart + lineLength * (i - smallValue) / (bigValue - smallValue);
            float stopY = lineY - ruleLineHeight;
            paintRule.setColor(ruleColor);
            // Each tick rises ruleLineHeight above the line, and its centred label sits on the
            // tick's top end.
            canvas.drawLine(mRunStartSpace2, lineY, mRunStartSpace2, stopY, paintRule);
            paintRule.setColor(ruleTextColor);
            String str=String.valueOf(i)+ruleUnit;
            canvas.drawText(str, mRunStartSpace2, stopY, paintRule);
        }
    }

    /**
     * Receives the values after the minimum gap is enforced, once for every update caused by a
     * touch.
     */
    public interface onRangeListener {
        void onRange(float smallRange, float bigRange);
    }

    public void setOnRangeListener(DoubleSlideSeekBar.onRangeListener onRangeListener) {
        this.onRangeListener = onRangeListener;
    }

   /**
    * Redraws only when a track image has been assigned; bitmapLineUrl is just logged, and
    * postInvalidate may be called from any thread.
    */
   public void setNetBitmapLine(){
       if(bitmapLine!=null) {
           L.v("bitmapLine设置图片："+bitmapLineUrl);
           postInvalidate();
       }
   }
}
