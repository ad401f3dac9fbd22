/*
 * Pager adapter that shows one page per firmware entry of a map. The constructor copies the map's
 * values into a list in key-iteration order and inflates a matching page view for each.
 * instantiateItem then fills the page at the same index with the version, the size and a Chinese
 * or English changelog before attaching it. Page order follows HashMap iteration, which is not
 * tied to insertion or key order.
 */
package com.valterix.camera.adapter;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.valterix.bean.HardwareVersionBean;
import com.valterix.camera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FirmwareInfoaAapter extends PagerAdapter {
    /**
     * Binary units: one MB here is 1024 × 1024 = 1,048,576 bytes.
     */
    public static final long KB = 1024;
    public static final long MB = 1024 * KB;

    private List<View> mViewList;
    private ArrayList<HardwareVersionBean> hardwareVersionBeanArrayList;
    private HashMap<String, HardwareVersionBean> hardwareVersionBeanHashMap;
    private Context context;

    public List<View> getViewList() {
        return mViewList;
    }

    public FirmwareInfoaAapter(Context context, HashMap<String, HardwareVersionBean> hardwareVersionBeanHashMap) {
        this.hardwareVersionBeanHashMap = hardwareVersionBeanHashMap;
        this.context = context;
        mViewList = new ArrayList<>();
        hardwareVersionBeanArrayList = new ArrayList<>();
        // Each key yields one list entry and one view, so both lists keep the map's size and their
        // indices line up.
        for (String key : hardwareVersionBeanHashMap.keySet()) {
            System.out.println("key: "+key+" value: "+hardwareVersionBeanHashMap.get(key));
            hardwareVersionBeanArrayList.add(hardwareVersionBeanHashMap.get(key));
            addView();
        }
    }

    private void addView() {
        View view = View.inflate(context, R.layout.item_firmware_info, null);
        // 添加到viewList容器里面
        mViewList.add(view);
    }

    @Override
    public int getCount() {
        return hardwareVersionBeanHashMap.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // 实例化item
        View view = null;
        // An out-of-range position returns null without attaching anything.
        if (mViewList.size() > 0 && position < mViewList.size()) {
            view = mViewList.get(position);
            HardwareVersionBean hardwareVersionBean = hardwareVersionBeanArrayList.get(position);
            TextView title_v = view.findViewById(R.id.title_v);
            TextView content = view.findViewById(R.id.content);
            TextView title_size = view.findViewById(R.id.title_size);
            // The size is treated as bytes and converted to MB; above 100 it shows no decimals,
            // otherwise one, e.g. 52,428,800 gives "50.0 MB" and 157,286,400 gives "150 MB".
            double mo = Double.valueOf(hardwareVersionBean.getSize())/MB;
            String value = mo>100?String.format("%.0f MB",mo):String.format("%.1f MB",mo);
            title_size.setText(context.getString(R.string.size_)+value);
            title_v.setText(context.getString(R.string.version_number_) + hardwareVersionBean.getFirmware());

            // Any locale whose language is zh, whatever its region, gets the Chinese changelog.
            if (context.getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                content.setText(hardwareVersionBean.getChangeLog_CN());
            } else {
                content.setText(hardwareVersionBean.getChangeLog_EN());
            }
            // Lets a long changelog scroll within the TextView itself.
            content.setMovementMethod(ScrollingMovementMethod.getInstance());
            container.addView(view);
            view.invalidate();
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
