/*
 * Start screen: logs the phone model and the saved camera list, sets one app-wide Toasty style,
 * and then shows IndexFragment in fragment_content. The toast style is applied before the fragment
 * is added.
 */
package com.valterix.camera.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.fragment.IndexFragment;
import com.valterix.log.L;
import com.valterix.utils.ListDataSave;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class IndexActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        L.v("["+"inpage:"+ Thread.currentThread().getStackTrace()[2].getFileName()+","+ Thread.currentThread().getStackTrace()[2].getLineNumber()+"]");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        String model = android.os.Build.MODEL;
        String vendor = android.os.Build.MANUFACTURER;
        L.v("手机型号="+model);
        L.v("手机厂商="+vendor);

        // Reads the same "cameraList" store and "javaBean" key that Feedback uses for its device
        // list.
        ListDataSave listDataSave = new ListDataSave(this,"cameraList");
        ArrayList<DeviceBean> deviceBeans = (ArrayList<DeviceBean>)listDataSave.getObjectList("javaBean",DeviceBean.class);

        L.v("列表设备保存的json："+listDataSave.getJson("javaBean"));
        L.v("列表设备个数："+deviceBeans.size());
        for(int i=0;i<deviceBeans.size();i++){
            DeviceBean deviceBeanTmp = deviceBeans.get(i);
            // Null entries in the saved list are skipped.
            if(deviceBeanTmp!=null){
                // the Wi-Fi key is masked so it does not end up in the log
                L.v("列表设备="+deviceBeanTmp.getWifiSsid()+"___"+"******");
            }
        }

        // Toasty's config is a shared instance, so these settings apply to every toast after
        // apply(). All four toast types share one background colour.
        Toasty.Config cfg = Toasty.Config.getInstance()
                .setErrorColor(getResources().getColor(R.color.black75))
                .setInfoColor(getResources().getColor(R.color.black75))
                .setSuccessColor(getResources().getColor(R.color.black75))
                .setWarningColor(getResources().getColor(R.color.black75))
                .setTextColor(getResources().getColor(R.color.white))
                .tintIcon(false)
                .setToastTypeface(Typeface.MONOSPACE)
                .setTextSize(14);
        cfg.apply();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace, not add, so that a recreated activity still shows only one IndexFragment in the
        // container.
        transaction.replace(R.id.fragment_content, new IndexFragment());
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
