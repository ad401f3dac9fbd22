/*
 * Fills each row of a device list from a DeviceBean through the parent adapter's convert hook.
 * Each row gets an icon chosen from the Wi-Fi SSID, an online or offline status and a title. A row
 * with a description shows it as the title with the SSID below, and a row without one shows the
 * SSID as the title. Three action buttons are wired to one shared click listener when one is set.
 */
package com.valterix.camera.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.utils.DeviceColor;

import java.util.List;

public class ListViewAdapterWithViewHolder extends DeviceAdapter<DeviceBean> {

    private View.OnClickListener onClickListener;

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public ListViewAdapterWithViewHolder(Context context, List<DeviceBean> mDatas) {
        super(context, mDatas, R.layout.item_device_list);

    }

    @Override
    public void convert(ViewHolder holder, DeviceBean deviceBean, int position) {
        TextView tv_3 = (TextView) holder.getView(R.id.item_text_2);
        TextView tv_4 = (TextView) holder.getView(R.id.item_text_3);
        TextView tv_2 = (TextView) holder.getView(R.id.item_text);
        ImageView icon = (ImageView) holder.getView(R.id.item_icon);


        // DeviceColor turns the SSID into the drawable resource used for the row icon.
        icon.setImageResource(DeviceColor.getColor(deviceBean.getWifiSsid()));

        tv_3.setText(deviceBean.getWifiSsid());
        // Online status uses the inherited textColor, and offline status uses light gray.
        if (deviceBean.isOnline()){
            tv_4.setTextColor(textColor);
            tv_4.setText(mContext.getString(R.string.online));
        }
        else {
            tv_4.setTextColor(Color.LTGRAY);
            tv_4.setText(mContext.getString(R.string.offline));
        }

        if (!TextUtils.isEmpty(deviceBean.getDesc())){
            tv_2.setText(deviceBean.getDesc());
            tv_3.setVisibility(View.VISIBLE);
        }
        else{
            tv_2.setText(deviceBean.getWifiSsid());
            // INVISIBLE rather than GONE keeps the space of the SSID line, so rows keep the same
            // layout with or without a description.
            tv_3.setVisibility(View.INVISIBLE);
        }

        View item_qrcode_icon = holder.getView(R.id.item_qrcode_icon);
        View item_edit = holder.getView(R.id.item_edit);
        View item_more_icon = holder.getView(R.id.item_more_icon);


        // Each button is tagged with its row position so the single shared listener can tell which
        // row was tapped; when no listener is set, neither the tags nor the listeners are
        // assigned.
        if(onClickListener!=null) {
            item_qrcode_icon.setTag(position);
            item_edit.setTag(position);
            item_more_icon.setTag(position);

            item_qrcode_icon.setOnClickListener(onClickListener);
            item_edit.setOnClickListener(onClickListener);
            item_more_icon.setOnClickListener(onClickListener);
        }


    }
}
