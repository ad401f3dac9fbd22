package com.valterix.camera.album.widget.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>Even spacing of the given width and height around every item of a list or grid, filled
 * with a colour.</p>
 */
public class Api21ItemDivider extends RecyclerView.ItemDecoration {

    private final int mWidth;
    private final int mHeight;
    private final Paint mPaint;

    public Api21ItemDivider(int color, int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mPaint.setColor(color);
        this.mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Half the spacing on each side of an item, so two neighbours are a whole width apart.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(mWidth / 2, mHeight / 2, mWidth / 2, mHeight / 2);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mPaint.getColor() == 0) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = child.getLeft() - mWidth / 2;
            int top = child.getTop() - mHeight / 2;
            int right = child.getRight() + mWidth / 2;
            int bottom = child.getBottom() + mHeight / 2;
            canvas.drawRect(left, top, right, child.getTop(), mPaint);
            canvas.drawRect(left, child.getBottom(), right, bottom, mPaint);
            canvas.drawRect(left, child.getTop(), child.getLeft(), child.getBottom(), mPaint);
            canvas.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), mPaint);
        }
    }
}
