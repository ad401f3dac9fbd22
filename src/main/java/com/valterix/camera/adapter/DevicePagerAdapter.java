/*
 * Pager adapter that shows one page per device. mViewList holds a pre-inflated page view for each
 * entry of mData at the same index, and instantiateItem binds that device's name, online label,
 * web view and buttons into it before attaching it to the ViewPager. add and remove change both
 * lists together and report the change to the registered listener as +1 or -1. Because
 * getItemPosition returns POSITION_NONE, a data-set change makes the pager rebuild its pages, so
 * the bindings reflect the current online state.
 */
package com.valterix.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.view.XwebView;
import com.valterix.log.L;

import java.util.ArrayList;
import java.util.List;

public class DevicePagerAdapter extends PagerAdapter {

    private List<View> mViewList;
    private ArrayList<DeviceBean> mData;
    private OnItemClickListener_atli onItemClickListenerAtli;
    private Context mContext;

    public ArrayList<DeviceBean> getmData() {
        return mData;
    }

    /**
     * Only grows mViewList; when the new list is shorter, the extra views stay but are ignored,
     * because getCount reads mData.
     */
    public void setmData(ArrayList<DeviceBean> mData) {
        this.mData = mData;
        // A page for each device the new list adds, so every position has one.
        while (mViewList.size() < mData.size()) {
            addView();
        }
    }

    public List<View> getViewList() {
        return mViewList;
    }

    public void setOnItemClickListenerAtli(OnItemClickListener_atli onItemClickListenerAtli) {
        this.onItemClickListenerAtli = onItemClickListenerAtli;
    }

    public DevicePagerAdapter(Context context, ArrayList<DeviceBean> lists, XwebView mWebView) {
        L.v("DevicePagerAdapter init");
        mContext=context;
        mData=lists;


        mViewList = new ArrayList<>();
        for (int i=0;i<mData.size();i++)
        {
            addView();
        }

    }

    public void add(DeviceBean bean)
    {
        // The view is appended before the bean so the new page's index matches the bean's;
        // onItemClickListenerAtli must be set before add or remove is called.
        addView();
        mData.add(bean);
        onItemClickListenerAtli.notifyDataSetChanged(1);
    }
    public void  remove(int pos)
    {
        L.v("-----------"+mData.size());
        mData.remove(pos);

        // Removing the view at the same index keeps mViewList aligned with mData.
        mViewList.remove(pos);
        onItemClickListenerAtli.notifyDataSetChanged(-1);
    }

    private void addView()
    {
        // Inflated without a parent; it is attached to the pager only in instantiateItem and
        // detached in destroyItem, but it stays in mViewList for reuse.
        View view = View.inflate(mContext, R.layout.item_device_pager,null);
        FrameLayout web_view_layout = view.findViewById(R.id.web_view_layout);
        // 添加到viewList容器里面
        mViewList.add(view);
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==o;
    }


    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // 实例化item
        View view=null;
        // A position with no pre-built view returns null and attaches nothing.
        if(mViewList.size()>0&&position<mViewList.size()) {

            view = mViewList.get(position);
            DeviceBean deviceBean = mData.get(position);
            L.v("test="+mData.get(position).getWifiSsid()+"     "+deviceBean.isOnline());
            TextView item_text = view.findViewById(R.id.item_text);
            TextView item_oneline = view.findViewById(R.id.item_oneline);
            View item_icon_add = view.findViewById(R.id.item_icon_add);
            View mStartButton = view.findViewById(R.id.button_start);
            XwebView mWebView = view.findViewById(R.id.web_view);
            if (mWebView!=null&&deviceBean!=null) {
                if (deviceBean.isOnline()) {
                    L.v("deviceBean.isOnline webview");
                    // Only online devices get their bean passed to the web view and minView
                    // called; offline pages load about:blank further down instead.
                    mWebView.setDate(deviceBean);
                    mWebView.minView();
                }
            }

            if(onItemClickListenerAtli!=null)
            {
                // The click handlers capture this bind's position, so they report the index the
                // page had when it was last instantiated.
                item_icon_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListenerAtli.onItemClick(item_icon_add,position);
                    }
                });
                mStartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListenerAtli.onItemClick(mStartButton,position);
                    }
                });
            }
            if(deviceBean.isOnline()) {
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                }
                item_icon_add.setVisibility(View.GONE);
                mStartButton.setVisibility(View.VISIBLE);
            }else {
                if (mWebView != null) {
                    mWebView.setVisibility(View.GONE);
                    L.v("deviceBean.isOffline webview");
                    // Loading about:blank clears whatever the hidden web view was showing for this
                    // offline device.
                    mWebView.loadUrl("about:blank");
                }
                item_icon_add.setVisibility(View.VISIBLE);
                mStartButton.setVisibility(View.GONE);
            }

            // The user description wins; an empty or null one falls back to the Wi-Fi SSID, e.g.
            // desc "" and SSID "Cam01" shows "Cam01".
            if( TextUtils.isEmpty(deviceBean.getDesc())) {
                item_text.setText(deviceBean.getWifiSsid());
            }else {
                item_text.setText(deviceBean.getDesc());
            }
            item_oneline.setText(deviceBean.isOnline()?mContext.getString(R.string.online):mContext.getString(R.string.offline));
            L.v(deviceBean.isOnline()?"在线":"离线");
            // 添加到viewpager容器
            container.addView(view);
            view.invalidate();
        }
        // 返回view
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // 销毁的时候将自己移除掉
        container.removeView((View) object);
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so after notifyDataSetChanged the
        // ViewPager destroys and re-instantiates them and the bindings above run again.
        return POSITION_NONE;
    }
}
