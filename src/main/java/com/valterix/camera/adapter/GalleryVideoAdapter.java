/*
 * RecyclerView adapter for a video gallery with a fixed header block followed by videos. Position
 * 0 is an auto-playing image banner, position 1 a horizontal strip of navigation categories, and
 * each later position a video player row taken from datats at position minus 2. Choosing a
 * category marks it selected, stops all playback, rebuilds datats from the full VideosBean content
 * filtered by that category's video ids, and refreshes the list. Titles, covers and stream URLs
 * are chosen in Chinese or English once, from the locale at construction.
 */
package com.valterix.camera.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.valterix.bean.BannerBean;
import com.valterix.bean.VideosBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.PrivacyActivity;
import com.valterix.camera.activity.photo.MyGlideUrl;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.camera.album.impl.OnItemTouchListener;
import com.valterix.camera.video.JzvdStdRound;
import com.valterix.log.L;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GalleryVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private RecyclerView mNavigationRecyclerView = null;

    private LayoutInflater mInflater;
    private List<VideosBean.VideoContent> datats;
    private List<BannerBean.BannerContentBean> bannerContentList;
    private List<VideosBean.VideoNavigation> navigationList;
    private VideosBean videosbean;
    // 点击当前项目回调
    private OnItemClickListener mItemClickListener;
    //触碰回调
    private OnItemTouchListener mOnTouchListener;
    /**
     * Fixed at construction from the locale language; a later locale change does not update it.
     */
    private boolean lanZH = false;

    public GalleryVideoAdapter(Context context, List<VideosBean.VideoContent> datats, List<BannerBean.BannerContentBean> bannerContentList, List<VideosBean.VideoNavigation> navigationList, VideosBean videosbean) {

        mInflater = LayoutInflater.from(context);


        if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            lanZH = true;
        }
        this.datats = datats;
        this.context = context;
        this.bannerContentList = bannerContentList;
        this.navigationList = navigationList;
        this.videosbean = videosbean;


    }

    /**
     * Holders copy the listener when they are created, so this must be called before the rows are
     * first built for them to receive it.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Two header rows precede the videos, e.g. 3 videos give a count of 5.
        return datats.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so 0 and 1 always get the header holders and a
        // holder is only ever reused at its own position.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // The banner and navigation rows are fully configured here at creation, because
        // onBindViewHolder leaves positions 0 and 1 untouched.
        if (viewType == 0) {
            view = mInflater.inflate(R.layout.item_banners, parent, false);
            viewHolder = new BannerHolder(view, mItemClickListener, mOnTouchListener);
            Banner mBanner = view.findViewById(R.id.banner);
            mBanner.setBannerStyle(1);
            mBanner.setImageLoader(new GlideImageLoader());
            mBanner.setImages(bannerContentList);
            mBanner.setBannerAnimation(Transformer.Default);
            mBanner.isAutoPlay(true);
            // Slides advance automatically every 3000 ms.
            mBanner.setDelayTime(3000);
            mBanner.setIndicatorGravity(6);
            // A banner entry whose url is "none" does nothing on click; any other url opens
            // PrivacyActivity with it as the "url" extra.
            mBanner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    L.v("OnBannerClick:" + position);
                    if (position <= bannerContentList.size()) {
                        String url = bannerContentList.get(position).getUrl();
                        if (!url.equals("none")) {
                            Intent intent = new Intent(GalleryVideoAdapter.this.context, PrivacyActivity.class);
                            intent.putExtra("url", url);
                            GalleryVideoAdapter.this.context.startActivity(intent);
                        }
                    }
                }
            });
            mBanner.start();
        } else if (viewType == 1) {
            view = mInflater.inflate(R.layout.item_navigations, parent, false);
            viewHolder = new BannerHolder(view, mItemClickListener, mOnTouchListener);
            mNavigationRecyclerView = view.findViewById(R.id.navigation);
            // One row that scrolls horizontally, so the categories sit side by side.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false);
            mNavigationRecyclerView.setLayoutManager(layoutManager);
            GalleryVideoNavigationAdapter galleryVideoNavigationAdapter = new GalleryVideoNavigationAdapter(context, navigationList, true);
            galleryVideoNavigationAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    L.v("点击了图片：" + position + " total:" + mNavigationRecyclerView.getAdapter().getItemCount());
                    // Exactly one category ends with selected = 1, the tapped one; all others are
                    // reset to 0 before the strip redraws.
                    for (int i = 0; i < navigationList.size(); i++) {
                        if (i == position) {
                            navigationList.get(i).selected = 1;
                        } else {
                            navigationList.get(i).selected = 0;
                        }
                    }
                    mNavigationRecyclerView.getAdapter().notifyDataSetChanged();

                    // The tapped category then drives the video list below the headers.
                    videoUpdate(videosbean, navigationList.get(position));

                }
            });
            mNavigationRecyclerView.setAdapter(galleryVideoNavigationAdapter);
            galleryVideoNavigationAdapter.notifyDataSetChanged();
        } else {
            view = mInflater.inflate(R.layout.item_gallery_video, parent, false);
            // Only this holder type gets its player, title and share views looked up; BannerHolder
            // leaves those fields null.
            viewHolder = new ViewHolder(view, mItemClickListener, mOnTouchListener);
            ((ViewHolder) viewHolder).btnShare = view.findViewById(R.id.btn_share);
            ((ViewHolder) viewHolder).mVideo = view.findViewById(R.id.video);
            ((ViewHolder) viewHolder).mTxt = view.findViewById(R.id.video_title);
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            BannerHolder bannerHolder = (BannerHolder) holder;// 图片Banner
        } else if (position == 1) {
            // 分类

        } else {
            final ViewHolder viewHolder = ((ViewHolder) holder);


            // Video rows are offset by the two headers, e.g. position 2 binds datats[0] and
            // position 5 binds datats[3].
            VideosBean.VideoContent temp = datats.get(position - 2);
            L.v("设置视频：" + position + " " + temp.url_direct);

            // Sets Jzvd's global poster display type to its adapter mode before the player is set
            // up.
            Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ADAPTER);
            // An empty string is passed as the player title; the visible title goes to mTxt below.
            viewHolder.mVideo.setUp(lanZH ? temp.url_direct_cn : temp.url_direct_en
                    , "");
            Glide.with(context)
                    .load(lanZH ? temp.cover_cn:temp.cover_en)
                    .into(viewHolder.mVideo.posterImageView);


            viewHolder.mTxt.setText(lanZH ? temp.title_cn : temp.title_en);

            // Any layout other than "portrait" is sized as 16:9 landscape.
            if (!temp.layout.equals("portrait")) {
                // Posting defers the resize until after layout, when getWidth returns the measured
                // width; integer math truncates, e.g. width 1080 gives height 1080 × 9 / 16 = 607.
                viewHolder.mVideo.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = viewHolder.mVideo.getWidth();
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                width, width * 9 / 16);
                        viewHolder.mVideo.setLayoutParams(lp);
                    }
                });
            } else {
                // Portrait rows are 9:16, e.g. width 540 gives height 540 × 16 / 9 = 960.
                viewHolder.mVideo.post(new Runnable() {
                    @Override
                    public void run() {
                        int width = viewHolder.mVideo.getWidth();
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                width, width * 16 / 9);
                        viewHolder.mVideo.setLayoutParams(lp);
                    }
                });
            }
        }
    }


    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {

        L.v("onViewDetachedFromWindow:" + holder.getAdapterPosition());
        super.onViewDetachedFromWindow(holder);
    }


    /**
     * Holder for the two header rows; a click forwards the view and its current adapter position
     * to the shared listener.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

        TextView mTxt;
        JzvdStdRound mVideo;

        ImageView btnShare;
        private float mPosX;
        private float mPosY;
        private float mCurPosX;
        private float mCurPosY;
        //点击监听
        private final OnItemClickListener mItemClickListener;
        //触碰监听
        private final OnItemTouchListener mOnTouchListener;

        public BannerHolder(View itemView, OnItemClickListener itemClickListener, OnItemTouchListener touchListener) {
            super(itemView);
            //横幅监听器
            itemView.setOnClickListener(this);
            itemView.setOnTouchListener(this);
            mItemClickListener = itemClickListener;
            mOnTouchListener = touchListener;
        }

        @Override
        public void onClick(View v) {
            L.v("点击了图片");
            // Calls the listener captured at creation directly; it is null unless
            // setItemClickListener ran before this holder was built.
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }

        public void setMTxt() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            L.v("onTouch");
            // Returning false leaves the touch unconsumed, so the click listener still receives
            // the tap.
            return false;
        }
    }

    /**
     * Holder for video rows; its player, title and share fields are filled in onCreateViewHolder,
     * not here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

        TextView mTxt;
        JzvdStdRound mVideo;

        ImageView btnShare;
        private float mPosX;
        private float mPosY;
        private float mCurPosX;
        private float mCurPosY;
        //点击监听
        private final OnItemClickListener mItemClickListener;
        //触碰监听
        private final OnItemTouchListener mOnTouchListener;

        public ViewHolder(View itemView, OnItemClickListener itemClickListener, OnItemTouchListener touchListener) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnTouchListener(this);
            mItemClickListener = itemClickListener;
            mOnTouchListener = touchListener;
        }

        @Override
        public void onClick(View v) {
            L.v("点击了图片");
            mItemClickListener.onItemClick(v, getAdapterPosition());
        }

        public void setMTxt() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            L.v("onTouch");
            return false;
        }
    }

    /**
     * Banner image loader. Each banner item arrives as a BannerContentBean, and Glide loads its
     * picture URL through MyGlideUrl with placeholder and error drawables, full disk caching and
     * 20-pixel rounded corners.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(20)).override(0, 0);
            // The path object is cast directly, so the banner's images must be BannerContentBean
            // items, as onCreateViewHolder supplies.
            Glide.with(imageView.getContext()).load(new MyGlideUrl(((BannerBean.BannerContentBean) path).getPicture())).error(R.drawable.placeholder).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).apply(requestOptions).into(imageView);

        }

        /**
         * Image view that clips its drawing to a rectangle with curved corners of 12 pixels.
         */
        public class RoundImageView extends AppCompatImageView {
            float width, height;

            public RoundImageView(Context context) {
                this(context, null);
            }

            public RoundImageView(Context context, AttributeSet attrs) {
                this(context, attrs, 0);
            }

            public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);
                int sdkInt = Build.VERSION.SDK_INT;
                // Below API 18, hardware-accelerated canvases do not support clipPath, so the view
                // draws in software there.
                if (sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                // The size is cached at layout for onDraw to build the clip path.
                width = getWidth();
                height = getHeight();
            }

            @Override
            protected void onDraw(Canvas canvas) {

//实现圆角的核心代码
                if (width > 12 && height > 12) {
                    float r = 12;
                    Path path = new Path();
                    path.moveTo(r, 0);
                    path.lineTo(width - r, 0);
                    path.quadTo(width, 0, width, r);//——创建圆角
                    path.lineTo(width, height - r);
                    path.quadTo(width, height, width - r, height);
                    path.lineTo(r, height);
                    path.quadTo(0, height, 0, height - r);
                    path.lineTo(0, r);
                    path.quadTo(0, 0, r, 0);
                    canvas.clipPath(path);
                }
                super.onDraw(canvas);

            }
        }

        @Override
        public ImageView createImageView(Context context) {


            // Each banner slide gets a rounded view from this loader.
            return new RoundImageView(context);

        }
    }
    /**
     * Does nothing when the full content is empty. Otherwise playback stops and datats is replaced
     * by a new list in navigation order: for each id in videoNavigation.videos, the first content
     * entry with that id is added, and ids with no match are skipped, e.g. ids [b, a] over content
     * [a, b, c] give [b, a].
     */
    private void videoUpdate(VideosBean videosBean, VideosBean.VideoNavigation videoNavigation) {
        if (videosBean.content.size() > 0) {
            Jzvd.releaseAllVideos();
            datats = new ArrayList<>();
            for (int i = 0; i < videoNavigation.videos.size(); i++) {
                for (int j = 0; j < videosBean.content.size(); j++) {
                    if (videoNavigation.videos.get(i).equals(videosBean.content.get(j).id)) {
                        L.v("videoUpdate:" + videosBean.content.get(j).id);
                        datats.add(videosBean.content.get(j));
                        break;
                    }
                }
            }
            // Refreshes every row, so the video rows rebind against the new datats.
            notifyDataSetChanged();
        }
    }
}
