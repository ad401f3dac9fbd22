/*
 * Shows the bundled instruction PDF in a PDFView, picking the Chinese or English asset from the
 * current locale's language.
 */
package com.valterix.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.valterix.bean.ExampleBean;
import com.valterix.camera.R;
import com.valterix.camera.adapter.ListViewAdapterWithViewHolder_course;
import com.github.barteksc.pdfviewer.PDFView;

import java.util.ArrayList;
import java.util.Locale;

public class CourseListFragment2 extends BaseFragment {
    private ArrayList<ExampleBean> mDatas;

    private ListView listView;
    private PDFView mPdfView;
    private ListViewAdapterWithViewHolder_course listViewAdapterWithViewHolder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_pdf, container, false);
        // Kept in a field so onViewCreated can load the document once the view exists.
        mPdfView = v.findViewById(R.id.pdfView);

        return v;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Locale currentLocale = getResources().getConfiguration().locale;
        String language = currentLocale.getLanguage();

        // Only language code 'zh' picks the Chinese file, whatever the region; every other
        // language gets the English one.
        if (language.equals("zh")) {
            mPdfView.fromAsset("app-nstruction-ATL-cn.pdf").load();
        } else {
            mPdfView.fromAsset("app-nstruction-ATL-en.pdf").load();
        }
    }

}
