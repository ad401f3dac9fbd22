/*
 * Fills each row of a course list from an ExampleBean. The row shows a cover image read from the
 * html folder under the app's external files directory, a title in Chinese or English by the
 * device locale, and the intro text. The intro is the same for both languages.
 */
package com.valterix.camera.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valterix.bean.ExampleBean;
import com.valterix.camera.R;
import com.valterix.log.L;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

public class ListViewAdapterWithViewHolder_course extends DeviceAdapter<ExampleBean> {

    private View.OnClickListener onClickListener;

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private Context context;


    public ListViewAdapterWithViewHolder_course(Context context, List<ExampleBean> mDatas) {
        super(context, mDatas, R.layout.item_course_list);

        this.context = context;

    }

    @Override
    public void convert(final ViewHolder holder, final ExampleBean example, int position) {
        TextView tv_3 = (TextView) holder.getView(R.id.item_text1);
        TextView tv_2 = (TextView) holder.getView(R.id.item_text2);
        ImageView itme_img = (ImageView) holder.getView(R.id.itme_img);

        // The cover path is rebuilt for each row; the file name comes from getBackgroundCN for a
        // Chinese locale and from getBackground otherwise.
        String htmlPath1 = context.getExternalFilesDir(null).getAbsolutePath()+"/html/";
        ExampleBean exampleBean = mDatas.get(position);
        boolean lanZH = false;
        if(mContext.getResources().getConfiguration().locale.getLanguage().equals("zh"))
            lanZH = true;


        File file = new File(htmlPath1,lanZH?exampleBean.getBackgroundCN():exampleBean.getBackground());
        Log.v("相册","本地图片 "+file.getAbsolutePath());
        // RESOURCE makes Glide keep the decoded image in its disk cache rather than the source
        // file.
        Glide.with(mContext).load(file).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(itme_img);

        if(lanZH)
        tv_3.setText(exampleBean.getTitle());
        else
            tv_3.setText(exampleBean.getTitleEN());
       tv_2.setText(exampleBean.getIntro());
        // Logs the file name and line number taken from a frame of the current thread's stack
        // trace.
        L.v("[inpage:"+Thread.currentThread().getStackTrace()[2].getFileName()+","+Thread.currentThread().getStackTrace()[2].getLineNumber()+"]");
    }
}
