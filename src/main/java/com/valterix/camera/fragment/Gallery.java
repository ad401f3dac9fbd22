/*
 * Builds a home screen from a remote JSON document: a rotating image banner, a horizontal
 * navigation row and a vertical list of video rows, plus a live-chat button and an error panel.
 * onCreateView inflates and wires the root view once and caches it; onViewCreated then fetches the
 * document with OkHttp each time the view is created. The response is parsed on the UI thread. Its
 * banner entries, chosen by a stored country flag, replace bannerContentList before bannerInit
 * runs again, and the navigation entry marked selected fills the video list through videoUpdate.
 * Video players are paused, resumed and released through Jzvd's static calls as the fragment
 * pauses and resumes and as rows leave the window.
 */
package com.valterix.camera.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import com.valterix.bean.BannerBean;
import com.valterix.bean.VideosBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.PrivacyActivity;
import com.valterix.camera.activity.photo.MyGlideUrl;
import com.valterix.camera.adapter.GalleryVideoAdapter;
import com.valterix.camera.album.impl.OnItemClickListener;
import com.valterix.camera.video.JzvdStdRound;
import com.valterix.log.L;
import com.valterix.tools.APKVersionCodeUtils;
import com.valterix.tools.SPUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.livechatinc.inappchat.ChatWindowActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Gallery extends BaseFragment {
    private int _lastItemPosition;
    /**
     * Starting at -1 means the first scroll event RvScrollListener sees with any item visible
     * takes its forward branch and records the visible range.
     */
    private int _firstItemPosition = -1;
    /**
     * The edge child views are remembered by RvScrollListener so the one scrolling out of sight
     * can be passed to GCView.
     */
    private View fistView;
    private View lastView;
    /**
     * The cached root view; later onCreateView calls return this same tree, so the banner and
     * click listeners are set up only once per fragment instance.
     */
    private View view;
    /**
     * The document is expected to be a JSON object with "poster", "banner" and "videos" members.
     */
    private String  displayInfoUrl = "https://service.example/displayInfo3";
    Call call;
    /**
     * Starts empty, so the first bannerInit shows no images. A successful parse replaces it, and
     * the banner click handler and the video adapter read it from here.
     */
    List<BannerBean.BannerContentBean> bannerContentList = new ArrayList<>();
    private RecyclerView mNavigationRecyclerView = null;
    private RecyclerView mVideosRecyclerView = null;
    /**
     * Only ever set to true here. It picks the chat group sent to the chat screen: "2" for
     * Chinese, "1" otherwise.
     */
    private boolean lanZH = false;
    private  String youtube_url = "file:////android_asset/youtube.html";
    private WebView webView;
    JzvdStdRound jzvdStdRound;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceSendRequestByDataType(MOBILEDATA);
        L.v("onCreateView" );
        if ( getResources().getConfiguration().locale.getLanguage().equals("zh")) {
            lanZH = true;
        }
        // If the view already exists, nothing is re-inflated or re-registered, and the banner and
        // video list keep their state.
        if(view == null ) {
            view = inflater.inflate(R.layout.fragment_gallery, container, false);
            // At this point the banner gets whatever list is held, which is empty on first
            // creation; the response handler fills it later.
            bannerInit();
            view.findViewById(R.id.reload_view).setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reload re-runs the banner with the current list and requests the document
                    // again; new images appear only after the response calls bannerInit again.
                    bannerInit();
                   callGetDisplyInfo();
                }
            });
            loadData();
            view.findViewById(R.id.chatBtn).setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(oThis, ChatWindowActivity.class);
                    intent.putExtra("KEY_GROUP_ID", lanZH ? "2" : "1");
                    intent.putExtra("KEY_LICENCE_NUMBER","YOUR_LIVECHAT_LICENCE_NUMBER");
                    intent.putExtra("AppVersion",APKVersionCodeUtils.getVerName(oThis));
                    intent.putExtra("Device",Build.BRAND+","+Build.MODEL+";"+"Android"+Build.VERSION.RELEASE);
                    // Each known camera is listed as "(ssid:version)" with commas between entries.
                    // Two cameras A/1.0 and B/2.0 give "(A:1.0),(B:2.0)", and no cameras give an
                    // empty string.
                    String localCameraInfo = "";
                    for (int i = 0; i < BaseFragment.mDatas.size(); i++) {
                        // A comma is added only once something has already been appended, so none
                        // comes before the first entry.
                        if (localCameraInfo != "") {
                            localCameraInfo += ",";
                        }
                        localCameraInfo += "(" +BaseFragment. mDatas.get(i).getWifiSsid() + ":" + BaseFragment.mDatas.get(i).getVersion() + ")";
                    }
                    Log.v( "cameraInfo",localCameraInfo);
                    intent.putExtra("Camera", localCameraInfo);
                    startActivity(intent);
                }
            });
        }else{
            L.v("缓存的view");
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.v("onCreate");

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs on every view creation, including when onCreateView handed back the cached
        // view, so the content is refetched each time.
        callGetDisplyInfo();
    }
    private void callGetDisplyInfo(){
        L.v("displayInfo:" + displayInfoUrl);
        // A new client is built for each request. It uses 5-second timeouts and does not retry a
        // failed connection, so an offline device reaches onFailure quickly.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(5, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(5, TimeUnit.SECONDS)//设定超时时间为5s
                .retryOnConnectionFailure(false)//设置是否重连
                .build();
        Request request = new Request.Builder()
                .url(displayInfoUrl)
                .get()
                .build();
        call = okHttpClient.newCall(request);

        // enqueue calls back on an OkHttp worker thread, so both callbacks move all view work onto
        // oThis's UI thread.
        call.enqueue(new  Callback (){
            @Override
            public void onFailure(Call call, IOException e) {
                  L.v("onFailure: " + "当前是离线状态 ");
                  oThis.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          L.v("displayInfo" + "文件获取失败!");
                          // On failure the error panel replaces the content; the reload button is
                          // the way to try again.
                          view.findViewById(R.id.atli404).setVisibility(View.VISIBLE);
                          view.findViewById(R.id.content).setVisibility(View.GONE);
                      }
                  });

            }
          @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the worker thread because reading it can block on the
                // network, and only the resulting string is passed to the UI thread.
                String responseData = response .body().string();
                L.v("onResponse: " + responseData);
                oThis.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      // If no root view has been inflated, the UI step is skipped.
                      if(view == null){
                          return;
                     }
                      try{
                          View atli404 = view.findViewById(R.id.atli404);
                          atli404.setVisibility(View.GONE);
                          View contentV = view.findViewById(R.id.content);
                          // The content panel is made visible before parsing; a parse failure
                          // hides it again and shows the atli404 panel.
                          contentV.setVisibility(View.VISIBLE);
                          // The stored country flag defaults to true. TestEnLocation is checked
                          // first, so if both test flags are set, the result is false; if neither
                          // is set, the stored value stands.
                          boolean countryIsCN = SPUtil.getBoolean(oThis,"countryIsCN",true, "atli");
                          boolean TestEnLocation = SPUtil.getBoolean(oThis,"TestEnLocation",false,"atli");
                          boolean TestCnLocation = SPUtil.getBoolean(oThis,"TestCnLocation",false,"atli");
                          if(TestEnLocation) {
                              countryIsCN = false;
                          }else if(TestCnLocation){
                              countryIsCN = true;
                          }
                          JsonParser jsonParser = new JsonParser();
                          // A malformed document or a missing banner or videos member ends in an
                          // exception, which the catch below turns into the error panel.
                          JsonObject displayJO = jsonParser.parse(responseData).getAsJsonObject();
                          JsonObject posterJO = displayJO.getAsJsonObject("poster");
                          JsonObject bannerJO = displayJO.getAsJsonObject("banner");
                          JsonObject videosJO = displayJO.getAsJsonObject("videos");

                          mNavigationRecyclerView = view.findViewById(R.id.navigation);
                          // A one-row horizontal grid, so navigation items lie side by side.
                          GridLayoutManager navigationLayoutManager = new GridLayoutManager(oThis, 1, RecyclerView.HORIZONTAL, false);
                          mNavigationRecyclerView.setLayoutManager(navigationLayoutManager);

                          Gson gson = new Gson();
                          BannerBean bannerBean = gson.fromJson(bannerJO, BannerBean.class);
                          // The banner content for the chosen country replaces the list that
                          // bannerInit and the adapter read.
                          bannerContentList = bannerBean.getBanner(countryIsCN).getContentList();
                          L.v("banner:"+bannerBean.getBanner(countryIsCN).getVersion());

                          VideosBean videosBean = gson.fromJson(videosJO, VideosBean.class);
                          L.v("videos version:"+videosBean.version);
                          for (int i = 0; i < videosBean.content.size(); i++) {
                              L.v("url_direct:"+videosBean.content.get(i).url_direct);
                          }
                          for (int i = 0; i < videosBean.navigation.size(); i++) {
                                  L.v("class_title_cn:"+videosBean.navigation.get(i).class_title_cn+" selected:"+videosBean.navigation.get(i).selected);
                                  // Each entry with selected == 1 calls videoUpdate, and each call
                                  // installs a new adapter, so if several are selected the last
                                  // one is shown.
                                  if(videosBean.navigation.get(i).selected == 1){
                                      videoUpdate(videosBean,videosBean.navigation.get(i));
                                  }
                              for (int j = 0; j < videosBean.navigation.get(i).videos.size(); j++) {
                                  L.v("class_title_cn:"+videosBean.navigation.get(i).class_title_cn+" videos:"+videosBean.navigation.get(i).videos.get(j));
                              }
                              }
                          L.v("开始设置banner!");

                          // The banner is rebuilt so it picks up the newly assigned
                          // bannerContentList.
                          bannerInit();
                          for (int i = 0; i < bannerContentList.size(); i++) {
                          }
                          if (videosBean.navigation.size() > 0) {
                          }
                      }catch (Exception e) {
                          e.printStackTrace();
                          L.v("bannerBean JSON解析失败");
                          // Any exception from parsing through the video setup hides the content
                          // and shows the error panel again.
                          view.findViewById(R.id.atli404).setVisibility(View.VISIBLE);
                          view.findViewById(R.id.content).setVisibility(View.GONE);
                      }
                  }
            });
            }
        });

    }
    /**
     * This is called on creation, on reload and after each successful response. Each call sets the
     * loader, image list, animation and click listener again and restarts the banner, so slides
     * change every 3 seconds.
     */
    private void bannerInit() {
        Banner banner = (Banner) view.findViewById(R.id.banner);
//设置Banner样式，不显示标题
        banner.setBannerStyle(1);
//设置ImageLoader图片加载器
        banner.setImageLoader(new GlideImageLoader());
//设置图片集合
        banner.setImages(bannerContentList);
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
//设置Banner的持续时间
        banner.setDelayTime(3000);
//设置指示器的位置
        banner.setIndicatorGravity(6);
        banner.setOnBannerListener(new OnBannerListener(){
            @Override
            public void OnBannerClick(int position) {
                L.v("OnBannerClick:" + position);
                if (position <= bannerContentList.size()) {
                    String url = bannerContentList.get(position).getUrl();
                    // An entry whose url is the literal "none" does nothing when clicked; any
                    // other url opens PrivacyActivity with it.
                    if (url.equals("none")) {
                        return;
                    }
                    Intent intent = new Intent(oThis, PrivacyActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }

            }

        });
        banner.start();
    }

    /**
     * The listener compares the visible range with the last one recorded. Say 0..3 was recorded
     * and 1..4 is now visible: the first position moved forward, so the old first child goes to
     * GCView and 1..4 is recorded. If 0..3 is visible after 1..4, the first check fails, the last
     * position dropped from 4 to 3, and the old last child goes to GCView.
     */
    public class RvScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            L.v(dx + " " + dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) layoutManager);

                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();

                int childCount = linearLayoutManager.getChildCount();
                L.v(_firstItemPosition + " " + firstPosition + " " + _lastItemPosition + " " + lastPosition);
                if (_firstItemPosition < firstPosition) {
                    _firstItemPosition = firstPosition;
                    _lastItemPosition = lastPosition;
                    GCView(fistView);
                    // The new edge children are recorded after GCView, so the next scroll acts on
                    // the views that are on screen now.
                    fistView = recyclerView.getChildAt(0);
                    lastView = recyclerView.getChildAt(childCount - 1);
                } else if (_lastItemPosition > lastPosition) {
                    _firstItemPosition = firstPosition;
                    _lastItemPosition = lastPosition;
                    GCView(lastView);
                    fistView = recyclerView.getChildAt(0);
                    lastView = recyclerView.getChildAt(childCount - 1);
                }
            }
        }
    }

    /**
     * The rows are built in the navigation's order by matching each id in its videos list against
     * content ids. With navigation ids ["b","a"] and content ids a, b, c, the rows are b then a;
     * ids with no match are skipped, and the break keeps only the first matching content item.
     */
    private void videoUpdate(VideosBean _videosBean,VideosBean.VideoNavigation _videoNavigation){

        // The list view, its layout manager and the detach listener are created once per fragment
        // instance; later calls only swap the adapter.
        if(mVideosRecyclerView == null ) {
            mVideosRecyclerView = (RecyclerView) view.findViewById(R.id.videos);
            mVideosRecyclerView.setLayoutManager(new GridLayoutManager(oThis, 1, RecyclerView.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }
           });
            // With nested scrolling off, the list does not pass its scrolls to an enclosing
            // scrolling parent.
            mVideosRecyclerView.setNestedScrollingEnabled(false);
            mVideosRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {

                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    Jzvd jzvd = view.findViewById(R.id.video);
                    if (jzvd != null && Jzvd.CURRENT_JZVD != null &&
                            jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())) {
                        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                            Jzvd.releaseAllVideos();
                        }
                    }
                }
            });
        }
        // With no content items, the previous adapter and its rows are left as they are.
        if (_videosBean.content.size() > 0) {
            // Players are released before the adapter is replaced, so nothing from the old rows
            // keeps playing.
            Jzvd.releaseAllVideos();
            List<VideosBean.VideoContent> videoContentList = new ArrayList<VideosBean.VideoContent> ();
            for (int i = 0; i < _videoNavigation.videos.size(); i++) {
                for (int j = 0; j < _videosBean.content.size(); j++) {
                    if(_videoNavigation.videos.get(i).equals(_videosBean.content.get(j).id)){
                        L.v("videoUpdate:"+_videosBean.content.get(j).id);
                        videoContentList.add(_videosBean.content.get(j));
                        break;
                    }
                }
            }
        GalleryVideoAdapter galleryVideoAdapter = new GalleryVideoAdapter(oThis,videoContentList,bannerContentList,_videosBean.navigation,_videosBean);
            galleryVideoAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    L.v("点击了视频："+position);
                }
            });
            mVideosRecyclerView.setAdapter(galleryVideoAdapter);
            galleryVideoAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Tying Jzvd's static pause and resume calls to the fragment lifecycle keeps playback in
        // step with whether the screen is showing.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Jzvd.goOnPlayOnResume();
    }
    /**
     * This acts only when the given view contains an R.id.video child. The call is static, so it
     * affects Jzvd's current player rather than that child specifically.
     */
    public void GCView(View convertView) {
        if (convertView != null) {
            if (convertView.findViewById(R.id.video) != null) {
                JzvdStdRound jzvdStdRound = (JzvdStdRound) convertView.findViewById(R.id.video);
                if (jzvdStdRound != null) {
                    Jzvd.goOnPlayOnPause();
                }
            }
        }
    }
    /**
     * Each path handed in is one of the banner's images, a BannerBean.BannerContentBean, so its
     * picture URL is loaded; any other type would fail the cast.
     */
    public class GlideImageLoader extends ImageLoader {

        @Override

        public void displayImage(Context context, Object path, ImageView imageView) {
            RequestOptions requestOptions = RequestOptions
            .bitmapTransform(new RoundedCorners(20)).override(0, 0);
            // The loading drawable shows while the image downloads and the placeholder drawable if
            // it fails; ALL caches both the original and the transformed image on disk.
            RequestBuilder requestBuilder = Glide.with(imageView.getContext())
                    .load(new MyGlideUrl(((BannerBean.BannerContentBean) path).getPicture()))
                    .error(R.drawable.placeholder)
                    .placeholder(R.drawable.loading)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            requestBuilder.apply(requestOptions).into(imageView);
        }
        @Override
        public ImageView createImageView(Context context) {
            // The banner gets RoundImageView, so each slide is also clipped to rounded corners
            // when drawn.
            return new RoundImageView(context);
        }
        public  class RoundImageView extends AppCompatImageView{

            float width,height;

            public RoundImageView(Context context) {
                this(context,null);
            }

            public RoundImageView(Context context, AttributeSet attrs) {
                this(context, attrs,0);
            }

            public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);
                // Below API 18, clipPath is not supported with hardware acceleration, so these
                // views draw in software there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);

                // The size is cached after each layout for onDraw to build the clip path.
                width = getWidth();
                height=getHeight();
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // The clip outline has 12-pixel corners, drawn only when both sides exceed 12. For
                // a 100x50 view, the top edge runs from x=12 to 88 and then curves through the
                // control point (100,0) to (100,12); the other three corners follow the same
                // pattern.
                if (width > 12 && height >12) {
                    Path path = new Path();
                    path.moveTo(12, 0);
                    path.lineTo(width - 12, 0);
                    path.quadTo(width, 0, width, 12);// 第一个参数为控制点，第二个参数为终点
                    path.lineTo(width, height - 12);
                    path.quadTo(width, height, width - 12, height);
                    path.lineTo(12, height);
                    path.quadTo(0, height, 0, height - 12);
                    path.lineTo(0, 12);
                    path.quadTo(0, 0, 12, 0);
                    canvas.clipPath(path);
                }
                super.onDraw(canvas);
            }
        }
    }
}
