/*
 * Test-settings screen that lists the application's shared DeviceBean list through
 * BssidListAdapter and shows three toggles. Each toggle is stored as a boolean under its own key
 * in the "atli" store through SPUtil: TestVersionCheck, TestCnLocation and TestEnLocation. Each
 * toggle is loaded from storage before its listener is attached, so loading does not write
 * anything back. The Cn and En location toggles are kept mutually exclusive: checking one clears
 * the other both in storage and on screen.
 */
package com.valterix.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valterix.bean.DeviceBean;
import com.valterix.camera.R;
import com.valterix.camera.album.app.BssidListAdapter;
import com.valterix.camera.app.MyApplication;
import com.valterix.tools.SPUtil;

import java.util.ArrayList;

public class UserSetting extends BaseActivity {

    private ToggleButton testCnLocation;
    private ToggleButton testEnLocation;
    private ToggleButton TestVersionCheck;
    private RecyclerView mRvBssid;
    private BssidListAdapter mBssidListAdapter;
    private View tick0;
    private View tick1;
    private int seq;
    private View btnOrder1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_setting);

        // The list comes from MyApplication and is handed to the adapter once. Nothing in this
        // screen refreshes the adapter afterwards.
        ArrayList<DeviceBean> bssidDatas = ((MyApplication)getApplication()).getmDatas();
        mRvBssid = (RecyclerView) findViewById(R.id.rv_bssid);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvBssid.setLayoutManager(mLinearLayoutManager);
        mBssidListAdapter = new BssidListAdapter(bssidDatas);
        mRvBssid.setAdapter(mBssidListAdapter);

        // The value falls back to false when the key has never been stored.
        boolean test = SPUtil.getBoolean(this,"TestVersionCheck", false, "atli");
        TestVersionCheck = (ToggleButton) findViewById(R.id.testVersionCheck);
        // The state is set before the listener is attached, so this initial setChecked does not
        // trigger a putBoolean.
        TestVersionCheck.setChecked(test);

        TestVersionCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtil.putBoolean(UserSetting.this,"TestVersionCheck", isChecked,"atli");
            }
        });

        testCnLocation = (ToggleButton) findViewById(R.id.testCnLocation);
        testEnLocation = (ToggleButton) findViewById(R.id.testEnLocation);

        boolean cnlocation = SPUtil.getBoolean(this,"TestCnLocation",false, "atli");
        boolean enlocation = SPUtil.getBoolean(this,"TestEnLocation",false, "atli");
        // Both toggles can show as checked here only if both were already stored true. After the
        // user checks either one here, at most one of them stays true.
        testCnLocation.setChecked(cnlocation);
        testEnLocation.setChecked(enlocation);

        testCnLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtil.putBoolean(UserSetting.this,"TestCnLocation", isChecked,"atli");
                // Unchecking a location toggle leaves the other one as it is, so both can end up
                // false.
                if (isChecked){
                    SPUtil.putBoolean(UserSetting.this,"TestEnLocation", false, "atli");
                    // setChecked(false) fires the other toggle's listener with isChecked false.
                    // That listener only stores false again and stops, so the two never call each
                    // other in a loop. For example, with Cn on and En off, tapping En stores En
                    // true, then Cn false, then Cn false once more.
                    testEnLocation.setChecked(false);
                }
            }
        });
        testEnLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtil.putBoolean(UserSetting.this,"TestEnLocation", isChecked, "atli");
                if (isChecked){
                    SPUtil.putBoolean(UserSetting.this,"TestCnLocation", false, "atli");
                    testCnLocation.setChecked(false);
                }
            }
        });


        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
