/*
 * Shows a modal alert with one cancel button and an attached panel holding two text fields and a
 * progress bar, which other threads can update. Construction inflates the panel, builds and shows
 * the alert, then adds the panel to it. setSize and setProgress post their updates to the panel's
 * view so they run on the UI thread. Pressing cancel closes the alert first and then passes the
 * click to the caller's listener.
 */
package com.valterix.camera.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valterix.camera.R;
import com.valterix.log.L;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

public class DownloadProgressDialog {
    private AlertView alertView_progress = null;
    private ViewGroup extView;
    private  TextView  progress_text1;
    private  TextView  progress_text2;
    private  ProgressBar progressBar;
    boolean isShowing = false;
    public DownloadProgressDialog( Context context, String title,  OnItemClickListener onItemClickListener) {
        // The short constructor takes the cancel label from the app's own string resource; the
        // other constructor lets the caller supply it.
        String cancelStr = context.getString(R.string.cancel);
        init( context, title,  onItemClickListener,cancelStr);
    }
    public DownloadProgressDialog( Context context, String title, OnItemClickListener onItemClickListener, String cancelStr) {
        init( context, title,  onItemClickListener,cancelStr);
    }
    private void  init( Context context, String title, OnItemClickListener onItemClickListener, String cancelStr){
        extView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.alertext_form_download_progress, null);
        progress_text1 = extView.findViewById((R.id.text1));
        progress_text2 = extView.findViewById((R.id.text2));
        progressBar    = extView.findViewById((R.id.main_progress));
        alertView_progress = new AlertView(title, null, cancelStr, null,
                null, context, AlertView.Style.Alert, new OnItemClickListener(){
            @Override
            public void onItemClick(Object o,int position) {
                // The alert is dismissed before the caller's listener runs, so the listener never
                // has to close it.
                alertView_progress.dismiss();
                onItemClickListener.onItemClick(o,position);
            }
        });
        alertView_progress.show();
        alertView_progress.addExtView(extView);

    }
    public  void  setSize(final int size) {
        L.v("###=progress");
        // Posting to extView lets a background download thread call this; the text change then
        // happens on the view's UI thread.
        extView.post(new Runnable() {
            @Override
            public void run() {
                progress_text1.setText(size+"");
            }
        });
    }
    public  void  setProgress(final int progress) {
       extView.post(new Runnable() {
           @Override
           public void run() {
               // The same number feeds both the label and the bar: a progress of 42 shows "42%"
               // and sets the bar to 42.
               progress_text2.setText(progress+"%");
               progressBar.setProgress(progress);
           }
       });
    }
    public void dismiss(){
        alertView_progress.dismissImmediately();
    }
    public boolean isShowing(){
        // The field is refreshed from the alert on each call rather than kept in step by show or
        // dismiss.
        isShowing = alertView_progress.isShowing();
        return isShowing;
    }
}
