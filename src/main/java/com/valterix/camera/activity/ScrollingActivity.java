/*
 * Horizontal carousel of ten labelled items, with LinearSnapHelper snapping the list so one item
 * settles in the centre. On every scroll callback, mOnScrollListener resizes each attached child
 * to 200x200 px and scales it between MIN_SCALE and MAX_SCALE according to how evenly it sits
 * between the screen edges. The same measure turns the child's first TextView blue when the item
 * is near the centre and black otherwise.
 */
package com.valterix.camera.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.valterix.camera.R;
import com.valterix.camera.activity.xxx.GalleryItemDecoration;
import com.valterix.log.L;

public class ScrollingActivity extends AppCompatActivity {

    private RecyclerView mRecycleView;
    /**
     * mMinWidth is 28% of the screen width and mMaxWidth is what remains after two of those. On a
     * 1080 px screen, mMinWidth is (int) 302.4 = 302 and mMaxWidth is 1080 - 604 = 476.
     */
    private int mScreenWidth;
    private int mMaxWidth;
    private int mMinWidth;
    private RecyclerView.Adapter mAdapter;
    /**
     * A fully centred item is drawn at 0.8, and an item touching or crossing an edge is drawn at
     * 0.5.
     */
    private static final float MAX_SCALE = 0.8f;
    private static final float MIN_SCALE = 0.5f;
    private LinearLayoutManager mLinearLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scrolling);
        mRecycleView = (RecyclerView) findViewById(R.id.rv);

        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecycleView.setLayoutManager(mLinearLayoutManager);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mMinWidth = (int) (mScreenWidth * 0.28f);
        mMaxWidth = mScreenWidth - 2 * mMinWidth;

        String[] names = new String[10];
        for (int i = 0; i < names.length; i++) {
            names[i] = "name -" + (i + 1);
        }

        mAdapter = new MyAdapter(names);
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.scrollToPosition(50);
        mRecycleView.addOnScrollListener(mOnScrollListener);
        GalleryItemDecoration itemDecoration = new GalleryItemDecoration();
        mRecycleView.addItemDecoration(itemDecoration);
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mRecycleView);
    }

    private class MyAdapter extends RecyclerView.Adapter {

        private String[] mDatas;

        public MyAdapter(String[] data) {
            mDatas = data;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            // With no parent passed in, the root's XML layout_width and layout_height are dropped,
            // and RecyclerView gives the view default layout params. onScrolled overwrites those
            // params with 200x200.
            View view = LayoutInflater.from(ScrollingActivity.this).inflate(R.layout.item_list, null);

            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used. The
            // child views are looked up again on each bind instead of being cached.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            Log.e("scroll_demo", "bind view");
            ImageView mImageView = (ImageView) viewHolder.itemView.findViewById(R.id.iv_pic);
            TextView mTextView = (TextView) viewHolder.itemView.findViewById(R.id.tv_title);

            mImageView.setImageResource(R.mipmap.ic_launcher);
            mTextView.setText(mDatas[i]);
        }

        @Override
        public int getItemCount() {
            return mDatas.length;
        }

    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        int viewHeight = 0;
        int offsetY = 0;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            L.v("onScrollStateChanged");
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            L.v("onScrolled");
            // Only children currently attached to the RecyclerView are counted, so off-screen
            // recycled items are not rescaled.
            int count = recyclerView.getChildCount();
            float ratio = 0.0f;

            Log.e("tag", "" + count);
            for (int i = 0; i < count; i++) {
                View item = recyclerView.getChildAt(i);

                // The cast needs item_list's root to be a LinearLayout, and the lines further down
                // need its first child to be a TextView.
                LinearLayout v = (LinearLayout) item;

                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) v.getLayoutParams();
                // Every attached item is forced to 200x200 px on each scroll, whatever mMinWidth
                // and mMaxWidth hold.
                layoutParams.height = 200;
                layoutParams.width = 200;

                int left_view_visibleWidth = v.getLeft();
                int right_view_visibleWidth = mScreenWidth - v.getRight();

                // A child that sticks out past either screen edge gets ratio 0 and therefore
                // MIN_SCALE.
                if (left_view_visibleWidth < 0 || right_view_visibleWidth < 0) {
                    ratio = 0;
                } else {
                    // The ratio is the smaller side gap over the larger one. On a 1080 px screen,
                    // a child at left 440 and right 640 has gaps 440 and 440, giving ratio 1 and
                    // scale 0.8. A child at left 100 and right 300 has gaps 100 and 780, giving
                    // ratio about 0.128 and scale 0.5 + 0.3 × 0.128 ≈ 0.54.
                    ratio = Math.min(left_view_visibleWidth, right_view_visibleWidth) * 1.0f / Math.max(left_view_visibleWidth, right_view_visibleWidth);
                }

                Log.e("tag", "percent = " + ratio);
                float max_scale_range = MAX_SCALE - MIN_SCALE;

                float expandScale = (max_scale_range) * ratio;

                float scale = MIN_SCALE + Math.abs(expandScale);

                int minScaleWidth = mMinWidth;

                Math.abs(expandScale);

                int maxScaleWidth = mMaxWidth + mMinWidth;

                int tmpScaleWidth = mMinWidth + mMaxWidth;

                int a = tmpScaleWidth - minScaleWidth;


                v.setLayoutParams(layoutParams);

                // Scaling changes only how the view is drawn, around its pivot (the centre by
                // default). The 200x200 layout size stays the same, so neighbouring items do not
                // shift.
                v.setScaleY(scale);

                v.setScaleX(scale);

                // The ratio must be above one third. Gaps of 300 and 780 give 0.385, which is
                // blue; gaps of 200 and 680 give 0.294, which is black.
                if (ratio > 0.33333334f) {
                    TextView text = (TextView) v.getChildAt(0);
                    text.setTextColor(Color.BLUE);
                } else {
                    TextView text = (TextView) v.getChildAt(0);
                    text.setTextColor(Color.BLACK);
                }


            }
        }
    };

}
