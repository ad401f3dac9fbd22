/*
 * Binds each DownloadBean of the caller's list to a row and turns the row's buttons into calls on
 * the listener; the adapter itself starts or stops nothing. Rows show changes to that list only
 * after a notify call. updateProgress is the path for progress reports: it copies progress and
 * status into the matching row and redraws that row alone.
 */
package com.valterix.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valterix.camera.R;
import com.valterix.download.DownloadBean;

import java.util.ArrayList;

/**
 * The download list: thumbnail, name, progress and status of each file, with a pause/resume and
 * a cancel button reported to the OnDownloadItemClickListener.
 */
public class LimitDownloadAdapter extends RecyclerView.Adapter<LimitDownloadAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied: the caller's own beans are shown, and updateProgress changes
     * them in place.
     */
    private ArrayList<DownloadBean> mData;
    /**
     * May be null; each click checks it, so taps before setOnDownloadItemClickListener do nothing.
     */
    private OnDownloadItemClickListener onDownloadItemClickListener;

    public LimitDownloadAdapter(Context context, ArrayList<DownloadBean> mData) {
        this.context = context;
        this.mData = mData;
    }

    public void setOnDownloadItemClickListener(OnDownloadItemClickListener listener) {
        this.onDownloadItemClickListener = listener;
    }

    /**
     * Refreshes the row of the file with the same url.
     */
    public void updateProgress(DownloadBean bean) {
        // Linear search by url: only the first matching row is updated, TextUtils.equals treats
        // two null urls as equal, and a report with no matching row is dropped.
        for (int i = 0; i < mData.size(); i++) {
            DownloadBean row = mData.get(i);
            if (TextUtils.equals(row.getUrl(), bean.getUrl())) {
                // The values are copied into the listed bean because the reported bean may be a
                // different object with the same url.
                row.setProgress(bean.getProgress());
                row.setStatus(bean.getStatus());
                // Redraws only this row rather than rebinding the whole list.
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_limit_download, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Listeners are set again on every bind, because a recycled holder would otherwise report
        // the bean it showed before.
        final DownloadBean bean = mData.get(position);
        holder.name.setText(bean.getFileName());
        Glide.with(context).load(bean.getUrlImg()).placeholder(R.drawable.loading).error(R.drawable.placeholder).into(holder.thumb);
        holder.progress.setProgress(bean.getProgress());
        // For example, a paused bean at 40 shows the paused text followed by " 40%".
        holder.status.setText(statusText(bean.getStatus()) + " " + bean.getProgress() + "%");
        // Pause and resume share one button and one callback, pauseDownload; the listener tells
        // them apart by the bean's status.
        holder.pause.setText(bean.getStatus() == DownloadBean.DOWNLOAD_PAUSE ? R.string.media_resume : R.string.media_pause);
        // a finished or cancelled file has nothing left to pause
        boolean stopped = bean.getStatus() == DownloadBean.DOWNLOAD_OVER || bean.getStatus() == DownloadBean.DOWNLOAD_CANCEL;
        holder.pause.setVisibility(stopped ? View.GONE : View.VISIBLE);
        holder.pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDownloadItemClickListener != null) {
                    onDownloadItemClickListener.pauseDownload(bean);
                }
            }
        });
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDownloadItemClickListener != null) {
                    onDownloadItemClickListener.cancelDownload(bean);
                }
            }
        });
    }

    /**
     * The default branch covers downloading and any status not listed here, so an unknown value
     * reads as downloading.
     */
    private String statusText(int status) {
        switch (status) {
            case DownloadBean.DOWNLOAD_PAUSE:
                return context.getString(R.string.media_paused);
            case DownloadBean.DOWNLOAD_WAIT:
                return context.getString(R.string.media_waiting);
            case DownloadBean.DOWNLOAD_CANCEL:
                return context.getString(R.string.media_canceled);
            case DownloadBean.DOWNLOAD_OVER:
                return context.getString(R.string.DownloadCompleted);
            case DownloadBean.DOWNLOAD_ERROR:
                return context.getString(R.string.DownloadFailed);
            default:
                return context.getString(R.string.Downloading);
        }
    }

    /**
     * Looks up the row's views once per holder so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView name;
        ProgressBar progress;
        TextView status;
        Button pause;
        Button cancel;

        ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.download_thumb);
            name = itemView.findViewById(R.id.download_name);
            progress = itemView.findViewById(R.id.download_progress);
            status = itemView.findViewById(R.id.download_status);
            pause = itemView.findViewById(R.id.download_pause);
            cancel = itemView.findViewById(R.id.download_cancel);
        }
    }

    /**
     * Row button callbacks: pause and resume both arrive as pauseDownload, and cancel arrives as
     * cancelDownload with the row's bean.
     */
    public interface OnDownloadItemClickListener {
        void startDownload(DownloadBean bean);

        void pauseDownload(DownloadBean bean);

        void cancelDownload(DownloadBean bean);
    }
}
