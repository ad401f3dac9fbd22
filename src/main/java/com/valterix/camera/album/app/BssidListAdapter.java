/*
 * Shows each DeviceBean in the given list as one row with its Wi-Fi name and BSSID. The adapter
 * keeps the caller's list object itself, so the row count follows that list's current size. After
 * the caller changes the list, it must notify the adapter before the rows update.
 */
package com.valterix.camera.album.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;

import java.util.ArrayList;

/**
 * Rows of the saved cameras for the debug screen: Wi-Fi name and BSSID of each.
 */
public class BssidListAdapter extends RecyclerView.Adapter<BssidListAdapter.ViewHolder> {
    private ArrayList<DeviceBean> mDatas;

    public BssidListAdapter(ArrayList<DeviceBean> datas) {
        mDatas = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row to the parent
        // itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bssid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceBean deviceBean = mDatas.get(position);
        holder.ssid.setText(deviceBean.getWifiSsid());
        holder.bssid.setText(deviceBean.getWifiBssid());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Finds the two text views once per row view, so binding a recycled row does not search its
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView ssid;
        TextView bssid;

        ViewHolder(View itemView) {
            super(itemView);
            ssid = itemView.findViewById(R.id.tv_ssid);
            bssid = itemView.findViewById(R.id.tv_bssid);
        }
    }
}
