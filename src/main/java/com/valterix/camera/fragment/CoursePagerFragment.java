/*
 * Hosts a two-tab pager holding the course list and the instruction PDF, with tab taps and swipes
 * kept in step with two underline views. onCreateView first has BaseFragment route traffic over
 * mobile data. It then unzips the course content into the external files html folder if that
 * folder is empty. Next it builds both child pages and opens the tab named by the host intent.
 * Five quick taps on the user-setting view open UserSetting.
 */
package com.valterix.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valterix.camera.R;
import com.valterix.camera.activity.UserSetting;
import com.valterix.camera.adapter.CouresPagerAdapter;
import com.valterix.camera.adapter.ListViewAdapterWithViewHolder;
import com.valterix.camera.app.MyApplication;
import com.valterix.log.L;
import com.valterix.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CoursePagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
    private ViewPager viewPager;
    private CouresPagerAdapter couresPagerAdapter;
    private List<Fragment> mFragments;
    private View lineView1,lineView2;
    private ListViewAdapterWithViewHolder listViewAdapterWithViewHolder;
    private View tab1,tab2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 先切换到手机数据
        forceSendRequestByDataType(MOBILEDATA);

        View v = inflater.inflate(R.layout.fragment_course_pager, container, false);
        lineView1 = v.findViewById(R.id.line1);
        lineView2 = v.findViewById(R.id.line2);

        tab1 = v.findViewById(R.id.tab1);
        tab2 = v.findViewById(R.id.tab2);

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab taps only move the pager; onPageSelected then updates the underlines.
                viewPager.setCurrentItem(0);
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        //viewpager 初始化
        viewPager = v.findViewById(R.id.viewPager);

        v.findViewById(R.id.userSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserSettingClick();
            }
        });

        //解压缩
        String course_path = oThis.getExternalFilesDir(null).getAbsolutePath() + "/html";

        // Unzips only into an empty folder, so an earlier extraction is reused; this runs before
        // the child pages exist, so list.json is in place when CourseListFragment1 loads.
        if (FileUtils.isDirectoryEmpty(course_path)){

            try {
                L.v("解压缩成功！");
                FileUtils.unZipRaw(oThis, R.raw.course_cn_v2, course_path);
                L.v("路径="+course_path);
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.deleteFile(new File(course_path)); // left empty, so the next start unzips again
            }
        }

        mFragments = new ArrayList<>();
        final CourseListFragment1 firstFragment = new CourseListFragment1();
        final CourseListFragment2 secondFragment = new CourseListFragment2();
        mFragments.add(firstFragment);
        mFragments.add(secondFragment);

        couresPagerAdapter = new CouresPagerAdapter(getChildFragmentManager(), mFragments);
        viewPager.setAdapter(couresPagerAdapter);
        // A limit of 2 covers both pages, so neither child fragment is destroyed while the other
        // is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);

        Intent intent = getActivity().getIntent();
        // The starting tab comes from the host activity's intent extra 'tab2', defaulting to 0,
        // the list.
        int tab2 = intent.getIntExtra("tab2", 0);
        viewPager.setCurrentItem(tab2);

        return v;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        L.v(position);
        // Position 0 shows the first underline, and any other position shows the second.
        if (position == 0) {
            lineView1.setVisibility(View.VISIBLE);
            lineView2.setVisibility(View.GONE);
        } else {
            lineView1.setVisibility(View.GONE);
            lineView2.setVisibility(View.VISIBLE);
        }
        L.v("当前选择的是"+position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Tap counter state for onUserSettingClick, kept across clicks.
     */
    private long lastClickTime = 0;
    private int clickCount = 0;
    /**
     * Opens UserSetting after five taps, each under 500 ms after the previous one. Example: taps
     * at 0, 300, 600, 900 and 1200 ms count 1 to 5 and open it, while a 600 ms gap resets the
     * count to 1.
     */
    private void onUserSettingClick() {
        long currentTime = System.currentTimeMillis();

        if (currentTime - lastClickTime < 500) {
            clickCount++;
        } else {
            clickCount = 1;
        }

        if (clickCount >= 5) {
            // 执行点击5次的操作
            L.v("click 5!");
            // Resetting lastClickTime to 0 makes the next tap look far apart, so counting restarts
            // at 1.
            lastClickTime = 0;

            Intent intent = new Intent(oThis, UserSetting.class);
            MyApplication obj = (MyApplication) getActivity().getApplication();
            // Hands the static mDatas inherited from BaseFragment to the application object before
            // UserSetting starts.
            obj.setmDatas(mDatas);
            startActivity(intent);
        } else {
            lastClickTime = currentTime;
        }
    }
}
