/*
 * Shows the course list read from html/list.json in the app's external files folder once media
 * read permissions are held. onCreateView wires item clicks to HelpActivity. It then loads at once
 * or asks through XXPermissions, loading only when every permission is granted. loadData fills
 * this class's own mDatas, which hides the static list of the base, and builds the adapter from
 * it.
 */
package com.valterix.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valterix.bean.ExampleBean;
import com.valterix.camera.R;
import com.valterix.camera.activity.HelpActivity;
import com.valterix.camera.adapter.ListViewAdapterWithViewHolder_course;
import com.valterix.log.L;
import com.valterix.utils.FileUtils;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseListFragment1 extends BaseFragment {
    private static final int CODE_PERMISSION_STORAGE = 1;
    /**
     * Own list, separate from BaseFragment's static mDatas; null until loadData parses a non-empty
     * file.
     */
    private ArrayList<ExampleBean> mDatas;

    private ListView listView;
    private ListViewAdapterWithViewHolder_course listViewAdapterWithViewHolder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_list, container, false);

        listView = v.findViewById(R.id.swipe_menu_listview);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //  position表示当前item的position

                Intent intent = new Intent(oThis, HelpActivity.class);
                // position matches mDatas because the adapter is built from this same filtered
                // list.
                intent.putExtra("url", mDatas.get(position).getArticle());
                startActivity(intent);
            }
        });

        // Loads immediately only when all three media permissions are already held.
        if (XXPermissions.isGranted(oThis, Permission.READ_MEDIA_IMAGES, Permission.READ_MEDIA_VIDEO, Permission.READ_MEDIA_AUDIO)) {
            loadData();
        } else {
            XXPermissions.with(this)
                    .permission(Permission.READ_MEDIA_IMAGES)
                    .permission(Permission.READ_MEDIA_VIDEO)
                    .permission(Permission.READ_MEDIA_AUDIO)
                    .request(new OnPermissionCallback() {

                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // all is false when only some were granted; then nothing is loaded and
                            // the list stays without an adapter.
                            if (!all) {
                                Toasty.info(oThis, "获取部分权限成功，但部分权限未正常授予").show();
                                return;
                            }

                            loadData();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // No retry is made here, so the list loads only after the page is
                            // opened again.
                            Toasty.info(oThis, "请重新进入页面同意权限").show();
                        }
                    });
        }

        return v;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Base-class hook for requestPermission results: shows the settings dialog with the storage
     * image; the listener is empty, so only the dialog's own settings and dismiss handling runs.
     */
    @Override
    protected void onPermissionDenied(int requestCode) {
        permissionsAlertView(R.drawable.img_storage, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
            }
        });
    }

    @Override
    public void loadData() {
        // Same html folder that CoursePagerFragment unzips the course content into.
        String course_path = oThis.getExternalFilesDir(null).getAbsolutePath() + "/html/list.json";
        File json_file = new File(course_path);

        String json = FileUtils.readTextFile(json_file);
        L.v("json=" + json);

        // An empty or null result skips parsing, leaving the list and adapter as they were.
        if (!TextUtils.isEmpty(json)) {
            JsonArray usageJsonArray = (new JsonParser()).parse(json).getAsJsonObject().getAsJsonArray("usage");
            mDatas = new ArrayList<>();
            for (int i = 0; i < usageJsonArray.size(); i++) {
                String jsonStrTemp = "usage" + i;
                // Each array element wraps its entry under a key holding its index, e.g. element 0
                // is {'usage0': {...}} and element 1 is {'usage1': {...}}.
                JsonObject object = usageJsonArray.get(i).getAsJsonObject().getAsJsonObject(jsonStrTemp);
                ExampleBean exampleBean = new Gson().fromJson(object,ExampleBean.class);

                L.v("图片"+exampleBean.getBackground());
                // Entries whose display is 'no' are hidden; a missing display or any other value
                // keeps the entry.
                if(exampleBean.getDisplay()==null||!exampleBean.getDisplay().equals("no"))
                mDatas.add(exampleBean);
            }
            listViewAdapterWithViewHolder = new ListViewAdapterWithViewHolder_course(getContext(), mDatas);
            listView.setAdapter(listViewAdapterWithViewHolder);
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
    }
}
